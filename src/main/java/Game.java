import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// STUB: signatures only; to be filled.
public class Game {
	public static Backdrop softkeys;
	public static Backdrop tableSprites;
	public static byte resumeState;
	public static int type;
	public static boolean visible;
	public static boolean active;
	public static Image bubbleImage;
	public static int hudLayout;

	public static void setup(int count) { }
	public static void begin() { }
	public static void startSeries() { }
	public static void continueMatch() { }
	public static int update() { return 1; }
	public static void paint(Graphics g, int width, int height) { }
	public static void finish() { }
	public static void reset() { }
	public static boolean hasSave(int mode, boolean flag) { return false; }
	public static String saveName(int slot, boolean flag) { return "GAME" + slot; }
	public static void discardSave(boolean flag) { }
	public static void show(char[] title, char[] text, long millis) { }
	public static void show(char[][] lines, char[] text, long millis) { }
	public static void show(int kind, int millis) { }
	public static void showResult(int kind, char[] name, char[] amount) { }
	public static Menu showMenu(char[] label, int count) { return null; }
	public static Menu showMenu(char[][] options, int selected) { return null; }
	public static void clearMessages() { }
	public static void close() { }
	public static void flush() { }
	public static boolean restoreGame() { return false; }
}
