package hello;

// The short effects in effectTable, drawn by SpriteRenderer.render by kind (index 4):
// 1 a flash (column, row, delay in 5, frame of effect2.png in 6),
// 2 the alert over an enemy that saw the player (column, row, pixel offset in 2, age in 3),
// 3 a shaking or cleared cell (column, row, ticks left in 5),
// 4 an item knocked out of the player (pixel x, y, direction in 2, age in 3, item in 6, shown in 7);
// 99 ended.
public class EffectPool {

	private static final int MAX_EFFECTS = 100;
	private static final short KIND_FLASH = 1;
	private static final short KIND_ALERT = 2;
	private static final short KIND_CELL = 3;
	private static final short KIND_ITEM = 4;
	private static final short KIND_ENDED = 99;
	private static final int FLASH_FRAMES = 8;
	private static final int ALERT_TICKS = 30;
	private static final int SHAKE_TICKS = 8;
	private static final int FLIGHT_TICKS = 16;

	byte[][] tileKinds;
	byte[][] baseTiles;
	byte[][] objectCells;
	byte[][] tiles;
	short[][] effectTable;
	int[] effectTotal;
	ItemManager itemManager;
	short[] brokenCount;
	byte[] difficulty;

	private short[] add(int x, int y, short kind) {
		// With all 100 slots in use the effect is dropped. Callers check for null and simply do
		// without it.
		if (this.effectTotal[0] >= MAX_EFFECTS) {
			return null;
		}
		final short[] effect = this.effectTable[this.effectTotal[0]];
		// Slots are reused after removeEffect shifts rows, so all 8 fields are cleared of the last
		// effect's values.
		for (int k = 0; k < 8; ++k) {
			effect[k] = 0;
		}
		effect[0] = (short)x;
		effect[1] = (short)y;
		effect[4] = kind;
		++this.effectTotal[0];
		return effect;
	}

	public void spawnFlash(int x, int y, int delay, boolean unused) {
		final short[] effect = this.add(x, y, KIND_FLASH);
		if (effect != null) {
			effect[5] = (short)delay;
		}
	}

	public void addEffect(int x, int y, int offset) {
		final short[] effect = this.add(x, y, KIND_ALERT);
		if (effect != null) {
			effect[2] = (short)offset;
		}
	}

	// The cell shakes for some ticks, then is drawn anew into the back buffer. A cleared cell
	// adds to the tally's bonus and may leave a pickup (less often at a higher difficulty).
	public void redrawTile(int x, int y, int ticks, boolean destroyed) {
		short[] effect = null;
		// An existing shake on the same cell is reused, so a second hit restarts its ticks instead
		// of adding a second effect.
		for (int i = 0; i < this.effectTotal[0]; ++i) {
			if (this.effectTable[i][4] == KIND_CELL && this.effectTable[i][0] == x && this.effectTable[i][1] == y) {
				effect = this.effectTable[i];
			}
		}
		if (effect == null) {
			effect = this.add(x, y, KIND_CELL);
		}
		if (effect != null) {
			effect[5] = (short)ticks;
		}
		// The tally and the pickup chance apply even when the pool was full and no shake could be
		// shown.
		if (destroyed) {
			++this.brokenCount[0];
			// A pickup drops only when this returns 0, so a larger difficulty gives a larger bound
			// and fewer drops.
			if (EnemyManager.randomInt(3 + this.difficulty[0]) == 0) {
				this.itemManager.spawnItem(x, y, 1 + EnemyManager.randomInt(8));
			}
		}
	}

	// The player moves inside a hiding cell.
	public void activate(int x, int y) {
		this.redrawTile(x, y, SHAKE_TICKS, false);
	}

	// An enemy has walked into a hiding cell and is trapped there.
	public void markCell(int x, int y) {
		this.redrawTile(x, y, SHAKE_TICKS, false);
	}

	// The item knocked out of the player flies off in dir over plain floor, then lands as a pickup.
	public void spawnEffect(int x, int y, int dir, int item) {
		final short[] effect = this.add(x, y, KIND_ITEM);
		if (effect != null) {
			effect[2] = (short)dir;
			effect[6] = (short)item;
			effect[7] = 1;
		}
	}

	public void updateEffect(int i) {
		final short[] effect = this.effectTable[i];
		switch (effect[4]) {
			case KIND_FLASH: {
				--effect[5];
				// The delay counts down below zero first; after that the frame advances every
				// second tick. With delay 0 the frames step at -2, -4, ..., -16, so the flash ends
				// after delay + 16 ticks.
				if (effect[5] < 0 && (effect[5] & 0x1) == 0 && ++effect[6] >= FLASH_FRAMES) {
					effect[4] = KIND_ENDED;
				}
				break;
			}
			case KIND_ALERT: {
				// The age reaches 31 on the 31st tick, so the alert shows for 31 ticks.
				if (++effect[3] > ALERT_TICKS) {
					effect[4] = KIND_ENDED;
				}
				break;
			}
			case KIND_CELL: {
				// With t ticks left, the effect ends on tick t + 1.
				if (effect[5] <= 0) {
					effect[4] = KIND_ENDED;
				}
				else {
					--effect[5];
				}
				break;
			}
			case KIND_ITEM: {
				int nx = effect[0];
				int ny = effect[1];
				switch (effect[2]) {
					// It moves 2 pixels a tick: 1 left, 2 right, 3 up, 4 down.
					case 1: nx -= 2; break;
					case 2: nx += 2; break;
					case 3: ny -= 2; break;
					case 4: ny += 2; break;
				}
				// The +8 and >> 4 take the 16-pixel cell under the item's middle. It moves only
				// onto tile 1. If it is blocked it stays put but still ages, so it lands where it
				// stopped.
				if (this.tiles[nx + 8 >> 4][ny + 8 >> 4] == 1) {
					effect[0] = (short)nx;
					effect[1] = (short)ny;
				}
				// After 16 ticks it has flown at most 32 pixels, two cells.
				if (++effect[3] >= FLIGHT_TICKS) {
					this.itemManager.spawnItem(effect[0] + 8 >> 4, effect[1] + 8 >> 4, effect[6]);
					effect[4] = KIND_ENDED;
				}
				break;
			}
		}
	}

	public void removeEffect(int i) {
		// Later effects shift down, so indices above i drop by one.
		for (int j = i; j < this.effectTotal[0] - 1; ++j) {
			for (int k = 0; k < 8; ++k) {
				this.effectTable[j][k] = this.effectTable[j + 1][k];
			}
		}
		--this.effectTotal[0];
	}
}
