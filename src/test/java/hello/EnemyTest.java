/*
 * Places enemies of chosen types and facings near the player and waits, within time limits, for
 * what they do: show the alert and shoot, knock an item out with a hit, take a bomb away, miss a
 * player hidden in a bush, and come out of a generator. Each wait reads the game state between two
 * frames.
 */
package hello;

import static org.junit.Assert.*;

import org.junit.Test;

// Enemies on stage 1 and 2: sight and alert, shots, a hit, bombs, generators, hiding.
public class EnemyTest extends GameTest {
	// Adds an enemy of a type on (col, row), looking about in one direction for a long while.
	private int lookingEnemy(final int type, final int col, final int row, final int dir) {
		// The index is read before spawning, because the new enemy takes the slot at the current
		// count.
		final int i = game.enemyCount[0];
		phone.run(() -> {
			game.enemyManager.spawn(col, row, type, 1, 1);
			game.enemyData[i][12] = dir;
			game.enemyData[i][23] = 1000;
		});
		return i;
	}

	private boolean alertShown() {
		for (int i = 0; i < game.effectCount[0]; ++i) {
			// Effect kind 2 is the alert drawn over an enemy that saw the player.
			if (game.effectData[i][4] == 2) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aShooterThatSeesThePlayerShowsTheAlertAndShootsHim() throws Exception {
		start();
		lookingEnemy(2, 4, 1, 1);
		phone.waitFor("the alert", 2000, this::alertShown);
		phone.waitFor("a shot flies", 2000, () -> game.bulletCount[0] == 1 && game.bulletData[0][3] == 0);
		phone.waitFor("the shot hits", 2000, () -> game.player.health < 80);
		// A shot takes 5 of the player's 80 health.
		assertEquals(75, game.player.health);
	}

	@Test
	public void aHitKnocksTheFirstItemAwayAndItLandsAsAPickup() throws Exception {
		start();
		phone.place(game, 5, 1);
		phone.run(() -> {
			game.player.addItem(5);
			game.player.addItem(6);
		});
		final int i = lookingEnemy(1, 6, 1, 1);
		phone.run(() -> game.enemyData[i][22] = 5);
		phone.waitFor("the hit", 2000, () -> game.player.health < 80);
		// This hit takes 6 health and pushes him from column 5 to column 4.
		assertEquals(74, game.player.health);
		assertEquals("pushed on", 4, game.player.playerX >> 4);
		assertEquals(1, game.itemCount[0]);
		// Item 5, added first, is knocked out, and item 6 moves up to slot 0.
		assertEquals(6, game.itemSlots[0][0]);
		// In EffectPool the item flies at most 16 ticks of 2 px, two cells, before it lands;
		// pickupData[0][2] holds the item.
		phone.waitFor("the item lands", 3000, () -> game.pickupCount[0] == 1);
		assertEquals(5, game.pickupData[0][2]);
		assertEquals(2, game.pickupData[0][0]);
	}

	@Test
	public void type1WalksToABombItSeesAndTakesItAway() throws Exception {
		start();
		phone.press(Phone.KEY1);
		phone.hold(Phone.DOWN, 20);
		phone.run(() -> {
			game.alertLevel[0] = 2;
			// Entry 3 is the bomb's timer; 200 keeps it from bursting before the enemy gets to it.
			game.bombData[0][3] = 200;
		});
		final int i = lookingEnemy(1, 4, 1, 1);
		// State 14 with the enemy in column 2, beside the bomb on (1, 1).
		phone.waitFor("it walks up to the bomb", 2000, () -> game.enemyData[i][22] == 14 && game.enemyData[i][0] >> 4 == 2);
		phone.waitFor("the bomb is gone", 3000, () -> game.bombCount[0] == 0);
		assertEquals(-1, game.cellBomb[1][1]);
		// Board.placeAt removes the bomb through takeBomb, which sets no fire.
		assertEquals("it did not burst", 0, game.fireCount[0]);
	}

	@Test
	public void thePlayerHiddenInABushIsNotSeenAndTheBushShakesWhenHeMoves() throws Exception {
		start();
		phone.place(game, 1, 9);
		lookingEnemy(2, 1, 11, 3);
		// For 20 frames the player stays in the bush on (1, 9) with a shooter two rows below
		// facing direction 3, and no alert appears.
		phone.frames(20);
		assertFalse(alertShown());
		phone.press(Phone.RIGHT);
		boolean shakes = false;
		// press holds the key for 2 frames and waits 1 more, well inside the 8 shake ticks, so the
		// kind-3 cell effect on (1, 9) is still listed.
		for (int i = 0; i < game.effectCount[0]; ++i) {
			shakes |= game.effectData[i][4] == 3 && game.effectData[i][0] == 1 && game.effectData[i][1] == 9;
		}
		assertTrue(shakes);
	}

	@Test
	public void aGeneratorRaisesNewEnemies() throws Exception {
		start();
		phone.run(() -> {
			// Stage index 1 gives level type 2, whose new enemies appear in state 10 on cell (7,
			// 5).
			game.loadStage(1);
			game.loadLevel();
		});
		assertEquals(2, game.stageLoader.levelType);
		final int before = game.enemyCount[0];
		// 8000 ms leaves room for 200 frames.
		phone.waitFor("a new enemy comes out", 8000, () -> game.enemyCount[0] == before + 1);
		assertEquals(10, game.enemyData[before][22]);
		assertEquals(7, game.enemyData[before][0] >> 4);
		assertEquals(5, game.enemyData[before][1] >> 4);
		// the next comes as many ticks later (120, 4.8 s), not twice as many
		phone.waitFor("the next enemy comes out", 7200, () -> game.enemyCount[0] == before + 2);
	}
}
