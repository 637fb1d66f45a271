/*
 * Runs the tests in name order against one MicroEmulator session whose records live in memory, so
 * state carries from test to test: the shared menu and game screens, the chosen settings and the
 * stored records. The later jobs rely on this, such as job07 expecting the difficulty 2 that job05
 * chose. Commands are pressed by their labels, and every check on the display waits for queued
 * events through shown(). The tests clear game.thread so the loop stops and step() runs only when
 * a test calls it.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.SoftKeys;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//! Runs the jobs on GameMidlet under MicroEmulator; the tests step the game instead of its loop.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest
{
	/**
	 * Set once in start() and set again when job11 relaunches the MIDlet.
	 */
	static MenuScreen menu;
	static GameScreen game;

	@BeforeClass
	public static void start() throws Exception
	{
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		menu = (MenuScreen)shown();
		game = menu.gameScreen;
	}

	@Before
	public void showMenu()
	{
		// run() loops only while thread is the current thread, so this ends any loop an earlier
		// test left running.
		game.thread = null;
		menu.showMenu();
	}

	//! The screen shown once the phone has handled the events queued before.
	static Displayable shown() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(GameMidlet.instance).callSerially(done::countDown);
		// On a timeout the wait gives up after five seconds and the screen is read anyway.
		done.await(5, TimeUnit.SECONDS);
		return Display.getDisplay(GameMidlet.instance).getCurrent();
	}

	static void press(String label) throws Exception
	{
		SoftKeys.press(shown(), label);
	}

	static void play() throws Exception
	{
		press("PLAY");
		assertSame(game, shown());
		// Stops the loop; the 100 ms sleep is more than the loop's 40 ms pause, so a frame already
		// under way ends before the test steps by hand.
		game.thread = null;
		Thread.sleep(100);
	}

	//! One frame with a single parachuter at x that reaches the bottom in it.
	static void drop(int x)
	{
		game.parachuters.removeAllElements();
		// y is in tenths of a pixel, so 1750 is 175 pixels; the step adds 10 + 2 * level more.
		game.parachuters.addElement(new int[]{x, 1750});
		game.step();
	}

	static void gameOver(int score) throws Exception
	{
		play();
		game.score = score;
		// With the boat at 100, a parachuter at x 0 spans 0 to 10 and is never caught, so each
		// drop is a miss and the third ends the game.
		game.boatX = 100;
		for(int i = 0; i < 3; i++)
			drop(0);
		assertSame(menu, shown());
	}

	@Test
	public void job01StartShowsTheMenu() throws Exception
	{
		assertSame(menu, shown());
		assertNotNull(menu.splashImage);
		String[] labels = {"PLAY", "INSTRUCTIONS", "HIGH SCORES", "SETTINGS", "ABOUT", "QUIT"};
		for(int i = 0; i < labels.length; i++)
			assertNotNull(labels[i], SoftKeys.find(menu, labels[i]));
		assertNull(SoftKeys.find(menu, "RESUME"));
	}

	@Test
	public void job02To04FormsGoBackToTheMenu() throws Exception
	{
		String[] labels = {"INSTRUCTIONS", "ABOUT", "SETTINGS"};
		for(int i = 0; i < labels.length; i++)
		{
			press(labels[i]);
			assertEquals(labels[i], shown().getTitle());
			press("BACK");
			assertSame(menu, shown());
		}
	}

	@Test
	public void job05PlayStartsAtTheChosenLevelAndMovesTheBoat() throws Exception
	{
		menu.difficulty.setSelectedIndex(2, true);
		menu.level.setSelectedIndex(2, true);
		// Level index 2 gives level 1 + 2 * 2 = 5.
		play();
		assertEquals(5, game.level);
		assertEquals(2, game.difficulty);
		int x = game.boatX;
		game.keyPressed(Canvas.KEY_NUM4);
		assertEquals(x - 8, game.boatX);
		game.keyPressed(Canvas.KEY_NUM6);
		assertEquals(x, game.boatX);
	}

	@Test
	public void job06ZeroPausesAndGoesOn() throws Exception
	{
		play();
		// While paused, NUM6 leaves the boat where it is and step() returns at once, so the
		// parachuter stays until the game goes on.
		game.keyPressed(Canvas.KEY_NUM0);
		int x = game.boatX;
		game.keyPressed(Canvas.KEY_NUM6);
		drop(0);
		assertEquals(x, game.boatX);
		assertEquals(0, game.misses);
		game.keyPressed(Canvas.KEY_NUM0);
		game.step();
		assertEquals(1, game.misses);
	}

	@Test
	public void job07BackSavesAndResumeGoesOn() throws Exception
	{
		// The loop keeps running here, so BACK goes through cleanUp(), which saves the game.
		press("PLAY");
		game.score = 12;
		game.misses = 2;
		press("BACK");
		assertSame(menu, shown());
		assertNull(game.thread);
		// Zeroing the score shows that RESUME reads 12 back from the record.
		game.score = 0;
		press("RESUME");
		assertSame(game, shown());
		assertEquals(12, game.score);
		assertEquals(2, game.misses);
		assertEquals(2, game.difficulty);

		// pauseApp() stops and saves the game as BACK does, and startApp() shows the existing menu
		// again.
		GameMidlet.instance.pauseApp();
		GameMidlet.instance.startApp();
		assertSame(menu, shown());
		assertNull(game.thread);
		assertNotNull(SoftKeys.find(menu, "RESUME"));
		press("PLAY");
		assertNull(SingleItemDB.load("QuickSave"));
	}

	@Test
	public void job08ThreeMissesEndTheGame() throws Exception
	{
		gameOver(6);
		assertNotNull(SoftKeys.find(menu, "OK"));
		assertNull(SoftKeys.find(menu, "PLAY"));
		assertNull(SoftKeys.find(menu, "RESUME"));
		assertNull(SingleItemDB.load("QuickSave"));
	}

	@Test
	public void job09And10HighScoreAsksForANameAndIsListed() throws Exception
	{
		// 30 goes in first, and 0 later fails to beat the tenth score of 0, so OK goes straight to
		// the menu.
		gameOver(30);
		press("OK");
		Form form = (Form)shown();
		((TextField)form.get(0)).setString("ann");
		press("OK");
		assertEquals("HIGH SCORES", shown().getTitle());
		assertEquals(10, ((Form)shown()).size());
		assertEquals("1. 30 ann\n", ((StringItem)((Form)shown()).get(0)).getText());
		assertEquals("ann", HighScores.loadHighScores().getName(0));
		press("BACK");
		gameOver(0);
		press("OK");
		assertSame(menu, shown());
	}

	@Test
	public void job11QuitSavesTheGameAndSettings() throws Exception
	{
		menu.level.setSelectedIndex(4, true);
		press("PLAY");
		GameMidlet midlet = GameMidlet.instance;
		// QUIT destroys the MIDlet, which must stop and save the running game and keep the
		// settings for a new MenuScreen.
		SoftKeys.press(menu, "QUIT");
		assertNull(MIDletBridge.getMIDletContext(midlet));
		assertNull(game.thread);
		assertNotNull(SingleItemDB.load("QuickSave"));
		MenuScreen next = new MenuScreen();
		assertEquals(2, next.difficulty.getSelectedIndex());
		assertEquals(4, next.level.getSelectedIndex());
		// Relaunches the MIDlet so that the later tests have a live menu.
		start();
	}

	@Test
	public void job12LanguageFileReplacesTheStrings() throws Exception
	{
		File file = new File(new File(GameMidletTest.class.getResource("/").toURI()), "lang/zz.txt");
		file.getParentFile().mkdirs();
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < 30; i++)
			text.append("ü").append(i).append("\r\n");
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		System.setProperty("microedition.locale", "zz-ZZ");
		assertEquals("ü29", new MenuScreen().str[29]);
		// Asking for 31 lines from a file of 30 gives null.
		assertNull(new LanguageLoader().ReadLangFile(31));
		System.clearProperty("microedition.locale");
		assertEquals("ABOUT", new MenuScreen().str[29]);
	}

	@Test
	public void rulesCatchScoresByDifficultyOnANarrowerBoat() throws Exception
	{
		play();
		for(int d = 0; d < 3; d++)
		{
			game.difficulty = d;
			game.score = 0;
			game.misses = 0;
			// A drop is caught only while its x is below boatX plus the boat's width, so as d
			// rises the catches go from three to one. Resetting misses each round keeps the game
			// from ending.
			drop(game.boatX + 20);
			drop(game.boatX + 40);
			drop(game.boatX + 50);
			// Each catch scores 2 + d, and the boat is narrower at a higher difficulty.
			assertEquals((2 + d) * (3 - d), game.score);
		}
	}

	@Test
	public void rulesTenCatchesRaiseTheLevelAndTheFall() throws Exception
	{
		play();
		// The ninth catch keeps level 1, and the tenth makes it 2, so a new parachuter falls 10 +
		// 2 * 2 = 14.
		game.catches = 8;
		drop(game.boatX);
		assertEquals(1, game.level);
		drop(game.boatX);
		assertEquals(2, game.level);
		game.parachuters.addElement(new int[]{0, 0});
		game.step();
		assertEquals(14, ((int[])game.parachuters.lastElement())[1]);
	}

	@Test
	public void rulesResumeWithNoSaveFails() throws Exception
	{
		SingleItemDB.delete("QuickSave");
		assertFalse(game.quickLoad());
	}

	@Test
	public void rulesHighScoresKeepTheTenBestInOrder() throws Exception
	{
		SingleItemDB.delete("HighScores");
		HighScores table = HighScores.loadHighScores();
		// Scores 10 to 110 are entered; 10 drops out, and 20 no longer counts because a score must
		// beat the tenth.
		for(int i = 1; i <= 11; i++)
			table.setHighScore(i * 10, "p" + i);
		assertFalse(table.isHighScore(20));
		assertTrue(table.isHighScore(21));
		table = HighScores.loadHighScores();
		assertEquals(110, table.getScore(0));
		assertEquals("p11", table.getName(0));
		assertEquals(20, table.getScore(9));
	}

	@Test
	public void rulesEmptyOrCutShortSettingsLeaveTheDefaults() throws Exception
	{
		// Neither an empty record nor one of three bytes may change the default choices.
		byte[][] records = {{}, {0, 0, 0}};
		for(int i = 0; i < records.length; i++)
		{
			SingleItemDB.save("Settings", records[i]);
			MenuScreen fresh = new MenuScreen();
			assertEquals(1, fresh.difficulty.getSelectedIndex());
			assertEquals(0, fresh.level.getSelectedIndex());
		}
	}
}
