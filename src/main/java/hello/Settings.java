package hello;

import javax.microedition.media.Manager;

// The sound: the options screen sets volume (its level 0..10 times 25), and the game plays
// a short tone by id: 0 an enemy shoots, 1 a flying bomb bursts, 2 an enemy or the player dies.
public class Settings {

	public static int volume = 125;

	private static final int[] NOTES = { 84, 45, 57 };
	private static final int[] LENGTHS = { 60, 200, 300 };

	public static void playSound(int id) {
		if (volume <= 0) {
			return;
		}
		try {
			// playTone takes 0..100
			Manager.playTone(NOTES[id], LENGTHS[id], volume * 100 / 250);
		}
		catch (Exception ex) {
			// no audio device: the game goes on without sound
		}
	}
}
