import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

//! The MIDlet: the program's start.
public class GameMidlet extends MIDlet
{
	public static GameMidlet instance;

	private MenuScreen menuScreen;

	public GameMidlet()
	{
		instance = this;
	}

	protected void startApp()
	{
		if(menuScreen == null)
			menuScreen = new MenuScreen();
		menuScreen.showMenu();
	}

	//! A call or the like: a running game is stopped and saved, as the soft key does.
	protected void pauseApp()
	{
		menuScreen.gameScreen.cleanUp();
	}

	protected void destroyApp(boolean unconditional)
	{
		menuScreen.cleanUp();
	}

	//! Loads the resource /<name>.png, or gives null.
	public static Image getImage(String name)
	{
		try
		{
			return Image.createImage("/" + name + ".png");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void quitApp()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public void setDisplayable(Displayable displayable)
	{
		Display.getDisplay(this).setCurrent(displayable);
	}
}
