/*
 * Models one seat at a poker table, either the user (mode 0) or a computer opponent (mode 1), with
 * its chips, stakes, hole cards, counters and drawing state. Static arrays track which character
 * slots, generated bodies, colour sheets and names are taken, so opponents get distinct looks and
 * names. initSheets must run before any opponent is built or loaded, because it allocates those
 * arrays. For a computer seat, computePlan fills the shared plan, then takeTurn rates the hand,
 * sizes a stake and applies it through spend and payCall, updating the counters. The user's
 * counters persist through saveStats and loadStats, seat state goes through save and load, and
 * tick, paint, draw0 and drawFace animate and render the seat.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Creature {
	/**
	 * Shown name. labelChars caches its characters for paint, and each assignment of label in this
	 * class refreshes it.
	 */
	public String label;
	public char[] labelChars;
	/**
	 * Hole cards, built by initDeck from GameScreen.holeCards. keepBestHand copies it into stack.
	 */
	public Deck hand;
	/**
	 * 0 for the user and 1 for a computer seat. takeTurn chooses an action only for 1, and remark
	 * returns null for 0.
	 */
	private int mode;
	/**
	 * Chips staked in the current betting round. totalBet covers the whole hand, and spend adds to
	 * both.
	 */
	public int roundBet;
	public int totalBet;
	public int chunkIndex;
	/**
	 * drawFace assigns baseY minus the scroll offset to sprite.x, and paint and draw0 derive their
	 * position from the same difference.
	 */
	public int baseY;
	/**
	 * Vertical anchor. sprite.y is set to it, and paint draws the name 34 pixels below it.
	 */
	public int anchorY;
	/**
	 * Chip stack. The user gets Hand(1) and opponents Hand(2), and load rebuilds it the same way
	 * before reading.
	 */
	public Hand chips;
	/**
	 * Both flags are cleared by eliminate. paint draws an out-of-hand marker when inHand is false.
	 */
	public boolean inHand;
	public boolean seated;
	/**
	 * takeTurn divides these by GameScreen.boardValue and boardMaxValue after the first betting
	 * round to rate the hand in percent.
	 */
	public long handValue;
	public long potentialValue;
	/**
	 * saveStats writes the counters from here through allIns as shorts, and the constructor zeroes
	 * them for opponents and for a user without a saved record.
	 */
	public int splitWins;
	public int soloWins;
	public int showdownWins;
	public int postFlopWins;
	public int flopsSeen;
	public int folds;
	public int checks;
	public int calls;
	public int bets;
	public int raises;
	public int reraises;
	public int actions;
	public int preflopFolds;
	public int flopFolds;
	public int turnFolds;
	public int riverFolds;
	public int potsEntered;
	public int allIns;
	/**
	 * spend subtracts every stake from it, so it falls as chips go out. It is saved as a long.
	 */
	public long totalAmount;
	public int biggestWin;
	public int longestWinStreak;
	// The user's showdowns, by the category of the user's hand there, and tournaments won.
	public int showdowns, tournamentsWon;
	public int highCardShowdowns, pairShowdowns, twoPairShowdowns, tripsShowdowns, straightShowdowns,
			flushShowdowns, fullHouseShowdowns;
	/**
	 * Current winning run and current winless run, kept by recordWinners. Only the longest values
	 * are saved.
	 */
	private int streak;
	public int longestWinlessRun;
	private int idle;
	/**
	 * Counts turns whose stake exceeded the overage limit in takeTurn. It is zeroed by the
	 * constructor and is not saved.
	 */
	private int extra;
	/**
	 * The best decks, kept in compare order by keepBestHand. Null entries only follow filled ones.
	 */
	public Deck[] stack = new Deck[5];
	/**
	 * setVariant sets exactly one of isLow, isMid, isHigh and isTop from typeA. takeTurn uses it
	 * to pick its rating thresholds, which are lowest for isLow and widest for isTop.
	 */
	public boolean isLow;
	public boolean isMid;
	private boolean isHigh;
	private boolean isTop;
	/**
	 * Style flags derived from typeB by setVariant. takeTurn consults them to push stakes up
	 * (hasRoof, hasPillar) or toward zero (hasLid, hasWall).
	 */
	private boolean hasWall;
	private boolean hasLid;
	private boolean hasPillar;
	private boolean hasRoof;
	private boolean hasDoor;
	/**
	 * Action chosen in takeTurn: 0 bet, 1 check, 2 fold, 3 call, 4 raise, with -1 meaning none
	 * yet. The counters updated in takeTurn follow this mapping.
	 */
	public byte outcome;
	/**
	 * Shared by every seat. computePlan refills it before each computer turn with action codes,
	 * and takeTurn reads plan[1] and the derived hasFirst and hasLast.
	 */
	public static byte[] plan = new byte[3];
	private static boolean hasFirst;
	private static boolean hasLast;
	/**
	 * Each flag is consumed by one takeTurn, which takes roundBet off a positive stake and then
	 * clears the flag.
	 */
	public boolean forceA;
	public boolean forceB;
	/**
	 * Per character slot: tileSets holds the slot's backdrop, and sheets holds images indexed by
	 * slotSheet. sheetRefs counts the loaded slots using each sheet, so a shared sheet is dropped
	 * only when its last slot is released.
	 */
	private static Backdrop[] tileSets;
	private static Image[] sheets;
	private static byte[] sheetRefs;
	/**
	 * Backdrops for generated bodies, loaded by loadBodySets. bodySheets caches one image per
	 * bodyIdx.
	 */
	private static Backdrop[] bodySets;
	private static Image[] bodySheets;
	/**
	 * For a table character, the slot index 0 to 11. For a generated body, a packed value: bit 3
	 * group, bit 2 body part, bits 0 and 1 pose. It is negative until chosen.
	 */
	public int variant;
	public SpriteAnimator sprite;
	private Backdrop bodyPart;
	private Image bodyImage;
	private boolean fromTable;
	private int bodyIdx;
	/**
	 * Colour from randomRgb, or -1 until one is picked. save and load keep it, so a reloaded table
	 * character keeps its colour.
	 */
	private int seed;
	/**
	 * typeA ranges over 0 to 3 and typeB over 0 to 5. typeB also picks the block of nine strings
	 * that remark reads.
	 */
	private int typeA;
	private int typeB;
	/**
	 * Text drawn under the chip count until overlayUntil. A negative overlayUntil keeps it shown
	 * until replaced.
	 */
	public char[] overlayText;
	private long overlayUntil;
	private byte overlayAlign;
	/**
	 * slotInUse marks table slots held by a seat, and slotLoaded marks slots whose backdrop is
	 * loaded. bodyUsed marks generated variants held by a seat.
	 */
	private static boolean[] slotInUse;
	private static boolean[] slotLoaded;
	private static boolean[] bodyUsed;
	/**
	 * Maps each of the 12 slots to a sheet index. Several slots share sheets 1, 2 and 5, which is
	 * why sheets are reference-counted.
	 */
	private static int[] slotSheet = { 2, 2, 0, 1, 1, 5, 1, 5, 4, 6, 7, 1 };
	/**
	 * One row per table slot. Columns 0 and 1 give typeA and typeB, and column 2 selects namesA
	 * when 0 and namesB otherwise.
	 */
	private static byte[][] variantTable = { { 1, 4, 0, 2 }, { 3, 5, 0, 2 }, { 2, 1, 1, 1 }, { 2, 0, 0, 0 },
			{ 3, 3, 0, 0 }, { 1, 4, 0, 0 }, { 1, 3, 0, 0 }, { 1, 3, 0, 0 }, { 2, 3, 1, 0 }, { 1, 3, 1, 4 },
			{ 2, 3, 0, 0 }, { 2, 1, 0, 0 } };
	/**
	 * One row per slot. A first entry of -1 makes loadBodyImage return without changing the
	 * colour.
	 */
	private static int[][] variantColor = { { 4630764, 16 }, { 14498876, 0 }, { -1, 0 }, { 11964279, 0 },
			{ 12079413, 0 }, { 5727358, 0 }, { 11975820, 0 }, { 3232400, 16 }, { 13140158, 16 }, { -1, 0 },
			{ -1, 0 }, { 12549762, 0 } };
	public static TextTable namesA;
	public static TextTable namesB;
	/**
	 * Used as a set of names taken at the table. Values are always usedMarker, and only the keys
	 * matter.
	 */
	private static Hashtable usedNames = new Hashtable(16);
	private static Object usedMarker = new Object();
	/**
	 * flashTimer runs from a start value up to flashLimit in steps of 4 in tick. While it is
	 * positive, isBusy reports true.
	 */
	private short flashTimer;
	private short flashLimit;
	/**
	 * Indexed by slotKey, so two generated variants that differ only in bit 2 block each other. It
	 * is allocated once in the static initializer.
	 */
	private static boolean[] slotBusy;
	/**
	 * playAnim pushes it 3 to 12 seconds ahead whenever it starts a sequence.
	 */
	public long nextActionTime;
	/**
	 * Indexed by paint's location, which must stay within 0 to 5, and added to the drawn position.
	 */
	private static byte[] yOffsets = { 0, 4, 0, 0, 0, -4 };

	/**
	 * creatureListA is indexed by seat, and byteArrayA lists the winning seat indices of the last
	 * hand, where duplicates are harmless because of the break. Example: a winner with streak 2
	 * and idle 0 ends with streak 3, while a non-winner with streak 2 and idle 4 ends with streak
	 * 0 and idle 5.
	 */
	public static void recordWinners(Creature[] creatureListA, byte[] byteArrayA) {
		int ca = 0;

		// A creature listed in byteArrayA extends its streak and resets idle. Any other creature
		// loses its streak and adds one to idle. longestWinStreak keeps the best streak and
		// longestWinlessRun the longest idle run.
		for (int i = 0; i < creatureListA.length; i++) {
			// The streak is saved before being reset, so a winner continues from its previous run
			// rather than from zero.
			int cr = creatureListA[i].streak;

			creatureListA[i].streak = 0;
			creatureListA[i].idle++;

			for (int j = 0; j < byteArrayA.length; j++) {
				if (byteArrayA[j] == i) {
					creatureListA[i].idle = 0;
					creatureListA[i].streak = cr + 1;

					if (creatureListA[i].streak > creatureListA[i].longestWinStreak) {
						creatureListA[i].longestWinStreak = creatureListA[i].streak;
					}
					break;
				}
			}

			if (creatureListA[i].idle > creatureListA[i].longestWinlessRun) {
				creatureListA[i].longestWinlessRun = creatureListA[i].idle;
			}
		}
	}

	public static void keepBestHand(Creature o) {
		int best = -1;

		// Inserts a copy of hand before the first entry that compares at or below it, or into the
		// first empty slot. Later entries shift down and the last one is dropped. If all five
		// entries rank above it, nothing is stored.
		for (int i = 0; i < o.stack.length; i++) {
			if (o.stack[i] == null) {
				best = i;
				break;
			} else {
				if (o.stack[i].compare(o.hand) <= 0) {
					best = i;

					// Shifting runs from the end toward best, so the last entry is overwritten and
					// each entry moves down one. Example: with entries 0 to 2 filled and the hand
					// beating entry 1, entries 1 and 2 move to 2 and 3 and the copy lands at 1.
					for (int n = o.stack.length - 1; n > best; n--) {
						o.stack[n] = o.stack[n - 1];
					}
					break;
				}
			}
		}

		if (best >= 0) {
			// A copy is stored so that later changes to hand do not alter the recorded best hands.
			o.stack[best] = new Deck(o.hand);
		}
	}

	/**
	 * Builds only the hole-card deck. Every other field keeps its Java default until load or the
	 * caller sets it.
	 */
	public Creature() {
		initDeck();
	}

	/**
	 * creatureType 0 takes the player's name and reads saved counters. Type 1 either picks a
	 * character itself when variant is negative, or uses table slot variant directly, which then
	 * must already be reserved and loaded.
	 */
	public Creature(int creatureType, int variant, int baseY, int anchorY, boolean b) {
		boolean loaded = false;

		this.mode = creatureType;
		this.baseY = baseY;
		this.anchorY = anchorY;

		initDeck();

		switch (creatureType) {
		case 0:
			this.label = GameController.playerNameText;
			this.variant = variant;
			this.chips = new Hand(1);

			// loaded is true only when the record existed and was read to the end.
			if (loadStats(this)) {
				loaded = true;
			}
			break;
		case 1:
			this.seed = -1;

			// A negative variant lets chooseVariant pick the slot or generated body. setVariant
			// then derives the style flags from the result.
			if (variant < 0) {
				this.variant = variant;
				chooseVariant();
				setVariant(this.variant);
			} else {
				this.fromTable = true;

				setVariant(variant);

				// Column 2 of the slot's row chooses which name list to draw from.
				this.label = pickName(variantTable[variant][2] == 0);
				loadBodyImage(variant, true, true);
				loadSprite(variant);
			}

			this.chips = new Hand(2);

			break;
		}

		if (this.label != null) {
			this.labelChars = this.label.toCharArray();
		}

		this.seated = true;
		this.inHand = true;
		this.outcome = -1;

		// Counters left out here, such as soloWins and showdowns, start at zero only because the
		// object is new.
		if (creatureType != 0 || !loaded) {
			this.splitWins = 0;
			this.showdownWins = 0;
			this.postFlopWins = 0;
			this.flopsSeen = 0;
			this.folds = 0;
			this.checks = 0;
			this.calls = 0;
			this.bets = 0;
			this.raises = 0;
			this.reraises = 0;
			this.preflopFolds = 0;
			this.flopFolds = 0;
			this.turnFolds = 0;
			this.riverFolds = 0;
			this.potsEntered = 0;
			this.actions = 0;
			this.allIns = 0;
			this.extra = 0;
		}
	}

	/**
	 * fromTable must be set before the call. When it is true, the style comes from variantTable,
	 * and otherwise it is rolled. Example: slot 1's row {3, 5, ...} sets isTop, and typeB 5 sets
	 * hasWall, hasRoof and hasPillar. typeB 0 sets hasDoor and hasLid, typeB 1 sets only hasLid.
	 */
	private void setVariant(int variant) {
		this.variant = variant;
		this.isTop = false;
		this.isHigh = false;
		this.isMid = false;
		this.isLow = false;
		this.hasDoor = false;
		this.hasRoof = false;
		this.hasPillar = false;
		this.hasLid = false;
		this.hasWall = false;

		this.typeA = this.fromTable ? variantTable[variant][0] : Ticker.random(4);

		switch (this.typeA) {
		case 0:
			this.isLow = true;
			break;
		case 1:
			this.isMid = true;
			break;
		case 2:
			this.isHigh = true;
			break;
		case 3:
			this.isTop = true;
			break;
		}

		this.typeB = this.fromTable ? variantTable[variant][1] : Ticker.random(6);

		switch (this.typeB) {
		case 0:
			this.hasDoor = true;
			break;
		case 2:
			this.hasWall = true;
			break;
		case 3:
			this.hasPillar = true;
			break;
		case 4:
			this.hasRoof = true;
			break;
		case 5:
			this.hasWall = true;
			this.hasRoof = true;
			this.hasPillar = true;
		}

		if (this.typeB == 0 || this.typeB == 1) {
			this.hasLid = true;
		}
	}

	private void initDeck() {
		this.hand = new Deck(GameScreen.holeCards);
	}

	/**
	 * Must run before any slot, body or name method that touches these arrays, since each call
	 * replaces them and drops every loaded sheet reference.
	 */
	public static void initSheets(int stage) {
		tileSets = new Backdrop[12];
		sheets = new Image[12];
		slotInUse = new boolean[12];
		slotLoaded = new boolean[12];
		sheetRefs = new byte[12];

		bodyUsed = new boolean[10];
		bodySets = new Backdrop[9];
		bodySheets = new Image[3];
	}

	/**
	 * Rolls 0 to 21 once. Only a roll below 12 whose slot is free is taken, so at least 10 in 22
	 * calls return -1 even when slots are free.
	 */
	public static int pickFreeCharacter() {
		int idx;

		if ((idx = Ticker.random(22)) < 12 && !slotInUse[idx]) {
			slotInUse[idx] = true;
			return idx;
		}

		return -1;
	}

	/**
	 * Loads the slot's backdrop from R2.PAK and its sheet image from R5.PAK only on first use.
	 * Each newly loaded slot adds one reference to its sheet. It always ends with the slot marked
	 * in use and returns true.
	 */
	public static boolean reserveCharacter(int slot) {
		if (!slotLoaded[slot]) {
			String ta = "R5.PAK";
			String xml = "R2.PAK";

			int si = slot;

			if (!slotLoaded[si]) {
				tileSets[si] = new Backdrop();
				tileSets[si].load(MIDletMM.instance, xml, si);

				int sh = slotSheet[si];

				if (sheets[sh] == null) {
					sheets[sh] = Ticker.loadImage(ta, sh, MIDletMM.instance);
				}

				tileSets[si].image = sheets[sh];

				sheetRefs[sh]++;

				slotInUse[si] = false;
				slotLoaded[si] = true;
			}
		}

		slotInUse[slot] = true;
		return true;
	}

	// Random 0xRRGGBB colour, each channel offset by 32 and clamped to 255.
	private static int randomRgb(int min) {
		int h = 0;
		int v;

		for (int i = 0; i < 3; i++) {
			if ((v = (Ticker.random(256)) + 32) > 255) {
				v = 255;
			}

			// Packs the channels red first, so three rolls of 10, 20 and 30 give 0x2A343E.
			h = h << 8 | v;
		}

		return h;
	}

	/**
	 * Requires tileSets[variant] to be loaded by reserveCharacter. With randomColor true it draws
	 * a fresh colour into seed, and otherwise it keeps the saved seed. It then rebinds the slot's
	 * backdrop to its shared sheet.
	 */
	private void loadBodyImage(int variant, boolean overrideColor, boolean randomColor) {
		int[] cs = variantColor[variant];

		int pB;

		if ((pB = cs[0]) < 0)
			return;

		if (randomColor) {
			pB = randomRgb(32);
		} else {
			pB = this.seed;
		}

		if (pB >= 0) {
			this.seed = pB;

			int si = variant;
			int sh = slotSheet[si];

			tileSets[si].image = sheets[sh];
		}
	}

	public static void releaseAllSlots() {
		for (int i = 0; i < slotLoaded.length; i++) {
			releaseSlot(i);
		}
	}

	/**
	 * Example: slots 0 and 1 share sheet 2, so after both load its count is 2. Releasing slot 0
	 * leaves 1 and keeps the image, and releasing slot 1 then drops it. The count is held at zero
	 * rather than going negative.
	 */
	private static void releaseSlot(int slot) {
		slotInUse[slot] = (slotLoaded[slot] = false);
		tileSets[slot] = null;

		int sh = slotSheet[slot];

		if (sheetRefs[sh] > 0) {
			sheetRefs[sh]--;
		}

		if (sheetRefs[sh] <= 0) {
			sheets[sh] = null;
			sheetRefs[sh] = 0;
		}
	}

	/**
	 * Must run before setupVariant, which indexes bodySets directly.
	 */
	public static void loadBodySets(String path) {
		bodySets = Ticker.loadBackdrops(path, 8, 9, MIDletMM.instance);
	}

	/**
	 * Keeps bit 3 and bits 0 and 1, dropping bit 2, for a key from 0 to 7. Example: variant 13
	 * (binary 1101) gives 1 << 2 | 1 = 5.
	 */
	private static int slotKey(int variant) {
		int v;

		return v = ((variant >> 3 & 0x1) << 2 | variant & 0x3);
	}

	public static void clearBusy() {
		for (int i = 0; i < slotBusy.length; i++) {
			slotBusy[i] = false;
		}
	}

	/**
	 * Decodes the packed variant into sprite and body backdrops. Example: variant 9 (binary 1001)
	 * gives ssC 1, ssP 1 and ssO 0, so the sprite uses bodySets[8], the body uses bodySets[6] and
	 * bodyIdx is 2. Variant 2 gives the sprite bodySets[4], the body bodySets[0] and bodyIdx 0.
	 */
	private void setupVariant(int variant, boolean overrideColor) {
		this.fromTable = false;

		int ssC = variant >> 3 & 0x1;
		int ssP = variant & 0x3;
		int ssO = variant >> 2 & 0x1;
		int ssT = ssC == 0 ? 0 : 6;
		int ssR = ssC == 0 ? 2 : 1;

		this.sprite = new SpriteAnimator(bodySets[ssT + ssR + ssP]);
		this.bodyPart = bodySets[ssT + ssO];
		this.bodyIdx = (ssC == 0 ? 0 : 2) + ssO;

		// A seed of -1 from the constructor gets a colour here. A seed restored by load is kept.
		if (seed < 0) {
			seed = randomRgb(32);
		}

		// The first body image seen for each bodyIdx is cached and shared by later seats with the
		// same index.
		if (bodySheets[bodyIdx] == null) {
			bodySheets[bodyIdx] = bodyPart.image;
		}

		bodyImage = bodySheets[bodyIdx];

		playAnim(0);

		sprite.y = anchorY;

		this.label = pickName(ssC == 0);
		this.labelChars = this.label.toCharArray();

		// Marks both the exact variant and its slotKey so chooseVariant avoids them until
		// eliminate or clearBusy releases them.
		bodyUsed[variant] = true;
		slotBusy[slotKey(variant)] = true;

		System.out.println(new StringBuffer().append("m_bodyIdx: ").append(bodyIdx).toString());
	}

	/**
	 * Draws indexes 0 to 75 until reserveName accepts, so it relies on an untaken name existing in
	 * that range. trimNames clearing the set keeps that possible.
	 */
	private static String pickName(boolean first) {
		String nm;

		do {
			int idx = Ticker.random(76);

			nm = first ? namesA.getString(idx) : namesB.getString(idx);
		} while (!reserveName(nm));

		return nm;
	}

	public final void chooseVariant() {
		// fromTable can be set even when pickFreeCharacter returned -1. The branch below then calls
		// setupVariant, which clears it again.
		if (variant < 0) {
			variant = pickFreeCharacter();

			if (variant < 12) {
				fromTable = true;
			}
		}

		// With no table slot, it tries up to 100 random generated variants for one whose body and
		// slotKey are both free. After the last try it takes the final draw even if taken. For r
		// below 10 the repacked value equals r.
		if (variant < 0) {
			int guard = 100;

			do {
				int r = Ticker.random(10);
				int rc = r >> 3 & 0x1;
				int ro = r >> 2 & 0x1;
				int rp = r & 0x3;
				if (rc == 1 && rp >= 2) {
					rp = 0;
				}
				variant = rc << 3 | ro << 2 | rp;

				guard--;
			} while ((bodyUsed[variant] || slotBusy[slotKey(variant)]) && guard > 0);

			setupVariant(variant, false);
		} else {
			// A caller-supplied non-negative variant with fromTable false is treated as a packed
			// generated variant.
			if (!fromTable) {
				setupVariant(variant, false);
			} else {
				// Table slot path: load the backdrop, pick a new colour, build the sprite, then
				// draw a name from the list the row selects.
				reserveCharacter(variant);
				loadBodyImage(variant, true, true);
				loadSprite(variant);

				this.label = pickName(variantTable[variant][2] == 0);
				this.labelChars = this.label.toCharArray();
			}
		}
	}

	/**
	 * Returns true only when the name was newly added. A name already present is rejected, so each
	 * name is held by one seat at a time.
	 */
	public static boolean reserveName(String text) {
		if (usedNames.containsKey(text)) {
			return false;
		} else {
			usedNames.put(text, usedMarker);
			return true;
		}
	}

	/**
	 * Clears every name at once when the set exceeds limit, and reports whether it did.
	 */
	public static boolean trimNames(int limit) {
		if (usedNames.size() > limit) {
			usedNames.clear();
			return true;
		}
		return false;
	}

	/**
	 * Frees the appearance for reuse: a table slot through slotInUse, or a generated body through
	 * bodyUsed and slotBusy. The seat's name stays reserved.
	 */
	public final void eliminate() {
		if (variant >= 0) {
			if (fromTable) {
				slotInUse[variant] = false;
			} else {
				bodyUsed[variant] = false;
				slotBusy[slotKey(variant)] = false;
			}
		}

		this.seated = false;
		this.inHand = false;
	}

	public final void setOverlayText(String text, long duration, int align) {
		setOverlayChars(text.toCharArray(), duration, align);
	}

	/**
	 * A non-negative duration shows the text for that many milliseconds (2000 gives two seconds),
	 * and a negative one keeps it until replaced.
	 */
	public final void setOverlayChars(char[] text, long duration, int align) {
		this.overlayText = text;
		this.overlayAlign = (byte) align;

		if (duration >= 0L) {
			this.overlayUntil = System.currentTimeMillis() + duration;
		} else {
			this.overlayUntil = -1L;
		}
	}

	public static boolean isSpeaking() {
		return 0L > System.currentTimeMillis();
	}

	/**
	 * Strings are read in blocks of nine per typeB. Indexes 3 and 5 pick one of two adjacent
	 * strings at random. Example: typeB 2 and index 3 yield entry 21 or 22.
	 */
	public final char[] remark(int index) {
		if (mode == 0) {
			return null;
		}
		if (index < 0) {
			return null;
		}

		int idx = 0 + typeB * 9 + index;

		if (index == 5) {
			idx += rollChance() ? 0 : 1;
		} else if (index == 3) {
			idx += rollChance() ? 0 : 1;
		}

		return GameScreen.stringTable.get(idx);
	}

	/**
	 * Releases every slot, then clears all body marks. slotBusy and usedNames are left to
	 * clearBusy and trimNames.
	 */
	public static void resetCharacters() {
		for (int i = 0; i < 12; i++) {
			releaseSlot(i);
			slotInUse[i] = false;
		}

		for (int i = 0; i < 10; i++) {
			bodyUsed[i] = false;
		}
	}

	/**
	 * Totals use the amount chips.take returns, not the amount asked. Animation 3 starts sequence
	 * 5, which tick watches to start the flash.
	 */
	public final int spend(int amount) {
		playAnim(3);

		amount = chips.take(amount);

		this.totalBet += amount;
		this.roundBet += amount;
		this.totalAmount -= amount;

		return amount;
	}

	/**
	 * Stakes the gap between the table's current bet and this round's stake. Example: currentBet
	 * 100 and roundBet 40 spend 60. A raise pays through here too, but its call is not counted.
	 */
	private void payCall() {
		int n = spend(GameScreen.currentBet - this.roundBet);

		GameScreen.showEventMessage(3, n);

		if (this.outcome != 4) {
			this.calls++;
		}
	}

	/**
	 * Builds the actions offered this turn. A zero pot gives {2, 1, 0}, three or more raises give
	 * {2, 3, 6}, and nothing owed with chips left and more than one player still able to act gives
	 * {2, 1, 4}. Owing less than the stack gives {2, 3, 4}.
	 */
	public final void computePlan() {
		if (GameScreen.potAmount == 0) {
			plan[0] = 2;
			plan[1] = 1;
			plan[2] = 0;
		} else {
			if (GameScreen.raiseCount >= 3) {
				plan[0] = 2;
				plan[1] = 3;
				plan[2] = 6;
			} else {
				int need = (GameScreen.currentBet - this.roundBet);

				if (need == 0) {
					plan[0] = 2;
					plan[1] = 1;

					if (this.chips.amount > 0) {
						if (GameScreen.allInCount == GameScreen.activeCount - 1)
							plan[2] = 6;
						else
							plan[2] = 4;
					} else {
						plan[2] = 6;
					}
				} else {
					if (need < this.chips.amount && GameScreen.allInCount != GameScreen.activeCount - 1) {
						plan[0] = 2;
						plan[1] = 3;
						plan[2] = 4;
					} else {
						plan[0] = 2;
						plan[1] = 3;
						plan[2] = 6;
					}
				}
			}
		}

		// hasFirst and hasLast record whether the plan contains 1 or 0. takeTurn reads them to
		// choose the outcome of zero and over-target stakes.
		hasFirst = false;
		hasLast = false;

		for (int i = 0; i != plan.length; i++) {
			if (plan[i] == 1) {
				hasFirst = true;
			} else if (plan[i] == 3) {
				continue;
			} else if (plan[i] == 0) {
				hasLast = true;
			}
		}
	}

	// Computer-controlled turn: rate the situation, pick a stake for the difficulty, then apply the outcome.
	public final void takeTurn(int seat) {
		if (this.mode == 1) {
			Creature self = this;
			this.outcome = -1;

			// decision runs from 0 (weakest) to 4, and stage from 0 to 3. Both stay -1 only if no
			// branch sets them.
			int stage = -1;
			int decision = -1;
			long totalWidth = GameScreen.boardValue;
			long headWidth = GameScreen.boardMaxValue;
			byte boardSorted = GameScreen.board.sorted;
			byte boardCount = GameScreen.board.count;
			boolean default_ = false;

			if (GameScreen.bettingRound > 0) {
				// Both values are percentages of the reference widths. For example, handValue
				// 150 against totalWidth 100 gives 150, which for an isTop creature means decision
				// 2. totalWidth and headWidth must be nonzero here.
				int elapsed = (int) ((self.handValue * 100) / totalWidth);
				int remaining = (int) ((self.potentialValue * 100) / headWidth);

				// At 285 percent or more the hand is rated strongest regardless of style. Below
				// that, each style has its own cut-offs. Example: elapsed 160 gives decision 3 for
				// isLow (150 or more) but 2 for isTop (below 190).
				if (elapsed >= 285) {
					decision = 4;
					stage = 3;
				} else {
					if (self.isTop) {
						if (elapsed > 95) {
							if (elapsed >= 190) {
								decision = 3;
							} else {
								decision = 2;
							}
						} else if (elapsed <= 30) {
							decision = 0;
						} else {
							decision = 1;
						}

						if (remaining > 95) {
							if (remaining >= 190) {
								stage = 3;
							} else {
								stage = 2;
							}
						} else if (remaining <= 30) {
							stage = 0;
						} else {
							stage = 1;
						}
					} else if (self.isHigh) {
						if (elapsed > 90) {
							if (elapsed >= 180) {
								decision = 3;
							} else {
								decision = 2;
							}
						} else if (elapsed <= 25) {
							decision = 0;
						} else {
							decision = 1;
						}

						if (remaining > 90) {
							if (remaining >= 180) {
								stage = 3;
							} else {
								stage = 2;
							}
						} else if (remaining <= 25) {
							stage = 0;
						} else {
							stage = 1;
						}
					} else if (self.isMid) {
						if (elapsed > 80) {
							if (elapsed >= 170) {
								decision = 3;
							} else {
								decision = 2;
							}
						} else if (elapsed <= 20) {
							decision = 0;
						} else {
							decision = 1;
						}

						if (remaining > 80) {
							if (remaining >= 170) {
								stage = 3;
							} else {
								stage = 2;
							}
						} else if (remaining <= 20) {
							stage = 0;
						} else {
							stage = 1;
						}
					} else if (self.isLow) {
						if (elapsed > 75) {
							if (elapsed >= 150) {
								decision = 3;
							} else {
								decision = 2;
							}
						} else if (elapsed <= 15) {
							decision = 0;
						} else {
							decision = 1;
						}

						if (remaining > 75) {
							if (remaining >= 150) {
								stage = 3;
							} else {
								stage = 2;
							}
						} else if (remaining <= 15) {
							stage = 0;
						} else {
							stage = 1;
						}
					}

					// Exactly 100 on both measures sets default_, which later forces a stake of
					// exactly the call.
					if (elapsed == 100 && remaining == 100) {
						default_ = true;
					}
				}
			} else {
				// First-round rating from the hole cards: allSame means a pair, highValue means
				// any rank 9 or more, and sameType means one suit. Example: ranks 12 and 10 give
				// decision 3, ranks 11 and 4 give 2, and unpaired ranks 9 and 7 give 2.
				boolean sameType = true;
				boolean highValue = false;
				boolean allSame = true;
				int suit = self.hand.getCard(0).suit;
				int val = self.hand.getCard(0).rank;
				int min = 20;
				int max = -1;

				for (int i = 0; i < self.hand.cards.size(); i++) {
					if (self.hand.getCard(i).rank >= 9) {
						highValue = true;
					}

					if (self.hand.getCard(i).suit != suit) {
						sameType = false;
					}

					if (self.hand.getCard(i).rank != val) {
						allSame = false;
					}

					suit = self.hand.getCard(i).suit;

					val = self.hand.getCard(i).rank;

					if (val < min) {
						min = val;
					}

					if (val > max) {
						max = val;
					}
				}

				int diff;

				if (allSame) {
					if (self.isLow) {
						if (val >= 6) {
							decision = 3;
						} else {
							decision = 2;
						}
					} else {
						if (val >= 9) {
							decision = 3;
						} else {
							decision = 2;
						}
					}
				} else if (highValue) {
					if (max >= 11) {
						if (min >= 9) {
							decision = 3;
						} else {
							decision = 2;
						}
					} else {
						if (min >= 7) {
							decision = 2;
						} else {
							decision = 1;
						}
					}
				} else if (sameType) {
					decision = 1;
				} else {
					// Unpaired, unsuited cards below 9 rate 1 when at most 4 ranks apart.
					// Otherwise only isLow still rates them 1.
					if ((diff = Math.abs(self.hand.getCard(0).rank - self.hand.getCard(1).rank)) <= 4) {
						decision = 1;
					} else {
						if (self.isLow) {
							decision = 1;
						} else {
							decision = 0;
						}
					}
				}
			}

			// desired is what calling costs, capped at the stack, so a short stack calls all-in.
			int available = self.chips.amount;
			int target = GameScreen.currentBet;
			int desired = target - self.roundBet;

			if (desired > available) {
				desired = available;
			}

			boolean localD = false;
			boolean localE = false;

			// localD is set only for betting round 2, and localE for any round above 2.
			if (GameScreen.bettingRound != 0 && GameScreen.bettingRound != 1) {
				if (GameScreen.bettingRound == 2) {
					localD = true;
				} else
					localE = true;
			}

			// On the two highest difficulties, the decision is lowered by one step under these
			// hand and row conditions, never going below 0.
			if ((localD || localE) && self.hand.sorted == 1 && boardSorted == 0 && self.hand.count < boardCount && self.hand.count < 9) {
				decision--;

				if (decision < 0) {
					decision = 0;
				}
			}

			int stageA = stage;
			int decisionA = decision;
			int availableA = available;
			int desiredA = desired;
			Creature self2 = self;
			// Share of the stack the call needs. Example: a call of 30 from 200 chips gives 15.
			// availableA must be nonzero here.
			int ratio = (desiredA * 100) / availableA;
			// exceed means calling would take more than the whole stack.
			boolean exceed = target - self.roundBet > availableA;
			int unitSize = GameScreen.bigBlind;
			int amountA = 0;
			// Example: with a big blind of 20, a stack of 80 or less counts as low.
			boolean low = availableA <= (GameScreen.bigBlind << 2) ? true : false;
			boolean empty = desiredA == 0 ? true : false;

			// In the first round two is twice the big blind and three is one big blind. Later
			// rounds raise both: 3 and 2, then 4 and 3, then 5 and 4 big blinds.
			if (GameScreen.bettingRound == 0) {
				int two = unitSize << 1;
				int three = unitSize;

				if (decisionA >= 3) {
					if (low)
						amountA = availableA;
					else if (self2.hasPillar) {
						amountA = two;
					} else if (rollChance() && rollChance()) {
						amountA = two;
					} else
						amountA = three;

					// Strong ratings never stake less than the call.
					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 2) {
					if (low && rollChance()) {
						amountA = availableA;
					} else if (self2.hasPillar && rollChance()) {
						amountA = two;
					} else if (rollChance() && rollChance() && rollChance()) {
						amountA = two;
					} else {
						amountA = three;
					}

					// When the preferred stake falls short of the call, it is raised to the call
					// or dropped to 0, and 0 later becomes a check or fold. Example: big blind 20,
					// amountA 20 and a call of 30 (not above 40) gives 30.
					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= two)
							amountA = desiredA;
						else if (exceed) {
							if (self2.hasRoof && rollChance() && rollChance())
								amountA = desiredA;
							else
								amountA = 0;
						} else if (ratio < 30 && stageA >= 3)
							amountA = desiredA;
						else if (ratio <= 15 || self2.hasRoof) {
							if (self2.hasRoof && rollChance())
								amountA = desiredA;
							else if (self2.hasLid && !self2.hasDoor && rollChance())
								amountA = 0;
							else if (rollChance() && rollChance())
								amountA = 0;
							else
								amountA = desiredA;
						} else {
							amountA = 0;
						}
					}
				} else if (decisionA == 1) {
					// A middling first-round hand bets only when the plan offers no check, the
					// stack is not low and hasLid is unset.
					if (!hasFirst && !low && !self2.hasLid) {
						if (self2.hasRoof) {
							amountA = three;
						} else if (rollChance()) {
							amountA = three;
						} else {
							amountA = 0;
						}
					} else
						amountA = 0;

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= two)
							amountA = desiredA;
						else
							amountA = 0;
					}
				} else if (decisionA == 0)
					amountA = 0;
			} else if (GameScreen.bettingRound == 1) {
				int three = unitSize * 3;
				int two = unitSize << 1;

				if (decisionA == 4) {
					amountA = three;
					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 3) {
					if (low || (self2.hasRoof && rollChance())) {
						amountA = availableA;
					} else {
						if (self2.hasWall && empty && rollChance())
							amountA = 0;
						else if (empty && rollChance() && rollChance())
							amountA = 0;
						else if (self2.hasPillar)
							amountA = three;
						else if (rollChance() && rollChance())
							amountA = three;
						else
							amountA = two;
					}

					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 2) {
					if (low && rollChance()) {
						amountA = availableA;
					} else if (empty && rollChance() && rollChance()) {
						amountA = 0;
					} else if (self2.hasPillar && rollChance()) {
						amountA = three;
					} else if (rollChance() && rollChance() && rollChance()) {
						amountA = three;
					} else {
						amountA = two;
					}

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= three)
							amountA = desiredA;
						else if (exceed) {
							if (self2.hasRoof && rollChance() && rollChance())
								amountA = desiredA;
							else
								amountA = 0;
						} else if (ratio < 50 && stageA >= 3)
							amountA = desiredA;
						else if (ratio <= 15) {
							if (self2.hasRoof && rollChance())
								amountA = desiredA;
							else if (self2.hasLid && rollChance())
								amountA = 0;
							else if (rollChance() && rollChance())
								amountA = 0;
							else
								amountA = desiredA;
						} else {
							amountA = 0;
						}
					}
				} else if (decisionA == 1) {
					if (!low && !self2.hasLid) {
						if (self2.hasRoof) {
							amountA = two;
						} else if (rollChance() && rollChance())
							amountA = two;
						else
							amountA = 0;
					} else {
						amountA = 0;
					}

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= three)
							amountA = desiredA;
						else
							amountA = 0;
					}
				} else if (decisionA == 0)
					amountA = 0;
			} else if (GameScreen.bettingRound == 2) {
				int three = unitSize << 2;
				int two = unitSize * 3;

				if (decisionA == 4) {
					if (self2.hasPillar || (self2.hasRoof && rollChance())) {
						amountA = availableA;
					} else if (rollChance() && rollChance()) {
						amountA = availableA;
					} else if (rollChance() && rollChance()) {
						// Roughly half the stack in whole big blinds. Example: 500 chips and a big
						// blind of 20 give 25 >> 1 = 12, so 240.
						amountA = (availableA / unitSize >> 1) * unitSize;
					} else {
						amountA = unitSize * 5;
					}

					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 3) {
					if (low)
						amountA = availableA;
					else if (self2.hasWall && empty && rollChance() && rollChance())
						amountA = 0;
					else if (empty && rollChance() && rollChance() && rollChance())
						amountA = 0;
					else if (self2.hasRoof && rollChance() && rollChance())
						amountA = availableA;
					else if (self2.hasPillar)
						amountA = three;
					else if (rollChance() && rollChance())
						amountA = three;
					else
						amountA = two;

					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 2) {
					if (low && rollChance()) {
						amountA = availableA;
					} else if (empty && rollChance() && rollChance()) {
						amountA = 0;
					} else if (self2.hasRoof && rollChance() && rollChance() && rollChance()) {
						amountA = availableA;
					} else if (self2.hasPillar && rollChance()) {
						amountA = three;
					} else if (rollChance() && rollChance() && rollChance()) {
						amountA = three;
					} else {
						amountA = two;
					}

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= three)
							amountA = desiredA;
						else if (exceed) {
							if (self2.hasRoof && rollChance() && rollChance())
								amountA = desiredA;
							else
								amountA = 0;
						} else if (ratio < 50 && stageA >= 3)
							amountA = desiredA;
						else if (ratio <= 30) {
							if (self2.hasRoof && rollChance())
								amountA = desiredA;
							else if (self2.hasLid && rollChance())
								amountA = 0;
							else if (rollChance() && rollChance())
								amountA = 0;
							else
								amountA = desiredA;
						} else {
							amountA = 0;
						}
					}
				} else if (decisionA == 1) {
					if (!low && !self2.hasLid) {
						if (self2.hasRoof && rollChance()) {
							amountA = two;
						} else if (rollChance() && rollChance() && rollChance())
							amountA = two;
						else
							amountA = 0;
					} else {
						amountA = 0;
					}

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= three)
							amountA = desiredA;
						else
							amountA = 0;
					}
				} else if (decisionA == 0)
					amountA = 0;
			} else if (GameScreen.bettingRound == 3) {
				int three = unitSize * 5;
				int two = unitSize << 2;

				if (decisionA == 4) {
					if (self2.hasPillar || self2.hasRoof) {
						amountA = availableA;
					} else if (rollChance()) {
						amountA = availableA;
					} else {
						// Example: 500 chips and a big blind of 20 give 25 << 1 = 50, so 1000,
						// which the stack clamp below cuts to 500.
						amountA = (availableA / unitSize << 1) * unitSize;
					}

					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 3) {
					if (low)
						amountA = availableA;
					else if (self2.hasWall && empty && rollChance() && rollChance())
						amountA = 0;
					else if (empty && rollChance() && rollChance() && rollChance())
						amountA = 0;
					else if (self2.hasRoof)
						amountA = availableA;
					else if (self2.hasPillar)
						amountA = three;
					else if (rollChance() && rollChance())
						amountA = three;
					else
						amountA = two;

					if (amountA < desiredA)
						amountA = desiredA;
				} else if (decisionA == 2) {
					if (low && rollChance()) {
						amountA = availableA;
					} else if (empty && rollChance() && rollChance()) {
						amountA = 0;
					} else if (self2.hasRoof && rollChance() && rollChance()) {
						amountA = availableA;
					} else if (self2.hasPillar && rollChance()) {
						amountA = three;
					} else if (rollChance() && rollChance() && rollChance()) {
						amountA = three;
					} else {
						amountA = two;
					}

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= three)
							amountA = desiredA;
						else if (exceed) {
							if (self2.hasRoof && rollChance())
								amountA = desiredA;
							else
								amountA = 0;
						} else if (ratio <= 30) {
							if (self2.hasRoof && rollChance())
								amountA = desiredA;
							else if (self2.hasLid && rollChance())
								amountA = 0;
							else if (rollChance() && rollChance())
								amountA = 0;
							else
								amountA = desiredA;
						} else {
							amountA = 0;
						}
					}
				} else if (decisionA == 1) {
					if (!low && !self2.hasLid) {
						if (self2.hasRoof && rollChance()) {
							amountA = two;
						} else if (rollChance() && rollChance() && rollChance())
							amountA = two;
						else
							amountA = 0;
					} else {
						amountA = 0;
					}

					if (amountA < desiredA) {
						if (amountA > 0 && desiredA <= three)
							amountA = desiredA;
						else
							amountA = 0;
					}
				} else if (decisionA == 0)
					amountA = 0;
			}

			// These overrides run in order before the clamps. Retries force all-in, default_
			// forces exactly the call, and forceA/forceB each take roundBet off once and are then
			// cleared.
			if (GameScreen.bonusRounds > 0) {
				amountA = availableA;
			}

			if (default_) {
				amountA = desiredA;
			}

			if (self.forceA) {
				if (amountA > 0) {
					amountA -= self.roundBet;

					if (amountA < 0) {
						amountA = 0;
					}
				}

				self.forceA = false;
			} else if (self.forceB) {
				if (amountA > 0) {
					amountA -= self.roundBet;

					if (amountA < 0) {
						amountA = 0;
					}
				}

				self.forceB = false;
			}

			// Never stake more than the chips held.
			if (amountA > availableA) {
				amountA = availableA;
			}

			// While scroll is locked, the stake is also capped by getBudget after the chips
			// clamp.
			if (GameScreen.isScrollLocked()) {
				int exposed = self.getBudget();

				if (amountA > exposed) {
					amountA = exposed;
				}
			}

			// After three raises the stake is cut back to exactly matching the current bet, so no
			// further raise is made.
			int adjusted = amountA;

			if (GameScreen.raiseCount >= 3) {
				if (self.roundBet + adjusted > target) {
					adjusted = target - self.roundBet;
				}
			}

			int after = self.roundBet + adjusted;

			// A zero stake checks when the plan offers a check and folds otherwise. Reaching the
			// bet, or falling short of it with a short stack, is a call. Going above it is a bet
			// when the plan contains 0 and a raise otherwise.
			if (adjusted == 0) {
				if (hasFirst) {
					self.outcome = 1;
				} else {
					self.outcome = 2;
				}
			} else if (after == target) {
				self.outcome = 3;
			} else if (after < target) {
				self.outcome = 3;
			} else if (hasLast) {
				self.outcome = 0;
			} else {
				self.outcome = 4;
			}

			GameScreen.betAmount = adjusted;

			if (self.outcome == 2 && plan[1] == 1) {
				self.outcome = 1;
			}
		}

		// This runs for both modes. For example, an chips total of 400 counts stakes above 50
		// (locked) or above 80.
		int overageLimit = GameScreen.isScrollLocked() ? this.chips.amount / 8 : this.chips.amount / 5;

		if (GameScreen.betAmount > overageLimit) {
			this.extra++;
		}

		// For the user seat, outcome and GameScreen.betAmount must be set before this call, since
		// only a computer seat chooses them above.
		if (this.outcome == 0) {
			Creature self = this;
			GameScreen.showEventMessage(0, self.spend(GameScreen.betAmount));

			if (self.chips.amount == 0) {
				self.allIns++;
			} else {
				self.bets++;
			}
		} else if (this.outcome == 1) {
			Creature self = this;
			GameScreen.showEventMessage(1, 666);
			self.playAnim(2);
			self.checks++;
		} else if (this.outcome == 4) {
			Creature self = this;
			// A raise first pays the call through payCall, then spends the rest of currentX. For
			// example, with currentX 100 and a call of 30, 30 is paid first and then 70 more.
			int before = this.chips.amount;
			self.payCall();
			GameScreen.showEventMessage(4, self.spend(GameScreen.betAmount - (before - self.chips.amount)));

			if (self.chips.amount == 0) {
				self.allIns++;
			} else if (self.chunkIndex == 0) {
				self.raises++;
			} else {
				self.reraises++;
			}

			// chunkIndex counts raises: the first is tallied in raises and later ones in reraises.
			self.chunkIndex++;
		} else if (this.outcome == 2) {
			Creature self = this;
			self.playAnim(1);
			GameScreen.showEventMessage(2, 666);
			self.folds++;

			int mode;

			if ((mode = GameScreen.bettingRound) == 0) {
				self.preflopFolds++;
			} else if (mode == 1) {
				self.flopFolds++;
			} else if (mode == 2) {
				self.turnFolds++;
			} else if (mode == 3) {
				self.riverFolds++;
			}
		} else if (this.outcome == 3) {
			payCall();
		}

		// Counted once per turn, including turns whose outcome matched none of the cases above.
		this.actions++;
	}

	/**
	 * Twice the sum of the call amount and the pot. Example: currentBet 100, roundBet 40 and a pot
	 * of 300 give (60 + 300) * 2 = 720.
	 */
	public final int getBudget() {
		int remaining;
		int total = (remaining = GameScreen.currentBet - this.roundBet) + GameScreen.pot.amount;

		return total << 1;
	}

	/**
	 * Even odds per call, so chaining n calls with && succeeds with probability 1 in 2^n. Three
	 * chained calls give 1 in 8.
	 */
	private static boolean rollChance() {
		if (Ticker.random(2) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void saveStats(Creature o) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bo);

		try {
			// The field order here must match loadStats exactly, including actions written after
			// potsEntered. Counters are stored as shorts, so values above 32767 come back negative.
			output.writeShort(GameScreen.handsPlayed);
			output.writeShort(o.splitWins);
			output.writeShort(o.soloWins);
			output.writeShort(o.showdownWins);
			output.writeShort(o.postFlopWins);
			output.writeShort(o.flopsSeen);
			output.writeShort(o.folds);
			output.writeShort(o.checks);
			output.writeShort(o.calls);
			output.writeShort(o.bets);
			output.writeShort(o.raises);
			output.writeShort(o.reraises);
			output.writeShort(o.preflopFolds);
			output.writeShort(o.flopFolds);
			output.writeShort(o.turnFolds);
			output.writeShort(o.riverFolds);
			output.writeShort(o.potsEntered);
			output.writeShort(o.actions);
			output.writeShort(o.allIns);
			output.writeLong(o.totalAmount);
			output.writeInt(o.biggestWin);
			output.writeInt(o.longestWinStreak);
			output.writeInt(o.longestWinlessRun);
			output.writeShort(o.showdowns);
			output.writeShort(o.highCardShowdowns);
			output.writeShort(o.pairShowdowns);
			output.writeShort(o.twoPairShowdowns);
			output.writeShort(o.tripsShowdowns);
			output.writeShort(o.straightShowdowns);
			output.writeShort(o.flushShowdowns);
			output.writeShort(o.fullHouseShowdowns);
			output.writeShort(o.tournamentsWon);
			output.writeShort(GameScreen.bestResults[0]);

			// Counts the filled entries from the front, which matches keepBestHand filling stack
			// front first.
			int rms_elements = 0;

			for (int i = 0; i < o.stack.length && o.stack[i] != null; i++) {
				rms_elements++;
			}

			output.writeByte(rms_elements);

			for (int i = 0; i < rms_elements; i++) {
				o.stack[i].writeState(output);
			}

			// Stored as record 1 of USER_STATS. Any exception abandons the save without a message.
			Ticker.saveRecord("USER_STATS", 1, bo.toByteArray());

			output.close();
			bo.close();
		} catch (Exception localException2) {
			return;
		}
	}

	/**
	 * Returns false when no record exists or reading fails. A failure part-way leaves the fields
	 * read so far already changed.
	 */
	private static boolean loadStats(Creature o) {
		byte[] rms_record;

		if ((rms_record = Ticker.loadRecord("USER_STATS", 1)) == null)
			return false;

		ByteArrayInputStream bo = new ByteArrayInputStream(rms_record);
		DataInputStream input = new DataInputStream(bo);
		try {
			GameScreen.handsPlayed = input.readShort();
			o.splitWins = input.readShort();
			o.soloWins = input.readShort();
			o.showdownWins = input.readShort();
			o.postFlopWins = input.readShort();
			o.flopsSeen = input.readShort();
			o.folds = input.readShort();
			o.checks = input.readShort();
			o.calls = input.readShort();
			o.bets = input.readShort();
			o.raises = input.readShort();
			o.reraises = input.readShort();
			o.preflopFolds = input.readShort();
			o.flopFolds = input.readShort();
			o.turnFolds = input.readShort();
			o.riverFolds = input.readShort();
			o.potsEntered = input.readShort();
			o.actions = input.readShort();
			o.allIns = input.readShort();
			o.totalAmount = input.readLong();
			o.biggestWin = input.readInt();
			o.longestWinStreak = input.readInt();
			o.longestWinlessRun = input.readInt();
			o.showdowns = input.readShort();
			o.highCardShowdowns = input.readShort();
			o.pairShowdowns = input.readShort();
			o.twoPairShowdowns = input.readShort();
			o.tripsShowdowns = input.readShort();
			o.straightShowdowns = input.readShort();
			o.flushShowdowns = input.readShort();
			o.fullHouseShowdowns = input.readShort();
			o.tournamentsWon = input.readShort();
			GameScreen.bestResults[0] = input.readShort();

			// Only that many entries are replaced, and later entries keep their current contents.
			int rms_elements = input.readByte();

			for (int i = 0; i < rms_elements; i++) {
				o.stack[i] = new Deck();
				o.stack[i].readState(input);
			}

			input.close();
			bo.close();

			return true;
		} catch (Exception localException2) {
		}
		return false;
	}

	/**
	 * Field order must match load. The name and position are written only for a seat with a chosen
	 * variant or for the user, and load applies the same test to its own restored values.
	 */
	public final void save(DataOutputStream output) {
		try {
			output.writeBoolean(this.seated);
			output.writeByte(this.mode);
			output.writeByte(this.variant);
			output.writeBoolean(this.fromTable);
			output.writeInt(this.seed);

			this.chips.save(output);

			if (this.variant >= 0 || this.mode == 0) {
				output.writeUTF(this.label);
				output.writeShort(this.baseY);
				output.writeShort(this.anchorY);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final void load(DataInputStream input) {
		try {
			this.seated = input.readBoolean();
			this.mode = input.readByte();
			this.variant = input.readByte();

			this.fromTable = input.readBoolean();

			this.seed = input.readInt();

			// fromTable is read before setVariant so the style comes from the table for table
			// characters. The slot flags are cleared to force reserveCharacter to reload the
			// backdrop.
			if (this.variant >= 0) {
				setVariant(this.variant);

				if (this.fromTable) {
					slotInUse[this.variant] = false;
					slotLoaded[this.variant] = false;

					reserveCharacter(this.variant);
					// randomColor false keeps the saved seed, so the reloaded character keeps its
					// colour.
					loadBodyImage(this.variant, true, false);
					loadSprite(this.variant);
				} else {
					setupVariant(this.variant, false);
				}
			}

			this.chips = new Hand(this.mode == 0 ? 1 : 2);
			this.chips.load(input);

			if (this.variant >= 0 || this.mode == 0) {
				this.label = input.readUTF();
				this.labelChars = this.label.toCharArray();

				// Re-registers the restored name so seats created afterwards do not reuse it.
				reserveName(this.label);

				this.baseY = input.readShort();
				this.anchorY = input.readShort();

				if (this.sprite != null) {
					this.sprite.y = this.anchorY;
				}
			}

			// The user's counters come back from USER_STATS, which the save wrote just before.
			if (this.mode == 0) {
				loadStats(this);
			}

			this.outcome = -1;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Requires tileSets[variant] to be loaded first. The sprite starts on sequence 1 at the seat's
	 * vertical anchor.
	 */
	private void loadSprite(int variant) {
		sprite = new SpriteAnimator(tileSets[variant]);
		playAnim(0);
		sprite.y = anchorY;
	}

	/**
	 * Uses the generated body's height when one exists, else the sprite's own backdrop height.
	 */
	public final int getHeight() {
		return bodyPart != null ? bodyPart.height : sprite.backdrop.height;
	}

	public final void setOverlayChars(char[] text, int duration) {
		// A remark shows for duration ms; a seat with no remark keeps its caption.
		if (text != null) {
			setOverlayChars(text, duration, 0);
		}
	}

	/**
	 * Advances the sprite once per call and restarts it with argument 6 when it stops playing.
	 * Sequence 5 at frame 5 or 6 starts a flash, and the zero check keeps it from restarting
	 * mid-flash. Example: anchorY 40 starts at 110 and, rising by 4, passes 168 after 15 ticks.
	 */
	public final void tick() {
		if (sprite != null) {
			sprite.update();

			if (!sprite.isPlaying()) {
				sprite.restart(6);
			} else if (sprite.getAnimation() == 5 && sprite.getFrame() >= 5 && sprite.getFrame() <= 6 && flashTimer == 0) {
				flashTimer = (short) (anchorY + 70);
				flashLimit = 168;
			}
		}

		if (flashTimer > 0) {
			flashTimer += 4;

			if (flashTimer >= flashLimit) {
				flashTimer = 0;
			}
		}
	}

	/**
	 * A seat counts as busy while its flash runs or its sprite is still playing.
	 */
	public final boolean isBusy() {
		if (this.flashTimer > 0) {
			return true;
		} else if (this.sprite != null) {
			return this.sprite.isPlaying();
		} else {
			return false;
		}
	}

	/**
	 * Maps game animation ids to sprite sequences, some with a frame duration, and does nothing in
	 * fast mode. Example: id 7 plays sequence 2 with 30. Id 6 ends on sequence 0, while id 5
	 * leaves seq at -1 and plays nothing.
	 */
	public final void playAnim(int animation) {
		if (sprite != null && !GameScreen.fastMode) {
			int seq = -1;
			int duration = 0;

			switch (animation) {
			case 0:
				seq = 1;
				break;
			case 9:
				seq = 6;
				duration = 25;
				break;
			case 7:
				seq = 2;
				duration = 30;
				break;
			case 8:
				seq = 3;
				duration = 30;
				break;
			case 3:
				seq = 5;
				break;
			case 2:
				seq = 4;
				break;
			case 1:
				seq = 7;
				break;
			case 4:
				seq = 8;
				break;
			case 6:
				seq = 0;
			case 5:
			}

			if (seq >= 0) {
				if (duration == 0) {
					sprite.play(seq);
				} else {
					sprite.play(seq, duration);
				}
				nextActionTime = System.currentTimeMillis() + 3000 * (1 + Ticker.random(4));
			}
		}
	}

	public final void brandmark(Graphics g, int parameter) {
	}

	/**
	 * Without a generated body it draws the slot's own backdrop. Otherwise it rebinds the shared
	 * body image before drawing, since bodyPart's backdrop can be shared by other seats.
	 */
	public final void draw0(Graphics g, int xParam, int offset) {
		if (sprite != null) {
			int y = baseY - offset;

			if (bodyPart == null) {
				sprite.backdrop.draw(g, xParam + 0 - 1, y, sprite.y, 0);
				return;
			}

			bodyPart.image = bodyImage;
			bodyPart.draw(g, xParam + 0 - 1, y, sprite.y, 0);
		}
	}

	/**
	 * sprite.x is set before drawing. The body frame is chosen from the sprite's current animation
	 * and frame step so the two stay in step.
	 */
	public final void drawFace(Graphics g, int offset) {
		int t = baseY - offset;

		sprite.x = t;

		if (bodyPart != null) {
			bodyPart.image = bodyImage;
			bodyPart.draw(g, bodyPart.frameFor(sprite.getAnimation(), sprite.getFrameStep()), t, sprite.y, 0);
		}

		sprite.draw(g, 0);
	}

	static {
		slotBusy = new boolean[8];
	}

	/**
	 * Location 0 draws nothing. The name is drawn 34 pixels below anchorY, with the chips one line
	 * below and the overlay two lines below while unexpired. Example: a line height of 14 gives a
	 * spacing of 12. The out-of-hand marker waits until any sequence-7 animation from a fold has
	 * passed frame 5.
	 */
	public final void paint(Graphics g, int location, int offset, boolean needsSpacing) {
		if (location > 0) {
			int t = baseY - offset;

			int s = yOffsets[location];
			int b = anchorY + 20 + 14;
			int c = GameController.font.lineHeight() - 2;

			GameScreen.drawText(g, this.labelChars, t + s, b, needsSpacing ? 12599360 : -1, 0, 17);

			GameScreen.drawText(g, this.chips.label, t + s, b + c, -1, 2, 17);

			if (this.overlayText != null && (this.overlayUntil < 0L || System.currentTimeMillis() < this.overlayUntil))
				GameScreen.drawText(g, this.overlayText, t + s, b + (c << 1), -1, this.overlayAlign, 17);

			if (!this.inHand && (!this.sprite.isPlaying() || this.sprite.getAnimation() != 7 || this.sprite.getFrame() > 5))
				Game.tableSprites.draw(g, 18, t + s, anchorY + 66, 20);
		}
	}
}
