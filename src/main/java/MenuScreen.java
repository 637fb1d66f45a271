/*
 * A canvas that serves as the main menu and the game-over screen, routing soft-key commands to
 * forms for instructions, settings, high scores, about and name entry, and to the shared
 * GameScreen. init builds every command and form from the str table, which a language file may
 * replace, then restores saved settings. The mode field chooses what paint draws and which set of
 * commands showMenu or showGameOver installs. At game over, OK checks the score against
 * HighScores: a qualifying score leads to the name form, whose OK stores the score and shows the
 * table. Difficulty and starting level persist as two ints under the "Settings" record, written in
 * cleanUp.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class MenuScreen extends Canvas implements CommandListener{

	/**
	 * Entries are read by position in init and paintGameOver, with indexes up to 29, so a
	 * replacement table must keep this order and hold at least 30 strings.
	 */
	public String[] str = new String[]{	//! The strings used in this app. Default values are English.
		"PLAY" //! 0
		,"OK" //! 1
		,"RESUME" //! 2
		,"HIGH SCORES" //! 3
		,"Your name" //! 4
		,"INSTRUCTIONS"	//! 5
		,"SETTINGS"	//! 6
		,"QUIT"	//! 7
		,"Difficulty" //! 8
		,"Starting level" //! 9
		,"Level"	//! 10
		,"Beginner" //! 11
		,"Intermediate" //! 12
		,"Expert"	//! 13
		,"Sounds"	//! 14
		,"On"	//! 15
		,"Off"	//! 16
		,"Paused" //! 17
		,"You got a high score"	//! 18
		,"Catch parachuters falling from the sky. "	//! 19
		,"Use 4 and 6 to move left and right, 0 for pause. " //! 20
		,"Select Settings from the menu to change the difficulty level. " //! 21
		,"The higher the difficulty level, the smaller your boat. " //! 22
		,"You score 2 points every time you catch a parachuter on the Beginner level, 3 points on the Intermediate level and 4 points on the expert level. " //! 23
		,"You can pause the game by pressing the 0 button. " //! 24
		,"Pressing a soft key will return you to the menu. " //! 25
		,"If your game is interrupted by a call or you choose to return to the menu, you can resume the game by selecting Continue." //! 26
		,"Game Over" //! 27
		,"BACK"	//! 28
		,"ABOUT"	//! 29
	};

	public static final byte MODE_MENU = 1;
	public static final byte MODE_GAMEOVER = 2;
	/**
	 * Starts at 0, which matches neither constant, so paint draws the splash until showMenu or
	 * showGameOver sets a mode.
	 */
	private byte mode;

	/**
	 * Set by showGameOver, then checked and possibly stored when OK is handled.
	 */
	private int gameOverScore = 0;

	Image splashImage;

	private Command quitCommand;
	private Command backCommand;
	private Command okCommand;
	private Command playCommand;
	private Command instructionsCommand;
	private Command highScoresCommand;
	private Command settingsCommand;
	private Command resumeCommand;
	private Command aboutCommand;
	
	private Form highScoresForm;
	private Form nameForm;
	private Form instructionsForm;
	private Form settingsForm;
	private Form aboutForm;
	
	private TextField nameField;

	private HighScores highScores;
	/**
	 * Set when the name form is shown and cleared after storing, so a second OK on the name form
	 * cannot record the same score twice; showMenu also clears it.
	 */
	boolean newHighScore;

	public ChoiceGroup difficulty;
	public ChoiceGroup level;
	public ChoiceGroup sound;

	public GameScreen gameScreen;

	//! Default constructor
	public MenuScreen()
	{
		setCommandListener(this);
		
		try
		{
			// A failure in init is printed and the constructor still returns, leaving every field
			// after the failing step unset.
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//! Initiates the objects of this class.
	private void init() throws Exception
	{
		// Load the language file.
		String[] tempStrings = new LanguageLoader().ReadLangFile(30);
		// A null result keeps the built-in English table.
		if(tempStrings != null)
			str = tempStrings;

		splashImage = GameMidlet.getImage("splash");

		gameScreen = new GameScreen(this);

		// Quit is the only command of type STOP, and commandAction matches it by type rather than
		// by identity.
		quitCommand = new Command(str[7], Command.STOP, 10);
		backCommand = new Command(str[28], Command.BACK, 1);
		okCommand = new Command(str[1], Command.OK, 1);
		playCommand = new Command(str[0], Command.SCREEN, 2);
		instructionsCommand = new Command(str[5], Command.SCREEN, 3);
		highScoresCommand = new Command(str[3], Command.SCREEN, 3);
		settingsCommand = new Command(str[6], Command.SCREEN, 3);
		resumeCommand = new Command(str[2], Command.SCREEN, 1);
		aboutCommand = new Command(str[29], Command.SCREEN, 4);
		
		aboutForm = new Form(str[29]);
		aboutForm.append("Version: 1.10.22\nCopyright: Sample Studio");
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);

		highScoresForm = new Form(str[3]);
		highScoresForm.addCommand(backCommand);
		highScoresForm.setCommandListener(this);

		nameForm = new Form(str[18]);
		nameField = new TextField(str[4], "", 10, TextField.ANY);
		nameForm.append(nameField);
		nameForm.addCommand(okCommand);
		nameForm.setCommandListener(this);

		instructionsForm = new Form(str[5]);
		instructionsForm.append(str[19] + str[20]);
		instructionsForm.append(str[21]);
		instructionsForm.append(str[22] + str[23]);
		instructionsForm.append(str[24] + str[25] + str[26]);
		instructionsForm.addCommand(backCommand);
		instructionsForm.setCommandListener(this);

		settingsForm = new Form(str[6]);
		difficulty = new ChoiceGroup(str[8], Choice.EXCLUSIVE);
		difficulty.append(str[11], null);
		difficulty.append(str[12], null);
		difficulty.append(str[13], null);
		// Intermediate is the default difficulty until loadSettings restores a saved index.
		difficulty.setSelectedIndex(1, true);
		level = new ChoiceGroup(str[9], Choice.EXCLUSIVE);
		// The labels read "Level 1" through "Level 9" in steps of two, but only the selected index
		// (0 to 4) is saved, not the level number.
		level.append(str[10] + " 1", null);
		level.append(str[10] + " 3", null);
		level.append(str[10] + " 5", null);
		level.append(str[10] + " 7", null);
		level.append(str[10] + " 9", null);
		level.setSelectedIndex(0, true);
		sound = new ChoiceGroup(str[14], Choice.EXCLUSIVE);
		sound.append(str[15], null);
		sound.append(str[16], null);
		sound.setSelectedIndex(0, true);
		settingsForm.append(difficulty);
		settingsForm.append(level);
		settingsForm.addCommand(backCommand);
		settingsForm.setCommandListener(this);

		// loadSettings runs last so the difficulty and level groups already exist when saved
		// indexes are applied to them.
		highScores = HighScores.loadHighScores();
		loadSettings();
	}

	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			// Tested before the identity checks, so a STOP command quits whichever screen raised
			// it.
			if(command.getCommandType() == Command.STOP)
			{
				GameMidlet.quitApp();
			}
			else if(command == playCommand)
			{
				newGame();
			}
			else if(command == instructionsCommand)
			{
				showInstructions();
			}
			else if(command == highScoresCommand)
			{
				showHighScores();
			}
			else if(command == settingsCommand)
			{
				showSettings();
			}
			else if(command == aboutCommand)
			{
				showAbout();
			}
			else if(command == resumeCommand)
			{
				// Switches to the game only when quickLoad reports success; otherwise the menu
				// stays shown.
				if(gameScreen.quickLoad()) GameMidlet.instance.setDisplayable(gameScreen);
			}

			// Back and OK sit in a separate chain because their effect depends on which
			// displayable raised them.
			if(command == backCommand)
			{
				// The back command is shared by these four forms, and from each of them it returns
				// to the menu.
				if(displayable == highScoresForm || displayable == instructionsForm || displayable == settingsForm || displayable == aboutForm)
				{
					showMenu();
				}
			}
			else if(command == okCommand)
			{
				if(displayable == nameForm)
				{
					// Example: a game ends at 120 and isHighScore is true, so the name form opens
					// with the flag set; OK here stores 120 with the typed name, clears the flag
					// and shows the table.
					if(newHighScore)
						highScores.setHighScore(gameOverScore, nameField.getString());
					newHighScore = false;
					showHighScores();
				}

				// OK on this canvas only matters in game-over mode, because showMenu removes
				// okCommand.
				if(displayable == this && mode == MODE_GAMEOVER)
				{
					if(highScores.isHighScore(gameOverScore))
					{
						GameMidlet.instance.setDisplayable(nameForm);
						newHighScore = true;
					}
					else
					{
						showMenu();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public void showMenu()
	{
		// The game-over OK is removed before the menu commands go on; under MIDP, adding a command
		// already present does nothing, so repeated calls do not duplicate entries.
		removeCommand(okCommand);
		removeCommand(backCommand);
		addCommand(quitCommand);
		if(playCommand != null) addCommand(playCommand);
		if(instructionsCommand != null) addCommand(instructionsCommand);
		if(highScoresCommand != null) addCommand(highScoresCommand);
		if(settingsCommand != null) addCommand(settingsCommand);
		addCommand(aboutCommand);
		// Resume is offered only while a "QuickSave" record exists; newGame deletes that record.
		if(SingleItemDB.load("QuickSave") != null)if(resumeCommand != null) addCommand(resumeCommand);
		
		mode = MODE_MENU;
		newHighScore = false;
		GameMidlet.instance.setDisplayable(this);
	}

	public void showAbout()
	{
		GameMidlet.instance.setDisplayable(aboutForm);
	}
	
	public void showInstructions()
	{
		GameMidlet.instance.setDisplayable(instructionsForm);
	}
	
	public void showSettings()
	{
		GameMidlet.instance.setDisplayable(settingsForm);
	}

	public void showHighScores()
	{
		// Deleting index 0 once per item empties the form, so repeated visits do not pile up rows.
		for(int i = highScoresForm.size(); i > 0; --i)
		{
			highScoresForm.delete(0);
		}

		if(highScores == null)
		{
			highScores = HighScores.loadHighScores();
		}
		
		// Always ten rows: for example, i = 0 with score 150 and name "AB" gives "1. 150 AB".
		for(int i = 0; i < 10; i++)
		{
			highScoresForm.append(new StringBuffer("").append(i+1).append(". ").append(highScores.getScore(i)).append(" ").append(highScores.getName(i)).append('\n').toString());
		}
		GameMidlet.instance.setDisplayable(highScoresForm);
	}
	
	public void showGameOver(int score)
	{
		gameOverScore = score;
		mode = MODE_GAMEOVER;
		// Strips every menu command so only OK remains, and the new mode makes paint draw the
		// game-over text.
		removeCommand(backCommand);
		removeCommand(quitCommand);
		removeCommand(playCommand);
		removeCommand(instructionsCommand);
		removeCommand(highScoresCommand);
		removeCommand(resumeCommand);
		removeCommand(settingsCommand);
		removeCommand(aboutCommand);
		addCommand(okCommand);
		GameMidlet.instance.setDisplayable(this);
	}
	
	
	public void newGame()
	{
		System.err.println("newgame");
		try
		{
			//start new game.
			System.err.println("Starting new game");
			// Deleting the quick save first means Resume is no longer offered the next time the
			// menu is shown.
			SingleItemDB.delete("QuickSave");
			gameScreen.newGame();
			GameMidlet.instance.setDisplayable(gameScreen);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	protected void paint(Graphics g)
	{
		// MODE_MENU and the initial 0 both fall to the default branch and draw the splash.
		switch(mode)
		{
		case MODE_GAMEOVER:
			paintGameOver(g);
			break;
		default:
			paintSplash(g);
			break;
		}
	}

	private void paintSplash(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);

		// The splash image is centred on a black fill covering the whole canvas.
		g.drawImage(splashImage, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintGameOver(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.setColor(250, 200, 150);
		// The game-over text is centred horizontally, with its baseline at mid-height.
		g.drawString(str[27], width/2, height/2, Graphics.BASELINE | Graphics.HCENTER);
	}

	public void cleanUp()
	{
		// The game screen is cleaned up first, then the settings are written.
		gameScreen.cleanUp();
		saveSettings();
		
	}
	
	//! Loads the saved settings
	private void loadSettings()
	{
		// Load the stored data.
		byte[] data = SingleItemDB.load("Settings");

		// Read the stored data.
		if(data != null && data.length != 0)
		{
			// Record layout is the difficulty index then the level index, each an int, matching
			// saveSettings. A read error or out-of-range index is swallowed; if only the second
			// int fails, difficulty keeps its restored value and level keeps its default.
			DataInputStream ds = new DataInputStream(new ByteArrayInputStream(data));
			// Try to read the data...
			try
			{
				difficulty.setSelectedIndex(ds.readInt(), true);
				level.setSelectedIndex(ds.readInt(), true);
				ds.close();
			}
			catch(Exception e) {}
		}
		
		
	}

	//! Saves the settings
	private void saveSettings()
	{
		// The saved data is written to "stream"...
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);

	    try 
	    {
	    	// Written in the same order loadSettings reads, giving 8 bytes when both ints are
	    	// written.
	    	out.writeInt(difficulty.getSelectedIndex());
	    	out.writeInt(level.getSelectedIndex());
	        out.close();
	    }
	    catch(Exception e) {}

		// Stored under the key that loadSettings reads.
		SingleItemDB.save("Settings", stream.toByteArray());
		
	}
}
