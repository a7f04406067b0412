/*
 * Holds up to ten ground pickups as four-byte rows. Pickups are added at the end and age over time
 * to bob up and down. Removing one shifts the later rows up, and each is drawn at 16 pixels per
 * tile. pickups and pickupCount must be assigned before any method here is used.
 */
package hello;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The pickups on the ground in pickups: column, row, kind (0..8, a 16x16 frame of item.png), age.
public class ItemManager {

	private static final int MAX_PICKUPS = 10;

	public Image itemImage = null;
	byte[][] pickups;
	int[] pickupCount;

	public ItemManager() {
		this.itemImage = ImageLoader.loadImage("item.png");
	}

	public void spawnItem(int x, int y, int kind) {
		if (this.pickupCount[0] >= MAX_PICKUPS) {
			return;
		}
		// Reuses an existing row, so pickups needs at least MAX_PICKUPS rows of four bytes.
		final byte[] pickup = this.pickups[this.pickupCount[0]];
		pickup[0] = (byte)x;
		pickup[1] = (byte)y;
		pickup[2] = (byte)kind;
		pickup[3] = 0;
		++this.pickupCount[0];
	}

	// A pickup bobs up and down.
	public void updateItem(int i) {
		if (++this.pickups[i][3] >= 24) {
			this.pickups[i][3] = 0;
		}
	}

	public void removeItem(int i) {
		// Shifting keeps the remaining pickups in their order.
		for (int j = i; j < this.pickupCount[0] - 1; ++j) {
			for (int k = 0; k < 4; ++k) {
				this.pickups[j][k] = this.pickups[j + 1][k];
			}
		}
		--this.pickupCount[0];
	}

	public void drawItem(Graphics g, int cameraX, int i) {
		// A pickup at row 5 with age 17 is drawn at y = 80 - 2 - 2 = 76, since the age adds a lift
		// of 0 to 2 pixels.
		this.drawIcon(g, (this.pickups[i][0] << 4) - cameraX, (this.pickups[i][1] << 4) - 2 - (this.pickups[i][3] >> 3), this.pickups[i][2]);
	}

	public void drawIcon(Graphics g, int x, int y, int kind) {
		SpriteRenderer.drawFrame(g, this.itemImage, x, y, 16, 16, kind);
	}
}
