package hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The 176x208 screen: runs a frame every FRAME_MILLIS and reads the keys. The front end is
// GameScreen (its handleInput gets each key pressed); a game is a SpriteRenderer.
public class MainCanvas extends Canvas implements Runnable {

	private static final int FRAME_MILLIS = 40;
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;
	// a cleared stage: its banner shows until TALLY_START, then the tally until TALLY_END
	private static final int TALLY_START = 150;
	private static final int TALLY_END = 260;

	private final MainMIDlet midlet;
	final GameScreen screen = new GameScreen();
	SpriteRenderer game = null;
	volatile boolean running = true;

	private final int[] keys = new int[8];
	private int keyCount = 0;
	private boolean left;
	private boolean right;
	private boolean up;
	private boolean down;
	private boolean key1Pressed;
	private boolean key2Pressed;

	MainCanvas(MainMIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		// the table is read once at the start, which also makes the store's records
		HighScores.read(this.screen.names, this.screen.highScores);
	}

	public void run() {
		while (this.running) {
			final long start = System.currentTimeMillis();
			this.repaint();
			this.serviceRepaints();
			final long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			}
			catch (InterruptedException ex) {
			}
		}
	}

	// The digits 2/4/6/8 and the arrows are the directions; the phone's select key is FIRE.
	private int direction(int keyCode) {
		switch (keyCode) {
			case KEY_NUM2: return UP;
			case KEY_NUM4: return LEFT;
			case KEY_NUM6: return RIGHT;
			case KEY_NUM8: return DOWN;
		}
		if (keyCode >= 0) {
			return 0;
		}
		try {
			return this.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ex) {
			return 0;
		}
	}

	private void hold(int keyCode, boolean held) {
		switch (this.direction(keyCode)) {
			case LEFT: this.left = held; break;
			case RIGHT: this.right = held; break;
			case UP: this.up = held; break;
			case DOWN: this.down = held; break;
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		this.hold(keyCode, true);
		if (keyCode == this.screen.key1) {
			this.key1Pressed = true;
		}
		if (keyCode == this.screen.key2) {
			this.key2Pressed = true;
		}
		if (this.keyCount < this.keys.length) {
			this.keys[this.keyCount++] = keyCode;
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		this.hold(keyCode, false);
	}

	protected synchronized void paint(Graphics g) {
		if (this.game == null) {
			this.menuFrame(g);
		}
		else {
			this.gameFrame(g);
		}
		this.keyCount = 0;
		this.key1Pressed = false;
		this.key2Pressed = false;
	}

	private void menuFrame(Graphics g) {
		for (int i = 0; i < this.keyCount && this.game == null; ++i) {
			final int key = this.keys[i];
			final int dir = this.direction(key);
			switch (this.screen.handleInput(key, dir == LEFT, dir == UP, dir == RIGHT, dir == DOWN, dir == FIRE, key == SOFT_RIGHT, key == SOFT_LEFT)) {
				case 1:
					this.game = new SpriteRenderer(0);
					break;
				case 2:
					this.game = new SpriteRenderer(9);
					break;
				case 6:
					this.midlet.exit();
					return;
			}
		}
		if (this.game == null) {
			this.screen.render(g);
		}
	}

	private void gameFrame(Graphics g) {
		if (this.game.idleTicks < TALLY_START) {
			this.game.update(this.left, this.right, this.up, this.down, this.key1Pressed, this.key2Pressed);
			this.game.updateLogic();
			this.game.checkPickups();
			if (this.game.render(g, 0)) {
				this.end();
			}
			return;
		}
		GameScreen.drawScrollBackground(g, true);
		this.game.drawScore(g);
		if (this.game.idleTicks >= TALLY_END) {
			if (this.game.loadLevel()) {
				this.end();
			}
			else if (this.game.stageLoader.levelType >= 10) {
				this.screen.level2Unlocked = true;
			}
		}
	}

	// Game over, or the game is complete: the high-score entry, then the menu.
	private void end() {
		this.screen.score = this.game.totalScore + this.game.stageScore;
		this.screen.screenState = 7;
		this.game = null;
	}
}
