package hello;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet headless in MicroEmulator, in this JVM, and presses keys on its canvas.
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * The default bindings are '5' for KEY1 and '9' for KEY2.
	 */
	public static final int KEY1 = '5', KEY2 = '9';
	/**
	 * Timings assume 40 ms a frame, 25 frames a second.
	 */
	private static final int FRAME_MILLIS = 40;

	public interface Check {
		boolean holds();
	}

	public final MIDlet midlet;
	public final DisplayAccess display;
	public MainCanvas canvas;

	public Phone() throws Exception {
		this("memory");
	}

	// rms "file" keeps the record stores under user.home (set by the build), as the window does.
	public Phone(String rms) throws Exception {
		// With the system class loader, the MIDlet's classes are the test's own, so tests can read
		// game fields directly.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "hello.MainMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The canvas is polled for up to 5 seconds. If it never shows, canvas stays null and later
		// calls fail.
		final long end = System.currentTimeMillis() + 5000;
		while (canvas == null && System.currentTimeMillis() < end) {
			canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
			Thread.sleep(10);
		}
	}

	public void close() {
		// This stops the game loop.
		canvas.running = false;
	}

	// Waits until the check holds between two frames, or fails.
	public void waitFor(String what, long millis, Check check) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		while (true) {
			// The check runs holding the canvas lock, as run does, so it never sees a frame half
			// done.
			synchronized (canvas) {
				if (check.holds()) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.sleep(5);
		}
	}

	public void frames(int n) throws Exception {
		// The extra 10 ms is a margin so the last frame has run.
		Thread.sleep((long) n * FRAME_MILLIS + 10);
	}

	// Runs code between two frames.
	public void run(Runnable code) {
		synchronized (canvas) {
			code.run();
		}
	}

	// A key pressed and released: a frame takes it before the release.
	public void press(int key) throws Exception {
		hold(key, 2);
	}

	public void hold(int key, int frames) throws Exception {
		display.keyPressed(key);
		frames(frames);
		display.keyReleased(key);
		// One frame after the release lets the game take it before the next key.
		frames(1);
	}

	public void toMenu() throws Exception {
		for (int i = 0; i < 3; ++i) {
			// Three presses of '0' skip the logos.
			press('0');
		}
		waitFor("the menu shows", 5000, () -> canvas.screen.splashTimer <= 150 && canvas.screen.logoStep == 0);
	}

	// Skips the logos, starts a new game and waits until the stage's intro scroll is over.
	public SpriteRenderer newGame() throws Exception {
		toMenu();
		press(SOFT_RIGHT);
		waitFor("a game runs", 5000, () -> canvas.game != null);
		final SpriteRenderer game = canvas.game;
		// scrolling is private, so it is read by reflection.
		waitFor("the intro scroll ends", 20000, () -> !((Boolean) field(game, "scrolling")).booleanValue());
		return game;
	}

	// Leaves one enemy, which stands at (col, row) resting: it sees nothing and attacks nothing.
	public void calm(final SpriteRenderer game, final int col, final int row) {
		run(() -> {
			game.enemyCount[0] = 1;
			final int[] enemy = game.enemyData[0];
			// Pixel position of the cell's middle: 13 gives 13 * 16 + 8 = 216.
			enemy[0] = col << 4 | 8;
			enemy[1] = row << 4 | 8;
			enemy[2] = col;
			enemy[3] = row;
			enemy[21] = 0;
			enemy[22] = 2;
			// A rest of 1 << 30 ticks does not run out within any test.
			enemy[23] = 1 << 30;
		});
	}

	// Puts the player on the middle of a cell.
	public void place(final SpriteRenderer game, final int col, final int row) {
		run(() -> {
			game.player.playerX = col << 4 | 8;
			game.player.playerY = row << 4 | 8;
		});
	}

	// A private field of the game's, read for a check.
	public static Object field(Object owner, String name) {
		try {
			final java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (Exception ex) {
			// Any reflection failure fails the test.
			throw new AssertionError(ex);
		}
	}
}
