import javax.microedition.midlet.MIDlet;

// STUB: signatures only; to be filled.
public class TextTable {
	public static StringBuffer buffer = new StringBuffer();
	public static char[] separator = { ' ' };
	public static char[] amountSeparator = { ' ' };

	public static TextTable load(MIDlet midlet, String pack, int index, int count) { return null; }
	public char[] get(int id) { return null; }
	public String getString(int id) { return null; }
	public void set(int id, char[] text) { }
	public static void clearBuffer() { }
	public static void clear(StringBuffer text) { }
	public static char[] fromBuffer(Object text) { return null; }
	public static char[] numberText(int value) { return null; }
	public static void append(StringBuffer text, char[] chars) { }
	public static void join(StringBuffer text, Object value) { }
	public static char[] join(char[] first, char[] second) { return null; }
}
