import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// STUB: signatures only; to be filled.
public class Backdrop {
	public Image image;
	public int height;

	public void loadFrames(MIDlet midlet, String pack, int index) { }
	public void loadImage(MIDlet midlet, String pack, int index) { }
	public void load(MIDlet midlet, String pack, int index) { }
	public short[] frame(int index) { return null; }
	public int frameWidth(int index) { return 0; }
	public int frameFor(int animation, int step) { return 0; }
	public void draw(Graphics g, int frame, int x, int y, int anchor) { }
	public static void draw(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) { }
}
