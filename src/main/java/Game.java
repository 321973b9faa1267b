import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs a game for GameController: sets the table up from the settings, runs GameScreen each frame,
 * shows its messages, results, hints and the player's action and amount menus, and saves, restores
 * and discards the game of each mode.
 */
public class Game {
	public static Backdrop softkeys;
	public static Backdrop tableSprites;
	public static byte resumeState;
	/** 1 while a game is running. */
	public static int type;
	/** True while one of the player's menus is open; GameScreen then leaves the keys alone. */
	public static boolean visible;
	/** True while a message is shown. */
	public static boolean active;
	public static Image bubbleImage;
	public static int hudLayout = 1;

	private static Menu menu;
	private static char[] messageTitle;
	private static char[] messageText;
	private static long messageUntil;
	private static char[][] hints;
	private static long gameOverUntil;

	/** Sets the table up from the settings; a saved game of the mode is restored instead. */
	public static void setup(int games) {
		GameScreen.tableImage = Ticker.loadImage("R0.PAK", 10 + GameScreen.tableStyle, MIDletMM.instance);
		GameScreen.backdrop = new Backdrop();
		GameScreen.backdrop.loadImage(MIDletMM.instance, "R0.PAK", 15);
		GameScreen.backdrop.loadFrames(MIDletMM.instance, "R0.PAK", 16);
		bubbleImage = Ticker.loadImage("R0.PAK", 17, MIDletMM.instance);
		byte[] characters = new byte[9];
		for (int i = 0; i < characters.length; i++) {
			characters[i] = -1;
		}
		GameScreen.initializePlayerCardsDeal(false, characters);
	}

	public static void begin() {
		reset();
		type = 1;
		GameScreen.inMatch = true;
		GameController.selectStage(hudLayout);
		GameScreen.newHand(false, false);
	}

	public static void startSeries() {
		setup(1);
		begin();
	}

	/** Returns to the game left for the options menu, as it was. */
	public static void continueMatch() {
		type = 1;
		hudLayout = menu != null ? 2 : 1;
	}

	/** One frame of play: 0 when the game is over, 2 to open the options menu, 1 otherwise. */
	public static int update() {
		if (GameScreen.state == 2) {
			if (gameOverUntil == 0L) {
				show(GameController.strings.get(GameScreen.players[0].seated ? 5 : 6), null, 3000L);
				gameOverUntil = System.currentTimeMillis() + 3000L;
			}
			if (System.currentTimeMillis() > gameOverUntil) {
				return 0;
			}
		} else if (Device.pressed(262144)) {
			save();
			return 2;
		} else if (menu != null) {
			updateMenu();
		}
		GameScreen.update();
		if (active && messageUntil >= 0L && System.currentTimeMillis() > messageUntil) {
			active = false;
		}
		return 1;
	}

	private static void updateMenu() {
		int keys = Device.pollKeys();
		if ((keys & 0x3104) != 0 && menu.moveCursor(4100, 8448, keys)) {
			Device.clearKeys();
		}
		if (menu == GameScreen.menu && (keys & 0xcc50) != 0) {
			menu.setValueText(GameController.largeFont, GameScreen.betLabel(keys));
		}
		if (Device.pressed(196640)) {
			if (menu == GameScreen.menu) {
				// The amount is confirmed: GameScreen plays the bet or raise with betAmount.
				GameScreen.menu = null;
				GameScreen.hasBonus = true;
				hints = null;
			} else {
				GameScreen.pendingChoice = menu.selectedAction();
			}
			menu = null;
			visible = false;
			hudLayout = 1;
			GameController.selectStage(hudLayout);
		}
	}

	public static void paint(Graphics g, int width, int height) {
		GameScreen.paint(g);
		GameScreen.drawCardNames(g);
		BitmapFont font = GameController.font;
		char[] info = GameScreen.infoText();
		if (info != null && menu == null) {
			font.drawChars(g, info, 2, 2, 20);
		}
		int y = 2;
		if (active) {
			y = paintBox(g, messageTitle, messageText, y);
		}
		if (hints != null && GameScreen.hintsEnabled) {
			for (int i = 0; i < hints.length; i++) {
				y = paintBox(g, hints[i], null, y);
			}
		}
		if (menu != null && menu.layout(g)) {
			menu.paint(g, GameController.largeFont, Menu.left, 2, 4, true);
		}
		GameController.paintStageHud(g);
	}

	// A dark box across the screen holding a title line and an optional text; returns the y below it.
	private static int paintBox(Graphics g, char[] title, char[] text, int y) {
		BitmapFont font = GameController.font;
		int lines = text != null ? 2 : 1;
		int h = font.lineHeight() * lines + 4;
		g.setColor(0x202020);
		g.fillRect(2, y, GameController.screenWidth - 4, h);
		g.setColor(0xFFFFFF);
		g.drawRect(2, y, GameController.screenWidth - 5, h - 1);
		font.setStyle(1);
		if (title != null) {
			font.drawChars(g, title, GameController.centerX, y + 2, 17);
		}
		if (text != null) {
			font.drawChars(g, text, GameController.centerX, y + 2 + font.lineHeight(), 17);
		}
		font.setStyle(0);
		return y + h + 2;
	}

	/** Ends the game: its save is discarded, as it is over. */
	public static void finish() {
		discardSave(true);
		reset();
		type = 0;
		GameScreen.inMatch = false;
	}

	/** Drops messages, hints and menus. */
	public static void reset() {
		clearMessages();
		menu = null;
		GameScreen.menu = null;
		visible = false;
		gameOverUntil = 0L;
	}

	public static String saveName(int slot, boolean unused) {
		return "GAME" + slot;
	}

	public static boolean hasSave(int mode, boolean unused) {
		return Ticker.loadRecord(saveName(mode, unused), 1) != null;
	}

	public static void discardSave(boolean unused) {
		Ticker.delete(saveName(GameScreen.mode, unused));
	}

	private static void save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GameScreen.saveGame(new DataOutputStream(bytes));
		Ticker.saveRecord(saveName(GameScreen.mode, false), 1, bytes.toByteArray());
	}

	/** Restores the saved game of the current mode, if there is one. */
	public static boolean restoreGame() {
		byte[] data = Ticker.loadRecord(saveName(GameScreen.mode, false), 1);
		return data != null && GameScreen.loadGame(new DataInputStream(new ByteArrayInputStream(data)));
	}

	/** Shows a message for millis ms; a negative time keeps it until the next message or close. */
	public static void show(char[] title, char[] text, long millis) {
		messageTitle = title;
		messageText = text;
		messageUntil = millis < 0L ? -1L : System.currentTimeMillis() + millis;
		active = true;
	}

	/** Shows hint lines, when hints are on, until the amount is confirmed. */
	public static void show(char[][] lines, char[] unused, long millis) {
		hints = lines;
	}

	/** Shows one of the game's own messages: 0 is the player's fold. */
	public static void show(int kind, int millis) {
		show(GameController.strings.get(7 + kind), null, millis);
	}

	/** Kinds 0 to 2 announce a pot won by the named seat; 3 the player winning the game. */
	public static void showResult(int kind, char[] name, char[] amount) {
		if (kind == 3) {
			show(GameController.strings.get(2), name, 4000L);
		} else {
			show(name, amount, 2400L);
		}
	}

	/** Opens the amount menu showing label. */
	public static Menu showMenu(char[] label, int kind) {
		openMenu(Menu.create(GameController.strings, kind, new int[] { 0, 0, 0, 0, 8 }, null));
		menu.setValueText(GameController.largeFont, label);
		return menu;
	}

	/** Opens the action menu; an option that is null is left out. */
	public static Menu showMenu(char[][] options, int kind) {
		return openMenu(Menu.createList(options));
	}

	private static Menu openMenu(Menu opened) {
		menu = opened;
		visible = true;
		hudLayout = 2;
		GameController.selectStage(hudLayout);
		return menu;
	}

	public static void clearMessages() {
		active = false;
		hints = null;
	}

	public static void close() {
		active = false;
	}

	/** Paints at once, so a result shows before the payout waits. */
	public static void flush() {
		GameController.repaint();
	}
}
