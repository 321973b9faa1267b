import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// A font drawn from a strip of glyphs. Text may hold '\n' line breaks.
public class BitmapFont {
	// images[0] holds the glyphs' own colours, images[s] the copy recoloured by palette s.
	private Image[] images = new Image[1];
	private Image current;
	private int first;
	private short[] glyphX;
	private byte[] glyphWidth;
	private int height;
	private int lineHeight;

	public BitmapFont(MIDlet midlet, String pack, int imageIndex, int metricsIndex) {
		current = images[0] = Ticker.loadImage(pack, imageIndex, midlet);
		DataInputStream in = Ticker.openItem(midlet, pack, Ticker.FONT, metricsIndex);
		try {
			first = in.readUnsignedByte();
			int count = in.readUnsignedByte();
			height = in.readUnsignedByte();
			lineHeight = in.readUnsignedByte();
			glyphX = new short[count];
			glyphWidth = new byte[count];
			for (int i = 0; i < count; i++) {
				glyphX[i] = in.readShort();
				glyphWidth[i] = in.readByte();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Builds a copy of the glyphs with each {fromARGB, toARGB} pair of colors replaced.
	public void setPalette(int index, int[][] colors) {
		Image base = images[0];
		int w = base.getWidth();
		int h = base.getHeight();
		int[] rgb = new int[w * h];
		base.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			for (int j = 0; j < colors.length; j++) {
				if (rgb[i] == colors[j][0]) {
					rgb[i] = colors[j][1];
					break;
				}
			}
		}
		if (index >= images.length) {
			Image[] grown = new Image[index + 1];
			System.arraycopy(images, 0, grown, 0, images.length);
			images = grown;
		}
		images[index] = Image.createRGBImage(rgb, w, h, true);
	}

	// Style 0 or one without a palette draws the glyphs' own colours.
	public void setStyle(int style) {
		current = style < images.length && images[style] != null ? images[style] : images[0];
	}

	// Anchor bits as in MIDP: HCENTER or RIGHT align each line, BOTTOM the block.
	public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= textHeight(text, 0, text.length);
		}
		int start = 0;
		for (int i = 0; i <= text.length; i++) {
			if (i == text.length || text[i] == '\n') {
				int lx = x;
				if ((anchor & Graphics.HCENTER) != 0) {
					lx -= width(text, start, i) >> 1;
				} else if ((anchor & Graphics.RIGHT) != 0) {
					lx -= width(text, start, i);
				}
				for (int j = start; j < i; j++) {
					int c = glyph(text[j]);
					g.drawRegion(current, glyphX[c], 0, glyphWidth[c], height, 0, lx, y, Graphics.TOP | Graphics.LEFT);
					lx += glyphWidth[c];
				}
				y += lineHeight;
				start = i + 1;
			}
		}
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		drawChars(g, text.toCharArray(), x, y, anchor);
	}

	public void drawText(Graphics g, char[] text, int x, int y) {
		drawChars(g, text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Width of the widest line.
	public int charsWidth(char[] text, int offset, int length) {
		return measure(text, offset, length)[0];
	}

	// {width of the widest line, lines, height}
	public int[] measure(char[] text, int offset, int length) {
		int widest = 0;
		int lines = 1;
		int start = offset;
		int end = offset + length;
		for (int i = offset; i <= end; i++) {
			if (i == end || text[i] == '\n') {
				int w = width(text, start, i);
				if (w > widest) {
					widest = w;
				}
				if (i < end) {
					lines++;
				}
				start = i + 1;
			}
		}
		return new int[] { widest, lines, lines * lineHeight };
	}

	public int textHeight(char[] text, int offset, int length) {
		return measure(text, offset, length)[2];
	}

	public int lineHeight() {
		return lineHeight;
	}

	// Turns spaces into line breaks so that no line is wider than width, where possible.
	public void wrap(char[] text, int width) {
		int start = 0;
		int space = -1;
		int w = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == '\n') {
				start = i + 1;
				space = -1;
				w = 0;
				continue;
			}
			if (text[i] == ' ') {
				space = i;
			}
			w += glyphWidth[glyph(text[i])];
			if (w > width && space > start) {
				text[space] = '\n';
				start = space + 1;
				space = -1;
				w = width(text, start, i + 1);
			}
		}
	}

	private int width(char[] text, int start, int end) {
		int w = 0;
		for (int i = start; i < end; i++) {
			w += glyphWidth[glyph(text[i])];
		}
		return w;
	}

	// Glyph index of a char; chars outside the strip draw as the first glyph (space).
	private int glyph(char c) {
		c -= first;
		return c < glyphWidth.length ? c : 0;
	}
}
