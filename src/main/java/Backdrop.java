import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// A sprite sheet: frames on an image, and for an animation set the sequences of frames.
public class Backdrop {
	public Image image;
	// The tallest frame.
	public int height;
	// Per frame: x, y, w, h, offsetX, offsetY.
	private short[][] frames;
	// Per sequence: the frame of each step, and how many updates each step lasts.
	byte[][] sequences;
	byte[] ticks;

	public void loadFrames(MIDlet midlet, String pack, int index) {
		read(Ticker.openItem(midlet, pack, Ticker.FRAMES, index), false);
	}

	public void loadImage(MIDlet midlet, String pack, int index) {
		image = Ticker.loadImage(pack, index, midlet);
	}

	public void load(MIDlet midlet, String pack, int index) {
		read(Ticker.openItem(midlet, pack, Ticker.ANIMATION, index), true);
	}

	private void read(DataInputStream in, boolean animated) {
		try {
			frames = new short[in.readUnsignedShort()][6];
			for (int i = 0; i < frames.length; i++) {
				for (int j = 0; j < 6; j++) {
					frames[i][j] = in.readShort();
				}
				if (frames[i][3] > height) {
					height = frames[i][3];
				}
			}
			if (animated) {
				int count = in.readUnsignedByte();
				sequences = new byte[count][];
				ticks = new byte[count];
				for (int i = 0; i < count; i++) {
					ticks[i] = in.readByte();
					sequences[i] = new byte[in.readUnsignedByte()];
					in.readFully(sequences[i]);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public short[] frame(int index) {
		return frames[index];
	}

	public int frameWidth(int index) {
		return frames[index][2];
	}

	public int frameFor(int animation, int step) {
		return sequences[animation][step];
	}

	public void draw(Graphics g, int frame, int x, int y, int anchor) {
		short[] f = frames[frame];
		draw(g, image, x + f[4], y + f[5], f[0], f[1], f[2], f[3], anchor, 0);
	}

	public static void draw(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
		g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}
}
