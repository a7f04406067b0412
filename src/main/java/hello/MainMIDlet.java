package hello;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the game canvas full screen and runs its frames until the menu's exit.
public class MainMIDlet extends MIDlet {

	private MainCanvas canvas = null;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			new Thread(this.canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.running = false;
		}
	}

	void exit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
