import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu of the front end or of the table: an optional title, a list of items under a cursor and,
 * for a setting or a menu given a value text, a value row.
 *
 * definitions[id] = { flags, max, min, default, item... }, also the menu's limits:
 * - flags: TITLE draws texts.get(id) as the title; SETTING makes it setting id, whose value
 *   values[id] goes from min to max and starts at default; VALUE leaves the value and its text to
 *   the caller (GameController.applyOptionStep); SCREEN paints the backdrop behind the menu.
 * - items: action ids, each captioned by texts.get(action); 0x1000 | n opens menu n and is
 *   captioned by texts.get(n). A SETTING without VALUE lists instead the text ids of its values
 *   0..max, and up/down step its value here.
 */
public class Menu {
	static final int TITLE = 1, SETTING = 2, VALUE = 4, SCREEN = 8, SUB = 0x1000;
	static final int ROW = 11, BAR_WIDTH = 120, PAD = 3, MAX_ROWS = 9;

	/** Settings 0..7 start unset (-1), so that applySetting puts in their defaults. */
	public static int[] values = new int[22];
	public static char[][] valueTexts = new char[22][];
	public static boolean[] changed = new boolean[22];
	public static int[][] definitions = {
		{ TITLE | SETTING | SCREEN, 2, 0, 0, 22, 23, 24 },			// 0 animation: normal, fast, slow
		{ TITLE | SETTING | SCREEN, 2, 0, 1, 25, 22, 26 },			// 1 difficulty: easy, normal, hard
		{ TITLE | SETTING | SCREEN, 3, 0, 0, 27, 28, 29, 30 },		// 2 table style
		{ TITLE | SETTING | SCREEN, 1, 0, 0, 98, 99 },				// 3 splash text 98 + value
		{ TITLE | SETTING | VALUE | SCREEN, 41, 5, 21 },			// 4 stakes level, GameScreen.blindLabel
		{ TITLE | SETTING | SCREEN, 1, 0, 1, 31, 32 },				// 5 hints: off, on
		{ TITLE | SETTING | SCREEN, 2, 0, 1, 35, 36, 38 },			// 6 blinds: 15 minutes, 10 hands, never
		{ TITLE | SETTING | VALUE | SCREEN, 9, 1, 5 },				// 7 opponents
		{ TITLE | SETTING | SCREEN, 1, 0, 0, 39, 44 },				// 8 face
		{ TITLE | SCREEN, 0, 0, 0, 125, 140, SUB | 12, SUB | 13, 146, 96, 97 },	// 9 main menu with the link
		{ TITLE | SCREEN, 0, 0, 0, 125, 140, SUB | 12, SUB | 13, 146, 97 },		// 10 main menu
		{ TITLE | SCREEN, 0, 0, 0, 100, SUB | 5, SUB | 0, 142, 143, 87, 104 },	// 11 pause
		{ TITLE | SCREEN, 0, 0, 0, SUB | 1, SUB | 7, SUB | 4, SUB | 6, SUB | 2, SUB | 5, SUB | 0, SUB | 3 },	// 12 settings
		{ TITLE | SCREEN, 0, 0, 0, 142, 143, 229, 230, 98, 145, 110 },	// 13 extras
		{ TITLE | SCREEN, 0, 0, 0, 100, 101 },						// 14 saved game, mode 0
		{ SCREEN, 0, 0, 0, 147, SUB | 8, 148 },					// 15 name: no title, the name is drawn on row 0
		{ TITLE | SCREEN, 0, 0, 0, 148 },							// 16 first game
		null, null, null, null,
		{ TITLE | SCREEN, 0, 0, 0, 100, 101 }						// 21 saved game, mode 1
	};
	public static Image backdrop;
	public static Backdrop sprites;
	/** Cleared by GameController; Menu keeps each cursor in its menu. */
	public static int focusIndex;
	/** The cursor of the menu given to restore; -1 when no restore is pending. */
	public static int restoreIndex = -1;
	public static int left;
	public static int top;
	public static int valueColumn = -14;
	public static Fixed titleXFraction = Fixed.parse("0.100");

	private static Menu saved;
	private static int ticks;

	public int id;
	public int[] limits;
	public boolean hasValue;
	public Menu header;
	public boolean showsHeader;
	public char[] title;
	public int width;
	public int height;

	private int flags;
	private int[] actions;
	private char[][] captions;
	private int count;
	private int rows;
	private int cursor;
	private int scroll;
	private int titleHeight;
	private char[] valueText;

	static {
		for (int i = 0; i < 8; i++) {
			values[i] = -1;
		}
	}

	private Menu(int id, int flags, int[] actions, char[][] captions, Menu parent) {
		this.id = id;
		this.flags = flags;
		this.actions = actions;
		this.captions = captions;
		header = parent;
		hasValue = (flags & VALUE) != 0;
		// A setting opened from a list pops up over it.
		showsHeader = parent != null && isSetting();
		count = isSetting() ? 0 : actions.length;
		rows = count < MAX_ROWS ? count : MAX_ROWS;
	}

	/** A root menu given to restore comes back as it was left, with its open submenus. */
	public static Menu create(TextTable texts, int id, int[] definition, Menu parent) {
		if (restoreIndex >= 0 && parent == null) {
			Menu root = saved;
			while (root.header != null) {
				root = root.header;
			}
			if (root.id == id) {
				restoreIndex = -1;
				return saved;
			}
		}
		restoreIndex = -1;
		int n = definition.length - 4;
		int[] actions = new int[n];
		char[][] captions = new char[n][];
		for (int i = 0; i < n; i++) {
			actions[i] = definition[4 + i];
			captions[i] = texts.get(actions[i] & 0xFFF);
		}
		Menu menu = new Menu(id, definition[0], actions, captions, parent);
		menu.limits = definition;
		if ((definition[0] & TITLE) != 0) {
			menu.title = texts.get(id);
		}
		return menu;
	}

	/** A list of the given texts, null ones left out; an item's action is its index in options. */
	public static Menu createList(char[][] options) {
		int n = 0;
		for (int i = 0; i < options.length; i++) {
			if (options[i] != null) {
				n++;
			}
		}
		int[] actions = new int[n];
		char[][] captions = new char[n][];
		n = 0;
		for (int i = 0; i < options.length; i++) {
			if (options[i] != null) {
				actions[n] = i;
				captions[n++] = options[i];
			}
		}
		return new Menu(-1, 0, actions, captions, null);
	}

	/** Restarts the blink of the arrows, so that they show at once on the next screen. */
	public static void setMode(byte mode) {
		ticks = 0;
	}

	public static void tick() {
		ticks++;
	}

	/** The next create of the menu's root gives back this menu, e.g. after a dialog. */
	public static void restore(Menu menu) {
		saved = menu;
		restoreIndex = menu.cursor;
	}

	/** Drops the backdrop for a game; the small menu sprites stay for the table's menus. */
	public static void release() {
		backdrop = null;
		restoreIndex = -1;
	}

	/** A fresh visit to the front end: no setting counts as changed yet. */
	public static void reset() {
		for (int i = 0; i < changed.length; i++) {
			changed[i] = false;
		}
		ticks = 0;
	}

	public static void paintBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Device.width, Device.height);
		if (backdrop != null) {
			g.drawImage(backdrop, Device.width >> 1, Device.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public static void paintTitle(Graphics g, char[] text, int x, int y, int anchor) {
		if (text != null) {
			GameController.largeFont.drawChars(g, text, x, y, anchor);
		}
	}

	/**
	 * Up and down move the cursor, or step a setting's value (up raises it). Returns false only
	 * for a VALUE setting, whose value the caller steps.
	 */
	public boolean moveCursor(int upKeys, int downKeys, int keys) {
		restoreIndex = -1;
		int step = (keys & upKeys) != 0 ? -1 : (keys & downKeys) != 0 ? 1 : 0;
		if (isSetting()) {
			if (hasValue) {
				return false;
			}
			int value = values[id] - step;
			if (value >= limits[2] && value <= limits[1]) {
				values[id] = value;
			}
		} else if (count > 0) {
			select((cursor + step + count) % count);
		}
		Device.clearKeys(upKeys | downKeys);
		return true;
	}

	public int selectedAction() {
		return count > 0 ? actions[cursor] : -1;
	}

	public boolean isSetting() {
		return (flags & SETTING) != 0;
	}

	/** Sizes this menu and its header, places the lower one's base at left, top. */
	public boolean layout(Graphics g) {
		Menu base = showsHeader ? header : this;
		measure();
		if (showsHeader) {
			header.measure();
		}
		left = (Device.width - base.width) >> 1;
		// Centred in the space above the softkeys.
		top = (Device.height - 16 - base.height) >> 1;
		if ((flags & SCREEN) != 0) {
			paintBackground(g);
		}
		return true;
	}

	private void measure() {
		BitmapFont font = GameController.largeFont;
		titleHeight = title == null ? 0 : font.textHeight(title, 0, title.length) + 2;
		width = BAR_WIDTH;
		if (isSetting()) {
			// Wide enough for the title and every value, so that stepping does not resize it.
			width = title == null ? 0 : font.charsWidth(title, 0, title.length);
			for (int i = 0; i <= captions.length; i++) {
				char[] text = i < captions.length ? captions[i] : valueText;
				if (text != null && font.charsWidth(text, 0, text.length) + 20 > width) {
					width = font.charsWidth(text, 0, text.length) + 20;
				}
			}
			width += 2 * PAD;
		}
		height = titleHeight + (rows + (isSetting() || valueText != null ? 1 : 0)) * ROW + 2 * PAD;
	}

	/** Paints the menu with its top left at x, y (callers pass LEFT) and returns the y below it. */
	public int paint(Graphics g, BitmapFont font, int x, int y, int anchor, boolean outlined) {
		if (outlined) {
			g.setColor(0x102030);
			g.fillRect(x, y, width, height);
			g.setColor(0xFFFFFF);
			g.drawRect(x, y, width - 1, height - 1);
		}
		int center = x + (width >> 1);
		int textOffset = (ROW - font.lineHeight()) >> 1;
		// Only a boxed menu is padded, so that row 0 of a plain one starts at y (the name field).
		int rowY = outlined ? y + PAD : y;
		if (title != null) {
			font.drawChars(g, title, center, rowY, Graphics.TOP | Graphics.HCENTER);
			rowY += titleHeight;
		}
		boolean blink = (ticks & 4) == 0;
		int arrowX = x + width - PAD - 7;
		if (blink && scroll > 0) {
			sprites.draw(g, 1, arrowX, rowY + 1, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = scroll; i < scroll + rows; i++) {
			if (i == cursor) {
				sprites.draw(g, 0, center - (BAR_WIDTH >> 1), rowY, Graphics.TOP | Graphics.LEFT);
			}
			font.drawChars(g, captions[i], x + PAD + 3, rowY + textOffset, Graphics.TOP | Graphics.LEFT);
			rowY += ROW;
		}
		if (blink && scroll + rows < count) {
			sprites.draw(g, 2, arrowX, rowY - 5, Graphics.TOP | Graphics.LEFT);
		}
		char[] value = valueText;
		if (value == null && isSetting() && !hasValue) {
			value = captions[values[id]];
		}
		if (value != null) {
			font.drawChars(g, value, center, rowY + textOffset, Graphics.TOP | Graphics.HCENTER);
			if (isSetting() && blink) {
				if (values[id] > limits[2]) {
					sprites.draw(g, 3, x + PAD, rowY + 2, Graphics.TOP | Graphics.LEFT);
				}
				if (values[id] < limits[1]) {
					sprites.draw(g, 4, x + width - PAD - 4, rowY + 2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		return y + height;
	}

	public void setValueText(BitmapFont font, char[] text) {
		valueText = text;
	}

	/** Moves the cursor to item index, scrolling it into view. */
	public void select(int index) {
		cursor = index;
		if (cursor < scroll) {
			scroll = cursor;
		} else if (cursor >= scroll + rows) {
			scroll = cursor - rows + 1;
		}
	}
}
