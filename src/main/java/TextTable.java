import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

// A table of texts from a pack: entry id -> chars. Also holds the shared text-building helpers.
public class TextTable {
	public static StringBuffer buffer = new StringBuffer();
	public static char[] separator = { ' ' };
	public static char[] amountSeparator = { ' ' };

	private char[][] entries;

	// Each caller asks for count entries, the number the pack stores.
	public static TextTable load(MIDlet midlet, String pack, int index, int count) {
		TextTable table = new TextTable();
		table.entries = new char[count][];
		DataInputStream in = Ticker.openItem(midlet, pack, Ticker.TEXT, index);
		try {
			// Skips the stored count.
			in.readUnsignedShort();
			for (int i = 0; i < count; i++) {
				table.entries[i] = in.readUTF().toCharArray();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}

	public char[] get(int id) {
		return entries[id];
	}

	public String getString(int id) {
		return new String(entries[id]);
	}

	public void set(int id, char[] text) {
		entries[id] = text;
	}

	public static void clearBuffer() {
		buffer.setLength(0);
	}

	public static void clear(StringBuffer text) {
		text.setLength(0);
	}

	// String or StringBuffer -> its chars.
	public static char[] fromBuffer(Object text) {
		if (text instanceof StringBuffer) {
			StringBuffer b = (StringBuffer) text;
			char[] chars = new char[b.length()];
			b.getChars(0, chars.length, chars, 0);
			return chars;
		}
		return text.toString().toCharArray();
	}

	public static char[] numberText(int value) {
		return String.valueOf(value).toCharArray();
	}

	public static void append(StringBuffer text, char[] chars) {
		if (chars != null) {
			text.append(chars);
		}
	}

	// A char[] is appended as its chars, anything else as String.valueOf.
	public static void join(StringBuffer text, Object value) {
		if (value instanceof char[]) {
			text.append((char[]) value);
		} else {
			text.append(String.valueOf(value));
		}
	}

	public static char[] join(char[] first, char[] second) {
		char[] chars = new char[first.length + second.length];
		System.arraycopy(first, 0, chars, 0, first.length);
		System.arraycopy(second, 0, chars, first.length, second.length);
		return chars;
	}
}
