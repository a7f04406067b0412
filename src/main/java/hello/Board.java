package hello;

// The bombs on the ground and the fire on cells.
// A bomb in bombs: column, row, type (1 runs out, 2 remote: waits for KEY2), timer,
// power, drops in (1: it sinks into the ground), fire bomb (1: the item-8 look, flames go through).
// A fire in fires: column, row, kind (1 a flame), delay, frame, frame tick, age.
public class Board {

	private static final int MAX_BOMBS = 20;
	private static final int MAX_FIRES = 200;

	byte[][] boardOverlay;
	byte[][] boardType;
	byte[][] boardFlags;
	byte[][] boardBomb;
	byte[][] boardObject;
	byte[][] boardFire;
	byte[][] boardFireDir;
	int[][] bombs;
	int[] bombCount;
	byte[][] fires;
	int[] fireCount;
	EffectPool effectPool;
	GridLogic grid;
	Player player;

	// Lays a bomb on a cell that holds none; the cell then blocks walking, flames and flying bombs.
	public void layBomb(int x, int y, int type, int fuse, int power, boolean drop, boolean fire) {
		// The lay is refused when 20 bombs are down or the cell already holds one, so a bomb is
		// never replaced or stacked.
		if (this.bombCount[0] >= MAX_BOMBS || this.findBomb(x, y) >= 0) {
			return;
		}
		final int[] bomb = this.bombs[this.bombCount[0]];
		bomb[0] = x;
		bomb[1] = y;
		bomb[2] = type;
		bomb[3] = fuse;
		bomb[4] = power;
		bomb[5] = drop ? 1 : 0;
		bomb[6] = fire ? 1 : 0;
		// In boardBomb, 0 marks a cell holding a bomb and -1 a free one, as takeBomb sets it.
		this.boardBomb[x][y] = 0;
		++this.bombCount[0];
	}

	public int findBomb(int x, int y) {
		for (int i = 0; i < this.bombCount[0]; ++i) {
			if (this.bombs[i][0] == x && this.bombs[i][1] == y) {
				return i;
			}
		}
		return -1;
	}

	// Takes bomb i off the board without a blast.
	public void takeBomb(int i) {
		this.boardBomb[this.bombs[i][0]][this.bombs[i][1]] = -1;
		// Later bombs shift down one row so bombs stays packed in 0 to count-1. Every index above
		// i drops by one, so a loop that removes bomb i must not step past the next one.
		for (int j = i; j < this.bombCount[0] - 1; ++j) {
			for (int k = 0; k < 7; ++k) {
				this.bombs[j][k] = this.bombs[j + 1][k];
			}
		}
		--this.bombCount[0];
	}

	// Bomb i bursts: fire on its cell, then flames run out 4 ways as far as its power.
	public void burstBomb(int i) {
		final int x = this.bombs[i][0];
		final int y = this.bombs[i][1];
		final int power = this.bombs[i][4];
		final int fire = this.bombs[i][6];
		// Cell, power and fire flag are read first because takeBomb overwrites row i with the next
		// bomb.
		this.takeBomb(i);
		this.setFire(x, y, (byte)1, (byte)0, (byte)1);
		this.grid.spread(x, y, -1, 0, power, fire);
		this.grid.spread(x, y, 1, 0, power, fire);
		this.grid.spread(x, y, 0, -1, power, fire);
		this.grid.spread(x, y, 0, 1, power, fire);
	}

	// Puts fire on a cell after delay ticks; dir is where it pushes a burnt player.
	// A cell that burns already starts over.
	public void setFire(int x, int y, byte kind, byte delay, byte dir) {
		int i = 0;
		// A fire already on this cell is reused, so a cell never holds two entries.
		while (i < this.fireCount[0] && (this.fires[i][0] != x || this.fires[i][1] != y)) {
			++i;
		}
		// i reaches MAX_FIRES only when all 200 slots are taken and none is on this cell; the new
		// fire is then dropped.
		if (i >= MAX_FIRES) {
			return;
		}
		if (i == this.fireCount[0]) {
			++this.fireCount[0];
		}
		this.fires[i][0] = (byte)x;
		this.fires[i][1] = (byte)y;
		this.fires[i][2] = kind;
		this.fires[i][3] = delay;
		// A restarted fire also starts its frame, tick and age again from 0.
		this.fires[i][4] = 0;
		this.fires[i][5] = 0;
		this.fires[i][6] = 0;
		this.boardFire[x][y] = kind;
		this.boardFireDir[x][y] = dir;
	}

	// Fire i has burnt out: its cell is free again.
	public void removeFire(int i) {
		this.boardFire[this.fires[i][0]][this.fires[i][1]] = -1;
		// As in takeBomb, later fires shift down, so indices above i drop by one.
		for (int j = i; j < this.fireCount[0] - 1; ++j) {
			for (int k = 0; k < 7; ++k) {
				this.fires[j][k] = this.fires[j + 1][k];
			}
		}
		--this.fireCount[0];
	}

	// A flame stopped on (x, y): a breakable object that still stands there shakes for some ticks.
	public void showImpact(int x, int y, int ticks) {
		// Only object values 3 to 10 shake; any other object, or none, is left alone.
		if (this.boardObject[x][y] >= 3 && this.boardObject[x][y] <= 10) {
			this.effectPool.redrawTile(x, y, ticks, false);
		}
	}

	// A type-1 enemy has walked up to the bomb on (x, y): it takes the bomb away unburst.
	public void placeAt(int x, int y) {
		final int i = this.findBomb(x, y);
		// With no bomb on the cell, nothing happens.
		if (i >= 0) {
			this.takeBomb(i);
		}
	}
}
