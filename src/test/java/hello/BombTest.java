/*
 * Drives a running game by key presses and checks the bomb count, the fire and bomb cell grids,
 * health, crates and enemies through each stage of a bomb's life: fuse, flames, kick and remote
 * burst. The first bomb lands on the player's start cell, (1, 1).
 */
package hello;

import static org.junit.Assert.*;

import org.junit.Test;

// Bombs, flames, kicks and the remote bomb, on stage 1 with one enemy resting far off.
public class BombTest extends GameTest {
	@Test
	public void aBombBurstsWhenItsFuseRunsOutAndItsFlamesStopAtWalls() throws Exception {
		start();
		phone.run(() -> game.player.mode = 2);
		phone.press(Phone.KEY1);
		assertEquals(1, game.bombCount[0]);
		assertEquals("the bomb's cell blocks", 0, game.cellBomb[1][1]);
		phone.hold(Phone.RIGHT, 30);
		// From column 4 the player is past the reach of the power-2 bomb on column 1, which ends
		// at column 3 as the checks below show, so health stays 80.
		assertTrue(game.player.playerX >> 4 >= 4);
		assertEquals("the fuse still runs", 1, game.bombCount[0]);
		phone.waitFor("the burst", 4000, () -> game.bombCount[0] == 0);
		phone.waitFor("the flames' reach", 1000, () -> game.cellFire[3][1] > -1 && game.cellFire[1][3] > -1);
		assertTrue(game.cellFire[1][1] > -1 && game.cellFire[2][1] > -1 && game.cellFire[1][2] > -1);
		assertEquals("the wall on the left", -1, game.cellFire[0][1]);
		assertEquals("the wall above", -1, game.cellFire[1][0]);
		assertEquals("beyond the power", -1, game.cellFire[4][1]);
		assertEquals(80, game.player.health);
		// Once the fire list is empty, every burnt cell and the bomb's cell read -1 again.
		phone.waitFor("the fire burns out", 3000, () -> game.fireCount[0] == 0);
		assertEquals(-1, game.cellFire[2][1]);
		assertEquals(-1, game.cellBomb[1][1]);
	}

	@Test
	public void flamesBreakACrateAndBurnThePlayerAndEnemies() throws Exception {
		start();
		phone.place(game, 7, 3);
		phone.run(() -> {
			// The enemy goes on (7, 2), just above the bomb's cell, at index 1 after the calm one;
			// 1 << 30 in entry 23 holds it resting, as calm does.
			game.enemyManager.spawn(7, 2, 0, 2, 1);
			game.enemyData[1][23] = 1 << 30;
		});
		assertEquals(3, game.cellObject[8][3]);
		phone.press(Phone.KEY1);
		// Eight frames left bring the player to column 6, one cell from the bomb on (7, 3) and
		// inside its flames.
		phone.hold(Phone.LEFT, 8);
		assertEquals(6, game.player.playerX >> 4);
		phone.waitFor("the player is burnt", 5000, () -> game.player.health < 80);
		// One burn takes 10 of 80 health and pushes him one cell further left.
		assertEquals(70, game.player.health);
		assertEquals("pushed away from the bomb", 5, game.player.playerX >> 4);
		assertEquals("the crate is gone", -1, game.cellObject[8][3]);
		// The broken crate's cell changes its flags and overlay, and brokenCount rises by one.
		assertEquals(1, game.cellFlags[8][3]);
		assertEquals(-1, game.overlayTiles[8][3]);
		assertEquals(1, game.brokenCount[0]);
		phone.waitFor("the enemy dies", 5000, () -> game.enemyCount[0] == 1);
		assertEquals(1, game.killCount[0]);
	}

	@Test
	public void noMoreBombsAtOnceThanPowerLevel() throws Exception {
		start();
		phone.press(Phone.KEY1);
		phone.hold(Phone.RIGHT, 16);
		// With the starting power level the second bomb is refused while the first still lies; at
		// powerLevel 2 two may lie at once.
		phone.press(Phone.KEY1);
		assertEquals(1, game.bombCount[0]);
		phone.run(() -> game.player.powerLevel = 2);
		phone.press(Phone.KEY1);
		assertEquals(2, game.bombCount[0]);
	}

	@Test
	public void withItem5Key2KicksTheBombWhichFliesUntilItHitsAndBursts() throws Exception {
		start();
		phone.place(game, 3, 1);
		phone.run(() -> {
			game.player.addItem(5);
			// lastMoveDir 2 aims the kick right along row 1, toward the crate on (9, 1).
			game.player.lastMoveDir = 2;
		});
		phone.press(Phone.KEY1);
		phone.press(Phone.KEY2);
		// The kicked bomb leaves the bomb list and becomes the only entry counted in bulletCount.
		assertEquals("kicked off the ground", 0, game.bombCount[0]);
		assertEquals(-1, game.cellBomb[3][1]);
		assertEquals("flying", 1, game.bulletCount[0]);
		phone.waitFor("it hits the crate on (9, 1) and bursts", 3000, () -> game.bulletCount[0] == 0);
		phone.waitFor("the crate breaks", 1000, () -> game.cellObject[9][1] == -1);
		// (8, 1) is the last open cell before the crate, so it burns.
		assertTrue(game.cellFire[8][1] > -1);
	}

	@Test
	public void withItem6Key2SetsOffTheRemoteBomb() throws Exception {
		start();
		phone.run(() -> game.player.addItem(6));
		phone.press(Phone.KEY1);
		// Entry 2 is the bomb's type, and 2 is the remote bomb that waits for KEY2.
		assertEquals(2, game.bombData[0][2]);
		phone.hold(Phone.RIGHT, 30);
		// 100 more frames, about 4 s at 40 ms each, pass without a burst.
		phone.frames(100);
		assertEquals("a remote bomb does not run out", 1, game.bombCount[0]);
		phone.press(Phone.KEY2);
		phone.waitFor("the burst", 1000, () -> game.bombCount[0] == 0 && game.cellFire[1][1] > -1);
	}
}
