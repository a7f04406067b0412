/*
 * Saves options and high scores and reads them back in a new Phone. Before each test the
 * emulator's store directory is deleted, so each test starts with no saved data. restart() closes
 * any running Phone and opens another in the same JVM, over whatever the earlier one stored. One
 * test binds keys and sets the volume; the other enters names after two game overs, then reads the
 * table with HighScores.read.
 */
package hello;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

// Options and high scores in the record store "manasoft", across a restart.
public class RecordTest extends GameTest {
	@Before
	public void noStore() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	/**
	 * Children are deleted first, since File.delete fails on a non-empty directory; listFiles
	 * gives null for a plain or missing file, which the loop guard allows. Failed deletes are
	 * ignored.
	 */
	private static void delete(File file) {
		final File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; ++i) {
			delete(files[i]);
		}
		file.delete();
	}

	private Phone restart() throws Exception {
		if (phone != null) {
			phone.close();
		}
		phone = new Phone("file");
		return phone;
	}

	@Test
	public void keysAndVolumeSetInTheOptionsAreSavedAndReadAtTheNextStart() throws Exception {
		restart().toMenu();
		final GameScreen screen = phone.canvas.screen;
		phone.press(Phone.RIGHT);
		phone.press(Phone.SELECT);
		assertEquals(3, screen.screenState);
		// Key codes are character codes: '7' is 55, '9' is 57 and '#' is 35.
		phone.press('7');
		assertEquals(55, screen.key1);
		phone.press('2');
		assertEquals("2 moves to row 3, it is no key to bind", 55, screen.key1);
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press('7');
		assertEquals("binding KEY1's key to KEY2 swaps them", 55, screen.key2);
		assertEquals(57, screen.key1);
		// After the restart key2 reads 35, so this '#' binds KEY2.
		phone.press('#');
		phone.press(Phone.DOWN);
		phone.press(Phone.RIGHT);
		assertEquals(6, GameScreen.volumeLevel);
		assertEquals("the sounds play at this volume", 150, Settings.volume);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen.screenState);

		// Volume is held in static fields that survive a restart in the same JVM; clearing them
		// here makes the checks below prove the values came from the store.
		GameScreen.volumeLevel = 5;
		Settings.volume = 0;
		final SpriteRenderer game = restart().newGame();
		assertEquals(57, phone.canvas.screen.key1);
		assertEquals(35, phone.canvas.screen.key2);
		assertEquals(6, GameScreen.volumeLevel);
		assertEquals(150, Settings.volume);
		phone.calm(game, 13, 11);
		phone.press('5');
		assertEquals(0, game.bombCount[0]);
		// '9' (57) is now KEY1, while '5' lays nothing.
		phone.press('9');
		assertEquals("the bound KEY1 lays a bomb", 1, game.bombCount[0]);
	}

	// Ends the game at its last life with a score; the high-score entry follows.
	private GameScreen gameOver(final int score) throws Exception {
		final SpriteRenderer game = phone.newGame();
		phone.run(() -> {
			game.totalScore = score;
			game.player.stateCode = 0;
			game.player.health = 0;
		});
		final GameScreen screen = phone.canvas.screen;
		// Both conditions are needed: the game is gone and the name entry, state 8, is showing.
		phone.waitFor("the name entry", 20000, () -> phone.canvas.game == null && screen.screenState == 8);
		assertEquals(score, screen.score);
		return screen;
	}

	@Test
	public void aScoreThatBeatsTheTableIsEnteredAndKeptAcrossARestart() throws Exception {
		restart();
		GameScreen screen = gameOver(500);
		// 500 beats the empty table, so it takes slot 0.
		assertEquals(0, screen.nameSlot);
		phone.press(Phone.SELECT);
		phone.press(Phone.RIGHT);
		phone.press(Phone.SELECT);
		assertEquals("AB", screen.names[0].toString());
		phone.press(Phone.SOFT_LEFT);
		assertEquals("back deletes", "A", screen.names[0].toString());
		phone.press(Phone.LEFT);
		phone.press(Phone.LEFT);
		// From B, LEFT gives A (0), then wraps to 26, the END entry.
		assertEquals("END", 26, screen.letterIndex);
		phone.press(Phone.SELECT);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, screen.screenState);

		restart();
		screen = gameOver(300);
		assertEquals("A", screen.names[0].toString());
		assertEquals(500, screen.highScores[0]);
		assertEquals(1, screen.nameSlot);
		// Confirming with no letters saves the name the store reads back as "MANA".
		phone.press(Phone.SOFT_RIGHT);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, screen.screenState);

		final StringBuffer[] names = { new StringBuffer(), new StringBuffer(), new StringBuffer() };
		final int[] scores = new int[3];
		HighScores.read(names, scores);
		assertEquals("an empty name", "MANA", names[1].toString());
		assertEquals(300, scores[1]);
		assertEquals(0, scores[2]);
	}
}
