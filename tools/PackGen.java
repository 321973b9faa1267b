/*
 * PackGen: writes the resource packs src/main/resources/R0.PAK, R2.PAK, R5.PAK, R6.PAK and R7.PAK.
 *
 * Regenerate (from /work/main, Java 17, headless AWT is enough):
 *     java tools/PackGen.java
 * The art is placeholder: flat rectangles with a 1 px darker border, plus glyph strips drawn
 * with the Dialog system font and readable labels on cards and softkeys.
 *
 * Text tables come from tools/packs/<PACK>-text<index>.txt: line i is entry i, a literal \n in
 * a line is a line break inside the entry. A missing file gives an empty table (warning).
 *
 * Pack format (big-endian, as java.io.DataOutputStream writes it): a run of items, each
 *     u8 kind, u8 index, s32 length, then length bytes of data
 * Indices of different kinds may be equal. Kinds and their data:
 *     0 image      PNG file bytes
 *     1 text       u16 count, then count strings (writeUTF)
 *     2 frames     u16 count, then per frame s16 x, y, w, h, offsetX, offsetY
 *     3 animation  frames as kind 2, then u8 sequences, per sequence: u8 updates per step,
 *                  u8 steps, steps x u8 frame
 *     4 font       u8 first char, u8 glyphs, u8 glyph height, u8 line height,
 *                  then per glyph s16 x on the strip image, u8 width (advance)
 * Ticker.openItem (src/main/java/Ticker.java) reads it.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class PackGen {
	static final int IMAGE = 0, TEXT = 1, FRAMES = 2, ANIMATION = 3, FONT = 4;
	static final String SPECS = "tools/packs/", OUT = "src/main/resources/";
	static final Font SMALL = new Font("Dialog", Font.PLAIN, 8), LARGE = new Font("Dialog", Font.PLAIN, 10);

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Files.createDirectories(Paths.get(OUT));
		r0();
		r2r7();
		r5();
		r6();
	}

	// ---- R0: title art, fonts, table images, backdrop sheet
	static void r0() throws IOException {
		Pack p = new Pack();
		p.image(0, rect(132, 176, 0x204060));
		p.image(1, rect(132, 176, 0x305070));
		p.image(2, rect(100, 40, 0xC09020));
		p.image(3, rect(132, 176, 0x203040));
		p.image(4, rect(40, 48, 0xD0A070));
		p.image(5, rect(40, 48, 0xA07050));
		font(p, 6, 7, SMALL, 9);
		font(p, 8, 9, LARGE, 10);
		int[] tables = { 0x207030, 0x204090, 0x902020, 0, 0x805020 };
		for (int i = 0; i < 5; i++) {
			if (i != 3) {
				p.image(10 + i, rect(127, 60, tables[i]));
			}
		}
		BufferedImage sheet = new BufferedImage(230, 152, BufferedImage.TYPE_INT_ARGB);
		Frames f = new Frames();
		f.add(paint(sheet, 0, 0, 200, 92, 0x605048), 0, 0);
		f.add(paint(sheet, 0, 92, 200, 40, 0x403028), 0, 0);
		f.add(paint(sheet, 0, 132, 230, 20, 0x302018), 0, 0);
		p.image(15, sheet);
		p.item(FRAMES, 16, f.bytes());
		p.image(17, rect(14, 10, 0xD0A070));
		p.write("R0.PAK");
	}

	// Glyph strip for ASCII 32..126, white on transparent, cropped to the rows any glyph uses.
	static void font(Pack p, int imageIndex, int metricsIndex, Font font, int lineHeight) throws IOException {
		FontMetrics fm = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), font).getFontMetrics();
		int width = 0;
		for (char c = 32; c < 127; c++) {
			width += fm.charWidth(c);
		}
		int rows = fm.getAscent() + fm.getDescent();
		BufferedImage strip = new BufferedImage(width, rows, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(strip, font);
		g.setColor(Color.WHITE);
		ByteArrayOutputStream metrics = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(metrics);
		int x = 0;
		for (char c = 32; c < 127; c++) {
			g.setClip(x, 0, fm.charWidth(c), rows);
			g.drawString(String.valueOf(c), x, fm.getAscent());
			x += fm.charWidth(c);
		}
		int top = rows, bottom = 0;
		for (int y = 0; y < rows; y++) {
			for (x = 0; x < width; x++) {
				if (strip.getRGB(x, y) != 0) {
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		m.writeByte(32);
		m.writeByte(95);
		m.writeByte(bottom - top + 1);
		m.writeByte(lineHeight);
		x = 0;
		for (char c = 32; c < 127; c++) {
			m.writeShort(x);
			m.writeByte(fm.charWidth(c));
			x += fm.charWidth(c);
		}
		p.image(imageIndex, strip.getSubimage(0, top, width, bottom - top + 1));
		p.item(FONT, metricsIndex, metrics.toByteArray());
	}

	// ---- R7 image 0: the sheet shared by R2 frames 4 (cards), R7 frames 1 (softkeys) and
	// R2 frames 5 (table sprites); plus R2 menu sprites, names and the character animation sets.
	static void r2r7() throws IOException {
		Shelf s = new Shelf(224);
		Frames cards = new Frames(), keys = new Frames(), table = new Frames();
		for (int large = 0; large < 2; large++) {
			int w = large == 0 ? 13 : 17, h = large == 0 ? 18 : 24;
			Font font = new Font("Dialog", Font.BOLD, large == 0 ? 9 : 11);
			for (int suit = 0; suit < 4; suit++) {
				for (int rank = 0; rank < 13; rank++) {
					int[] r = s.put(w, h);
					paint(s.image, r[0], r[1], w, h, 0xFFFFFF);
					Graphics2D g = graphics(s.image, font);
					g.setColor(new Color(suit == 1 || suit == 2 ? 0xC00000 : 0x000000));
					g.drawString("23456789TJQKA".substring(rank, rank + 1), r[0] + 2, r[1] + h / 2 - 1);
					g.drawString("CDHS".substring(suit, suit + 1), r[0] + 2, r[1] + h - 2);
					cards.add(r, w, h, 0, 0);
				}
			}
			cards.add(paint(s, w, h, 0x2040A0), 0, 0);
		}
		int[] blank = s.put(1, 1);
		String[] labels = new String[52];
		labels[0] = "MENU";
		labels[2] = "OK";
		labels[39] = "BACK";
		labels[40] = "SELECT";
		for (int i = 0; i < 52; i++) {
			if (labels[i] != null) {
				Graphics2D g = graphics(s.image, SMALL);
				int w = g.getFontMetrics().stringWidth(labels[i]) + 6;
				int[] r = paint(s, Math.max(w, 24), 11, 0x404040);
				g.setColor(Color.WHITE);
				g.drawString(labels[i], r[0] + (r[2] - w) / 2 + 3, r[1] + 9);
				keys.add(r, 0, 0);
			} else if (i == 51) {
				keys.add(paint(s, 5, 5, 0xE0C000), 0, 0);
			} else {
				keys.add(blank, 1, 1, 0, 0);
			}
		}
		int[][] flying = { { 13, 18 }, { 11, 15 }, { 9, 12 }, { 7, 9 } };
		for (int[] d : flying) {
			table.add(paint(s, d[0], d[1], 0x2040A0), 0, 0);
		}
		for (int i = 4; i < 17; i++) {
			table.add(blank, 1, 1, 0, 0);
		}
		table.add(paint(s, 8, 4, 0xD02020), 0, 0);
		// Creature.paint draws the fold marker with anchor TOP|LEFT at the seat's centre x.
		table.add(paint(s, 9, 9, 0x808080), -4, 0);

		Pack r7 = new Pack();
		r7.image(0, s.image.getSubimage(0, 0, s.width, s.used()));
		r7.item(FRAMES, 1, keys.bytes());
		for (int i = 2; i <= 4; i++) {
			r7.text("R7", i, i == 2 ? 262 : i == 3 ? 250 : 54);
		}
		r7.write("R7.PAK");

		Pack r2 = new Pack();
		r2.text("R2", 2, 76);
		r2.text("R2", 3, 76);
		r2.item(FRAMES, 4, cards.bytes());
		r2.item(FRAMES, 5, table.bytes());
		// Menu sprites: selection bar, up, down, left and right arrows, three bullets.
		BufferedImage menu = new BufferedImage(120, 22, BufferedImage.TYPE_INT_ARGB);
		Frames mf = new Frames();
		mf.add(paint(menu, 0, 0, 120, 11, 0x3060C0), 0, 0);
		Graphics2D g = graphics(menu, SMALL);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { 0, 3, 7 }, new int[] { 15, 11, 15 }, 3);
		g.fillPolygon(new int[] { 7, 10, 14 }, new int[] { 11, 15, 11 }, 3);
		g.fillPolygon(new int[] { 18, 14, 18 }, new int[] { 11, 14, 18 }, 3);
		g.fillPolygon(new int[] { 18, 22, 18 }, new int[] { 11, 14, 18 }, 3);
		mf.add(new int[] { 0, 11, 7, 4 }, 0, 0);
		mf.add(new int[] { 7, 11, 7, 4 }, 0, 0);
		mf.add(new int[] { 14, 11, 4, 7 }, 0, 0);
		mf.add(new int[] { 18, 11, 4, 7 }, 0, 0);
		int[] bullets = { 0xFFFFFF, 0xE0C000, 0x808080 };
		for (int i = 0; i < 3; i++) {
			mf.add(paint(menu, 22 + 5 * i, 11, 5, 5, bullets[i]), 0, 0);
		}
		r2.image(6, menu);
		r2.item(FRAMES, 7, mf.bytes());
		for (int i = 0; i < 12; i++) {
			r2.item(ANIMATION, i, character());
		}
		r2.write("R2.PAK");
	}

	// ---- Characters. Every sheet (R5 images, R6 body set images) has the same 144x80 layout:
	// frames 0..4 bodies 36x40 (one per seat), frames 5..8 faces 16x14 (plain, blink, talk,
	// turned). Offsets centre a frame on x and put its top 8 px above y.
	static final int[] SHEETS = { 0x3050A0, 0xA03030, 0x30A050, 0x806020, 0x703090, 0x208080, 0x909030, 0x505050 };

	static BufferedImage sheet(int color) {
		BufferedImage im = new BufferedImage(144, 80, BufferedImage.TYPE_INT_ARGB);
		for (int b = 0; b < 5; b++) {
			paint(im, b % 4 * 36, b / 4 * 40, 36, 40, color);
		}
		int skin = blend(0xF0C090, color);
		int[] faces = { skin, darker(skin), blend(0xFFFFFF, skin), skin };
		for (int f = 0; f < 4; f++) {
			paint(im, 36 + f * 18, 40, 16, 14, faces[f]);
		}
		return im;
	}

	// Nine sequences of eight steps (Creature.playAnim plays 0..8; it looks at sequence 5 steps
	// 5..6 and sequence 7 steps after 5). Sequence 6 is the idle loop.
	static final int[][] SEQUENCES = {
		{ 5, 5, 7, 7, 5, 5, 7, 5 }, { 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 8, 8, 8, 5, 8, 8, 5 },
		{ 5, 7, 5, 7, 5, 7, 5, 7 }, { 5, 6, 5, 5, 6, 5, 5, 5 }, { 5, 5, 7, 7, 7, 6, 6, 5 },
		{ 5, 5, 5, 5, 5, 5, 6, 5 }, { 5, 8, 8, 6, 6, 6, 5, 5 }, { 5, 7, 7, 5, 7, 7, 5, 5 } };

	static byte[] character() throws IOException {
		Frames f = new Frames();
		for (int b = 0; b < 5; b++) {
			f.add(new int[] { b % 4 * 36, b / 4 * 40, 36, 40 }, -18, -8);
		}
		for (int i = 0; i < 4; i++) {
			f.add(new int[] { 36 + i * 18, 40, 16, 14 }, i == 3 ? -10 : -8, -6);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(f.bytes());
		bytes.write(SEQUENCES.length);
		for (int i = 0; i < SEQUENCES.length; i++) {
			bytes.write(i == 6 ? 4 : 2);
			bytes.write(SEQUENCES[i].length);
			for (int frame : SEQUENCES[i]) {
				bytes.write(frame);
			}
		}
		return bytes.toByteArray();
	}

	static void r5() throws IOException {
		Pack p = new Pack();
		for (int i = 0; i < 8; i++) {
			p.image(i, sheet(SHEETS[i]));
		}
		p.write("R5.PAK");
	}

	// Body sets 8..16: an animation set and its image under the same index.
	static void r6() throws IOException {
		Pack p = new Pack();
		for (int i = 8; i <= 16; i++) {
			p.item(ANIMATION, i, character());
			p.image(i, sheet(blend(SHEETS[i % 8], 0x202020 * (i / 8))));
		}
		p.write("R6.PAK");
	}

	// ---- helpers
	static class Pack {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		void item(int kind, int index, byte[] data) throws IOException {
			out.writeByte(kind);
			out.writeByte(index);
			out.writeInt(data.length);
			out.write(data);
		}

		void image(int index, BufferedImage image) throws IOException {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			item(IMAGE, index, png.toByteArray());
		}

		void text(String pack, int index, int count) throws IOException {
			Path file = Paths.get(SPECS + pack + "-text" + index + ".txt");
			List<String> lines = new ArrayList<>();
			if (Files.exists(file)) {
				lines = Files.readAllLines(file);
				if (count > 0 && lines.size() != count) {
					System.err.println("warning: " + file + " has " + lines.size() + " lines, the code loads " + count);
				}
			} else {
				System.err.println("warning: " + file + " missing, writing " + count + " empty entries");
				lines = Collections.nCopies(count, "");
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(text);
			out.writeShort(lines.size());
			for (String line : lines) {
				out.writeUTF(line.replace("\r", "").replace("\\n", "\n"));
			}
			item(TEXT, index, text.toByteArray());
		}

		void write(String name) throws IOException {
			Files.write(Paths.get(OUT + name), bytes.toByteArray());
			System.out.println(OUT + name + ": " + bytes.size() + " bytes");
		}
	}

	static class Frames {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int count;

		// r holds x, y, w, h.
		void add(int[] r, int offsetX, int offsetY) {
			add(r, r[2], r[3], offsetX, offsetY);
		}

		void add(int[] r, int w, int h, int offsetX, int offsetY) {
			try {
				for (int v : new int[] { r[0], r[1], w, h, offsetX, offsetY }) {
					out.writeShort(v);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			count++;
		}

		byte[] bytes() {
			byte[] b = bytes.toByteArray();
			byte[] all = new byte[b.length + 2];
			all[0] = (byte) (count >> 8);
			all[1] = (byte) count;
			System.arraycopy(b, 0, all, 2, b.length);
			return all;
		}
	}

	// Rows of rectangles placed left to right on a large image; used() is the height taken.
	static class Shelf {
		BufferedImage image;
		int width, x, y, rowHeight;

		Shelf(int width) {
			this.width = width;
			image = new BufferedImage(width, 512, BufferedImage.TYPE_INT_ARGB);
		}

		int[] put(int w, int h) {
			if (x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			int[] r = { x, y, w, h };
			x += w;
			rowHeight = Math.max(rowHeight, h);
			return r;
		}

		int used() {
			return y + rowHeight;
		}
	}

	static Graphics2D graphics(BufferedImage image, Font font) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setFont(font);
		return g;
	}

	static BufferedImage rect(int w, int h, int color) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		paint(image, 0, 0, w, h, color);
		return image;
	}

	static int[] paint(Shelf s, int w, int h, int color) {
		int[] r = s.put(w, h);
		return paint(s.image, r[0], r[1], w, h, color);
	}

	// A flat rectangle with a 1 px darker border; returns x, y, w, h.
	static int[] paint(BufferedImage image, int x, int y, int w, int h, int color) {
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(darker(color)));
		g.fillRect(x, y, w, h);
		g.setColor(new Color(color));
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		return new int[] { x, y, w, h };
	}

	static int darker(int color) {
		return new Color(color).darker().getRGB() & 0xFFFFFF;
	}

	// Three quarters of a, one quarter of b.
	static int blend(int a, int b) {
		int c = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			c |= ((a >> shift & 255) * 3 + (b >> shift & 255)) / 4 << shift;
		}
		return c;
	}
}
