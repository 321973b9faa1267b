import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// STUB: signatures only; to be filled.
public class Menu {
	public static int[] values = new int[22];
	public static char[][] valueTexts = new char[22][];
	public static boolean[] changed = new boolean[22];
	public static int[][] definitions = new int[22][];
	public static Image backdrop;
	public static Backdrop sprites;
	public static int focusIndex;
	public static int restoreIndex;
	public static int left;
	public static int top;
	public static int valueColumn;
	public static Fixed titleXFraction = Fixed.parse("0.100");

	public int id;
	public int[] limits;
	public boolean hasValue;
	public Menu header;
	public boolean showsHeader;
	public char[] title;
	public int width;
	public int height;

	public static Menu create(TextTable texts, int id, int[] definition, Menu parent) { return null; }
	public static void setMode(byte mode) { }
	public static void tick() { }
	public static void restore(Menu menu) { }
	public static void release() { }
	public static void reset() { }
	public static void paintBackground(Graphics g) { }
	public static void paintTitle(Graphics g, char[] text, int x, int y, int anchor) { }
	public Menu parent() { return null; }
	public boolean moveCursor(int upKeys, int downKeys, int keys) { return false; }
	public int selectedAction() { return -1; }
	public boolean isSetting() { return false; }
	public boolean layout(Graphics g) { return false; }
	public int paint(Graphics g, BitmapFont font, int x, int y, int anchor, boolean outlined) { return y; }
	public void setValueText(BitmapFont font, char[] text) { }
	public void select(int index) { }
}
