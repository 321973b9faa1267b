import static org.junit.Assert.assertTrue;

/**
 * Runs the game once per test JVM in MicroEmulator, headless, on the stand-in phone of stubs/, and
 * presses its keys the way a player does.
 */
public class Phone {
	static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -26;

	interface Condition {
		boolean holds();
	}

	private static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--device",
					"org/microemu/device/default/holdem-phone.xml", "--propertiesjad", "holdem.jad", "MIDletMM" });
			waitFor("the press-a-key screen", () -> GameController.currentState == 7, 30000);
		}
	}

	static void press(int keyCode) {
		Device.instance.keyPressed(keyCode);
		sleep(150);
		Device.instance.keyReleased(keyCode);
		sleep(250);
	}

	static void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	static void waitFor(String what, Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(50);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** From the title or any menu screen back to the main menu. */
	static void toMainMenu() {
		start();
		if (GameController.currentState == 7) {
			press(SELECT);
		}
		for (int i = 0; i < 10 && !atMainMenu(); i++) {
			// A confirmation is cancelled, other dialogs and lists confirmed, menus closed.
			boolean dialog = GameController.currentState == 11 || GameController.currentState == 12;
			press(dialog && GameController.dialogMode != 1 ? SELECT : SOFT_RIGHT);
		}
		waitFor("the main menu", Phone::atMainMenu, 5000);
	}

	static boolean atMainMenu() {
		Menu menu = GameController.currentMenu;
		return GameController.currentState == 4 && menu != null && menu.header == null;
	}

	/** Moves the current menu's cursor to the item of the given action and selects it. */
	static void pick(int action) {
		for (int i = 0; i < 12 && GameController.currentMenu.selectedAction() != action; i++) {
			press(DOWN);
		}
		assertTrue("no item " + action, GameController.currentMenu.selectedAction() == action);
		press(SELECT);
	}
}
