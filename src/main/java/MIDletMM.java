/*
 * Builds one Device on the first start and shows it; later starts resume it, pauses pause it, and
 * destroy only signals that the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDletMM extends MIDlet {
	public static MIDletMM instance;
	public static Device engine;

	public MIDletMM() {
		instance = this;
	}

	protected void startApp() {
		// The platform calls startApp again after each pause, so this check reuses the existing
		// Device.
		if (engine == null) {
			engine = new Device();
			Display.getDisplay(this).setCurrent(engine);
		} else {
			engine.resume();
		}
	}

	protected void pauseApp() {
		engine.pause();
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
