import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

//! The game: a boat catches parachuters falling from the sky.
public class GameScreen extends Canvas implements Runnable, CommandListener
{
	private static final int BOAT_HEIGHT = 8;
	private static final int SIZE = 10;	//! Width and height of a parachuter

	private MenuScreen menuScreen;
	private Random random = new Random();

	Thread thread;	//! The game loop; null while the game is stopped
	boolean paused;
	int score;
	int level;
	int misses;
	int catches;
	int difficulty;	//! 0 Beginner, 1 Intermediate, 2 Expert
	int boatX;
	Vector parachuters = new Vector();	//! Each an int[]{x, y}, y in tenths of a pixel

	public GameScreen(MenuScreen menuScreen)
	{
		this.menuScreen = menuScreen;
		addCommand(new Command(menuScreen.str[28], Command.BACK, 1));
		setCommandListener(this);
	}

	//! Starts a new game with the settings chosen now.
	public void newGame()
	{
		score = 0;
		misses = 0;
		catches = 0;
		difficulty = menuScreen.difficulty.getSelectedIndex();
		level = 1 + 2 * menuScreen.level.getSelectedIndex();
		start();
	}

	//! Goes on with the game in the record "QuickSave"; false when there is none.
	public boolean quickLoad()
	{
		byte[] data = SingleItemDB.load("QuickSave");
		if(data == null)
			return false;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			score = in.readInt();
			level = in.readInt();
			misses = in.readInt();
			catches = in.readInt();
			difficulty = in.readInt();
		}
		catch(Exception e)
		{
			return false;
		}
		start();
		return true;
	}

	//! Stops a running game and saves it in the record "QuickSave".
	public void cleanUp()
	{
		if(thread == null)
			return;
		thread = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try
		{
			out.writeInt(score);
			out.writeInt(level);
			out.writeInt(misses);
			out.writeInt(catches);
			out.writeInt(difficulty);
			out.close();
		}
		catch(Exception e) {}
		SingleItemDB.save("QuickSave", stream.toByteArray());
	}

	public void commandAction(Command command, Displayable displayable)
	{
		cleanUp();
		menuScreen.showMenu();
	}

	private void start()
	{
		parachuters.removeAllElements();
		boatX = (getWidth() - boatWidth()) / 2;
		paused = false;
		thread = new Thread(this);
		thread.start();
	}

	//! The boat is narrower at a higher difficulty.
	private int boatWidth()
	{
		return getWidth() / (3 + difficulty);
	}

	public void run()
	{
		while(thread == Thread.currentThread())
		{
			step();
			repaint();
			try
			{
				Thread.sleep(40);
			}
			catch(InterruptedException e) {}
		}
	}

	//! Moves the game on by one frame.
	void step()
	{
		if(paused)
			return;
		int h = getHeight();
		synchronized(parachuters)
		{
			if(parachuters.isEmpty() || random.nextInt(50) == 0)
				parachuters.addElement(new int[]{random.nextInt(getWidth() - SIZE), 0});
			for(int i = parachuters.size() - 1; i >= 0; i--)
			{
				int[] p = (int[])parachuters.elementAt(i);
				// Parachuters fall faster at a higher level.
				p[1] += 10 + 2 * level;
				if(p[1] >= (h - BOAT_HEIGHT - SIZE) * 10 && p[0] + SIZE > boatX && p[0] < boatX + boatWidth())
				{
					parachuters.removeElementAt(i);
					score += 2 + difficulty;
					if(++catches % 10 == 0)
						level++;
				}
				else if(p[1] >= h * 10)
				{
					parachuters.removeElementAt(i);
					misses++;
				}
			}
		}
		if(misses >= 3)
		{
			thread = null;
			SingleItemDB.delete("QuickSave");
			menuScreen.showGameOver(score);
		}
	}

	protected void keyPressed(int key)
	{
		if(key == KEY_NUM0)
			paused = !paused;
		else if(!paused && key == KEY_NUM4)
			boatX = Math.max(0, boatX - 8);
		else if(!paused && key == KEY_NUM6)
			boatX = Math.min(getWidth() - boatWidth(), boatX + 8);
		repaint();
	}

	protected void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(120, 190, 255);
		g.fillRect(0, 0, w, h);
		g.setColor(0, 60, 160);
		g.fillRect(0, h - BOAT_HEIGHT / 2, w, BOAT_HEIGHT / 2);
		g.setColor(140, 70, 20);
		g.fillRect(boatX, h - BOAT_HEIGHT, boatWidth(), BOAT_HEIGHT);
		synchronized(parachuters)
		{
			for(int i = 0; i < parachuters.size(); i++)
			{
				int[] p = (int[])parachuters.elementAt(i);
				g.setColor(255, 255, 255);
				g.fillArc(p[0], p[1] / 10, SIZE, SIZE, 0, 180);
				g.setColor(0, 0, 0);
				g.fillRect(p[0] + SIZE / 2 - 1, p[1] / 10 + SIZE / 2, 3, SIZE / 2);
			}
		}
		g.setColor(0, 0, 0);
		g.drawString(score + "  " + menuScreen.str[10] + " " + level, 2, 2, Graphics.TOP | Graphics.LEFT);
		if(paused)
			g.drawString(menuScreen.str[17], w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
	}
}
