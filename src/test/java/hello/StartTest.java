/*
 * Starts the MIDlet through the Phone harness and drives the menu and the stage flow with key
 * presses. Each test builds a new Phone; toMenu() and newGame() bring it to the menu or into a
 * game. The tests check the logos, menu cycling and its locked entry, the intro scroll and walls,
 * the clear tally and the loader's skipped records, the item list, and the screens behind menu
 * entries 5 and 6. Private fields are read with Phone.field.
 */
package hello;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The start, the menu and the stage flow.
public class StartTest extends GameTest {
	@Test
	public void logosAreSkippedByAnyKeyThenTheMenuShows() throws Exception {
		phone = new Phone();
		final GameScreen screen = phone.canvas.screen;
		// logoStep counts down 2, 1, 0; a splashTimer above 150 means a logo is up.
		phone.waitFor("the first logo shows", 2000, () -> screen.splashTimer > 150 && screen.logoStep == 2);
		phone.press('1');
		phone.waitFor("the second logo", 1000, () -> screen.logoStep == 1);
		phone.press('1');
		phone.waitFor("the third logo", 1000, () -> screen.logoStep == 0 && screen.splashTimer > 150);
		phone.press('1');
		phone.waitFor("the menu is drawn", 1000, () -> screen.splashTimer <= 150 && !screen.needImages);
		assertEquals(0, screen.screenState);
		assertEquals(1, screen.menuCursor);
	}

	@Test
	public void theMenuCyclesAndSkipsItem2WhileLocked() throws Exception {
		phone = new Phone();
		phone.toMenu();
		final GameScreen screen = phone.canvas.screen;
		// From 1, RIGHT skips 2 while it is locked and wraps 6 back to 1.
		final int[] right = { 3, 4, 5, 6, 1 };
		for (int i = 0; i < right.length; ++i) {
			phone.press(Phone.RIGHT);
			assertEquals(right[i], screen.menuCursor);
		}
		phone.press(Phone.LEFT);
		assertEquals(6, screen.menuCursor);
		// '6' steps like RIGHT, 6 to 1 to 3, and '4' like LEFT, 3 to 1.
		phone.press('6');
		phone.press('6');
		assertEquals(3, screen.menuCursor);
		phone.press('4');
		assertEquals(1, screen.menuCursor);
	}

	@Test
	public void aNewGameScrollsStage1ThenThePlayerWalksAndIsStopped() throws Exception {
		phone = new Phone();
		phone.toMenu();
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("a game runs", 5000, () -> phone.canvas.game != null);
		final SpriteRenderer game = phone.canvas.game;
		assertEquals(1, game.stageLoader.levelType);
		final int[] widest = new int[1];
		phone.waitFor("the intro scroll is over", 20000, () -> {
			widest[0] = Math.max(widest[0], game.cameraX);
			return !((Boolean) Phone.field(game, "scrolling")).booleanValue();
		});
		// 15 cells of 16 pixels give 240, less the 176 pixel screen width, so the camera scrolls
		// as far as 64 and back.
		assertEquals(15 * 16 - 176, widest[0]);
		assertEquals(0, game.cameraX);
		phone.calm(game, 13, 11);
		// 24 is 1 * 16 + 8, the middle of column 1.
		assertEquals(24, game.player.playerX);
		phone.hold(Phone.UP, 10);
		assertEquals("the wall above stops him", 16 + 8, game.player.playerY);
		phone.hold(Phone.RIGHT, 10);
		assertTrue(game.player.playerX > 24);
		phone.hold('6', 60);
		// The player stops at 136, the middle of column 8, next to the crate.
		assertEquals("the crate on (9, 1) stops him", 8 * 16 + 8, game.player.playerX);
	}

	@Test
	public void aClearedStageIsTalliedAndTheNextIsLoaded() throws Exception {
		phone = new Phone();
		final SpriteRenderer game = phone.newGame();
		phone.run(() -> {
			for (int i = 0; i < game.enemyCount[0]; ++i) {
				game.enemyManager.damage(i, 1);
			}
		});
		phone.waitFor("the clear banner", 10000, () -> game.idleTicks > 0);
		// idleTicks rises from 0 at the banner; 150 marks the tally.
		phone.waitFor("the tally", 10000, () -> game.idleTicks >= 150);
		phone.waitFor("stage 2", 20000, () -> game.stageLoader.levelType == 2 && game.idleTicks == 0);
		// Each of stage 1's three kills scores 100.
		assertEquals("3 kills at 100", 300, game.totalScore);
		phone.run(() -> {
			game.loadStage(3);
			game.loadLevel();
			assertEquals("record 4 is skipped", 5, game.stageLoader.levelType);
			game.loadStage(6);
			game.loadLevel();
			assertEquals("records 7 and 8 are skipped", 9, game.stageLoader.levelType);
		});
	}

	@Test
	public void theItemListMovesOverThe9Items() throws Exception {
		phone = new Phone();
		phone.toMenu();
		final GameScreen screen = phone.canvas.screen;
		phone.press(Phone.RIGHT);
		phone.press(Phone.RIGHT);
		// Two presses of RIGHT from 1 give entry 4, since 2 is locked; its screen is state 4.
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, screen.screenState);
		final int[] keys = { Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.LEFT, Phone.UP };
		final int[] items = { 1, 6, 8, 3, 2, 0 };
		for (int i = 0; i < keys.length; ++i) {
			phone.press(keys[i]);
			// itemCursor is a private byte, read by reflection and boxed as Byte.
			assertEquals(items[i], ((Byte) Phone.field(screen, "itemCursor")).intValue());
		}
		phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen.screenState);
	}

	@Test
	public void menuEntry5OpensItsScreenAndGoesBack() throws Exception {
		phone = new Phone();
		phone.toMenu();
		final GameScreen screen = phone.canvas.screen;
		// Three presses take the cursor 1, 3, 4, 5.
		for (int i = 0; i < 3; ++i) {
			phone.press(Phone.RIGHT);
		}
		phone.press(Phone.SELECT);
		assertEquals(5, screen.screenState);
		phone.press(Phone.SOFT_LEFT);
		assertEquals(0, screen.screenState);
	}

	@Test
	public void menuItem2IsOfferedOnceStage10WasReachedAndStartsThere() throws Exception {
		phone = new Phone();
		final SpriteRenderer game = phone.newGame();
		phone.run(() -> {
			game.loadStage(9);
			// With no enemies left, the stage clears and the loader goes on to stage 10.
			game.enemyCount[0] = 0;
		});
		phone.waitFor("stage 10", 30000, () -> game.stageLoader.levelType == 10 && game.idleTicks == 0);
		phone.run(() -> {
			game.player.stateCode = 0;
			game.player.health = 0;
		});
		final GameScreen screen = phone.canvas.screen;
		phone.waitFor("the high-score table", 20000, () -> phone.canvas.game == null && screen.screenState == 8);
		phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, screen.screenState);
		phone.press(Phone.RIGHT);
		// Having reached stage 10 unlocks entry 2, so RIGHT from 1 now stops on it.
		assertEquals(2, screen.menuCursor);
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("a game runs", 5000, () -> phone.canvas.game != null);
		assertEquals(10, phone.canvas.game.stageLoader.levelType);
	}

	@Test
	public void menuEntry6EndsTheMIDlet() throws Exception {
		phone = new Phone();
		phone.toMenu();
		phone.press(Phone.LEFT);
		assertEquals(6, phone.canvas.screen.menuCursor);
		phone.press(Phone.SOFT_RIGHT);
		// The ended MIDlet is no longer current, and the canvas's running flag is off.
		phone.waitFor("the MIDlet has ended", 2000, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
		assertFalse(phone.canvas.running);
	}
}
