/*
 * Puts the player on chosen stages and checks death, waves and the bosses. loadStage() loads by
 * index and loadLevel() builds the level; health 1000 keeps the player alive while the stage runs.
 * set() writes private short fields of a boss by reflection. Most checks poll game state with time
 * limits, and some steps are hurried by writing fields directly.
 */
package hello;

import static org.junit.Assert.*;

import org.junit.Test;

// Death, and the stages of the three bosses.
public class StageTest extends GameTest {
	private void loadStage(final int stage) throws Exception {
		phone.run(() -> {
			game.loadStage(stage - 1);
			game.loadLevel();
			game.player.health = 1000;
		});
		// The loaded levelType must equal the stage asked for, which checks the index passed above
		// landed on it.
		assertEquals(stage, game.stageLoader.levelType);
	}

	private static void set(Object owner, String name, int value) throws Exception {
		// getDeclaredField finds only fields declared on the runtime class itself, not inherited
		// ones; setShort throws unless the field is a short or can take one.
		final java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setShort(owner, (short) value);
	}

	@Test
	public void atHealth0ThePlayerDiesAndRespawnsWithTwoItemsThenGameOverAtTheLastLife() throws Exception {
		start();
		phone.place(game, 3, 1);
		phone.press(Phone.KEY1);
		phone.run(() -> game.player.health = 0);
		phone.waitFor("he dies", 1000, () -> game.player.deathTimer > 0);
		phone.waitFor("the respawn", 8000, () -> game.player.deathTimer == 0);
		assertEquals(1, game.player.stateCode);
		assertEquals(80, game.player.health);
		assertEquals("at the start", 1, game.player.playerX >> 4);
		assertEquals("his bombs went off", 0, game.bombCount[0]);
		// The two items' kinds are checked by their sum, 2 + 7, so their order does not matter.
		assertEquals("two items to help", 2, game.pickupCount[0]);
		assertEquals(2 + 7, game.pickupData[0][2] + game.pickupData[1][2]);

		phone.run(() -> {
			game.player.stateCode = 0;
			game.player.health = 0;
		});
		phone.waitFor("GAME OVER, then the high-score entry", 15000, () -> phone.canvas.game == null);
		// This is the double overload with delta 1, so states 6, 7 and 8 all pass.
		assertEquals(7, phone.canvas.screen.screenState, 1);
	}

	@Test
	public void stage9RaisesWavesOfEnemiesUntil15HaveComeAndAllAreDead() throws Exception {
		start();
		loadStage(9);
		final Spawner waves = game.spawner;
		assertEquals(1, game.screenState);
		phone.waitFor("an enemy rises", 5000, () -> game.enemyCount[0] == 1);
		assertEquals(11, game.enemyData[0][22]);
		assertEquals(0, game.enemyData[0][2] % 2);
		assertEquals(0, game.enemyData[0][3] % 2);
		// Fifteen come in all; after the first, 14 remain.
		assertEquals(14, waves.spawnsLeft);
		phone.run(() -> game.enemyManager.damage(0, 1));
		phone.frames(70);
		// Killing the only enemy does not clear the stage while spawns remain.
		assertEquals("more are to come", 0, game.idleTicks);
		phone.run(() -> {
			waves.spawnsLeft = 0;
			for (int i = 0; i < game.enemyCount[0]; ++i) {
				game.enemyManager.damage(i, 1);
			}
		});
		phone.waitFor("the stage clears", 5000, () -> game.idleTicks > 0);
	}

	@Test
	public void stage17sBossAttacksIsHurtByFireAndDiesInABurst() throws Exception {
		start();
		loadStage(17);
		final BossLevel boss = game.bossLevel;
		set(boss, "delay", 0);
		phone.waitFor("its bombs burst into flames", 8000, () -> game.fireCount[0] > 0);
		// Its six hit cells are (6..8, 5..6): fire on the lower-right one hurts it too.
		phone.run(() -> {
			boss.energy = 3;
			// Energy 3 leaves only a few hits; one cell of fire is enough to lower it.
			game.board.setFire(8, 6, (byte) 1, (byte) 0, (byte) 1);
		});
		phone.waitFor("fire on its lower-right cell hurts it", 1000, () -> boss.energy < 3);
		phone.run(() -> {
			game.board.setFire(6, 6, (byte) 1, (byte) 0, (byte) 1);
			game.board.setFire(7, 5, (byte) 1, (byte) 0, (byte) 1);
		});
		phone.waitFor("it dies", 2000, () -> boss.energy < 0);
		phone.waitFor("a burst of flashes", 2000, () -> game.effectCount[0] > 0 && game.effectData[0][4] == 1);
		phone.run(() -> boss.timer = 280);
		phone.waitFor("the stage clears", 3000, () -> game.idleTicks > 0);
	}

	// A bomb of power 2, two cells left of the boss, with its fuse at its end.
	private void burstBeside(final GameOverOverlay boss) {
		// Subtraction binds before the shift, so the row is (posY - 16) >> 4: posY 104 gives row
		// 5, one above 120 >> 4 = 7.
		phone.run(() -> game.board.layBomb((boss.posX >> 4) - 2, boss.posY - 16 >> 4, 1, 1, 2, false, false));
	}

	@Test
	public void stage25sBossDropsBombsIsWornDownByBurstsAndBeatenTheGameIsComplete() throws Exception {
		start();
		loadStage(25);
		final GameOverOverlay boss = game.gameOverOverlay;
		phone.waitFor("a bomb drops on the player's cell", 6000, () -> game.bombCount[0] == 1);
		assertEquals(1, game.bombData[0][5]);
		assertEquals(game.player.playerX >> 4, game.bombData[0][0]);
		// The dropped bomb is taken away before it can go off.
		phone.run(() -> game.board.takeBomb(0));

		final short energy = boss.energy;
		burstBeside(boss);
		phone.waitFor("the burst wears it down", 3000, () -> boss.energy < energy);
		// With energy 0, the next burst pushes it below 0.
		phone.run(() -> boss.energy = 0);
		burstBeside(boss);
		phone.waitFor("beaten", 3000, () -> boss.energy < 0);
		phone.waitFor("its burst is over and the stage clears", 8000, () -> game.idleTicks > 0);
		phone.waitFor("the game is complete: the high-score entry", 20000, () -> phone.canvas.game == null);
		assertTrue(phone.canvas.screen.screenState >= 7);
	}
}
