/*
 * Checks stage 1 pickups through the Phone harness. One test spawns seven kinds at columns 2 to 8
 * of row 1, walks right over them, and checks the stats, the stored items, their HUD pixels and
 * the armour. The other lays a bomb beside a pickup and waits for its fire.
 */
package hello;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Pickups on stage 1: taken by walking on them, shown in the HUD, burnt by fire.
public class PickupTest extends GameTest {
	@Test
	public void walkingOverPickupsAppliesThemAndTheHudShowsTheItems() throws Exception {
		start();
		phone.run(() -> {
			game.player.health = 50;
			final int[] kinds = { 1, 2, 3, 4, 5, 7, 8 };
			for (int i = 0; i < kinds.length; ++i) {
				game.itemManager.spawnItem(2 + i, 1, kinds[i]);
			}
		});
		phone.hold(Phone.RIGHT, 50);
		assertEquals(0, game.pickupCount[0]);
		assertEquals("speed", 3, game.player.moveSpeed);
		assertEquals("range", 2, game.player.mode);
		assertEquals("health", 70, game.player.health);
		assertEquals("more bombs", 2, game.player.powerLevel);
		// Kinds 4, 5 and 8 go into item slots in pickup order instead of acting at once; a slot's
		// second value counts the armour's hits left.
		assertEquals(3, game.itemCount[0]);
		assertEquals(4, game.itemSlots[0][0]);
		assertEquals("armour holds 3 hits", 3, game.itemSlots[0][1]);
		assertEquals(5, game.itemSlots[1][0]);
		assertEquals(8, game.itemSlots[2][0]);
		assertEquals("the tally's pickups", 7, game.takenCount[0]);

		final Image frame = Image.createImage(176, 208);
		phone.run(() -> phone.display.paint(frame.getGraphics()));
		final int[] hud = new int[48];
		// With bannerY 0 the row is 2 + 0 + 8 = 10; at bannerY -26 or less, 222 is added, so -30
		// gives 202.
		final int y = 2 + game.bannerY + (game.bannerY <= -26 ? 222 : 0) + 8;
		frame.getRGB(hud, 0, 48, 121 - 32, y, 48, 1);
		for (int i = 0; i < 3; ++i) {
			// Indices 40, 24 and 8 are x = 129, 113 and 97; masking drops the alpha byte.
			assertEquals("item " + i + " on the panel's left and to its left", 0xdaa520, hud[40 - 16 * i] & 0xffffff);
		}

		phone.run(() -> game.bulletManager.addBullet(game.player.playerX + 14, game.player.playerY, 1));
		phone.frames(2);
		assertEquals("the armour takes the shot", 70, game.player.health);
		// The bullet costs a hit of armour, 3 to 2, not health.
		assertEquals(2, game.itemSlots[0][1]);
	}

	@Test
	public void aPickupInFireBurns() throws Exception {
		start();
		phone.run(() -> game.itemManager.spawnItem(2, 1, 1));
		phone.press(Phone.KEY1);
		phone.hold(Phone.DOWN, 20);
		assertEquals(1, game.pickupCount[0]);
		phone.waitFor("it burns", 5000, () -> game.pickupCount[0] == 0);
		// Speed is still 2, so the burnt pickup was never applied.
		assertEquals(2, game.player.moveSpeed);
	}
}
