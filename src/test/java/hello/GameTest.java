package hello;

import org.junit.After;

// A test that runs the MIDlet: stage 1 of a new game with one enemy resting far off.
public abstract class GameTest {
	protected Phone phone;
	protected SpriteRenderer game;

	protected void start() throws Exception {
		phone = new Phone();
		game = phone.newGame();
		// The only enemy rests far off at (13, 11), so tests start undisturbed.
		phone.calm(game, 13, 11);
	}

	@After
	public void stop() {
		if (phone != null) {
			phone.close();
		}
	}
}
