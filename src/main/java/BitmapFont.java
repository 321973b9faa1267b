import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// STUB: signatures only; to be filled.
public class BitmapFont {
	public BitmapFont(MIDlet midlet, String pack, int imageIndex, int metricsIndex) { }
	public void setPalette(int index, int[][] colors) { }
	public void setStyle(int style) { }
	public void drawChars(Graphics g, char[] text, int x, int y, int anchor) { }
	public void drawString(Graphics g, String text, int x, int y, int anchor) { }
	public void drawText(Graphics g, char[] text, int x, int y) { }
	public int getCharLabel(char[] text, int offset, int length) { return 0; }
	public int[] measure(char[] text, int offset, int length) { return new int[3]; }
	public int textHeight(char[] text, int offset, int length) { return 0; }
	public int lineHeight() { return 0; }
	public void wrap(char[] text, int width) { }
}
