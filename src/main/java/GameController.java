/*
 * Drives the whole program as a numbered state machine built only from static fields. setNextState
 * records a wanted state. applyNextState runs that state's entry routine and commits it.
 * updateCurrentState then runs the per-tick handler for the committed state, and render draws
 * whatever that state shows. Three loading states run one after another: title art, text tables
 * and sprite sheets, then the stored settings. After that the code builds nested menus from
 * Menu.definitions, shows text dialogs and scrolling card lists, and saves settings to a record.
 * It also manages the two softkeys, whose frames come from a row of keyBindings and slide up into
 * place when they change.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Every member is static, so the class is one global controller. Its fields are shared by the
 * update handlers, which run on the game loop, and by render.
 */
public class GameController
{
    /**
     * While true, render ignores the current state and draws only the black screen with two text
     * lines. applyDisplayMode turns it on when a match starts.
     */
    public static boolean    splashActive    = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static boolean redrawAll;
    public static TextTable strings;
    /**
     * This field changes in applyNextState, and also directly in handleMenuInput action 100 and in
     * updateScrollList. Those two direct writes skip the entry routine.
     */
    public static byte currentState;
    /**
     * A pending request. It takes effect at the next applyNextState, provided it differs from
     * currentState and is a state number that applyNextState accepts.
     */
    public static byte nextState;
    /**
     * applyNextState copies the old state here just before it commits the new one.
     */
    public static byte previousState;

    private static byte lastRepeatKey = (byte)-1;
    private static byte lastRepeatKeyAlt = (byte)-1;

    public static BitmapFont font;
    public static BitmapFont largeFont;
    public static TextTable textTable;
    public static Image backgroundImage;
    public static Image titleImage;
    public static Image logoImage;
    public static Menu        currentMenu;
    public static byte loadStep;
    public static byte lastDrawnStep;
    public static byte textVariant; // offset added to text id 98 on the splash

    // Softkey frames per layout: { left frame, right frame, slide-in flag }
    public static final byte[][] keyBindings = {
        { -1, -1, 0 }, { -1, 0, 0 }, { 40, 0, 1 }, { 2, 0, 1 }, { 40, -1, 0 }, { 40, 39, 0 }, { -1, 39, 0 }
    };
    public static char[] playerName;   // Creature nickname as char array for input cursor
    public static String playerNameText = "YOU";  // Creature nickname as String for display

    public static boolean musicEnabled = true;

    /**
     * Index of the keyBindings row that is currently shown. selectStage compares against this row
     * before it overwrites it.
     */
    public static byte stageIndex = 0;
    /**
     * Extra downward shift, in pixels, for the left and right softkey. paintStageHud adds it to
     * the bottom edge, so a positive value starts the softkey below the screen. tickScrollOffsets
     * then lifts it 4 pixels per tick.
     */
    public static short[] scrollOffsets = new short[2];
    /**
     * Stored in the SETTINGS record. It is set once the name menu is confirmed with action 148.
     * After that, enterNameInput does nothing and updateNameInput moves straight on to state 20.
     */
    public static boolean finished;
    /**
     * Stored in the SETTINGS record. It is set by action 148 in the stats menu. chooseNextScreen
     * sends mode 0 through state 15 only while this is false.
     */
    public static boolean completed;
    /**
     * loadMainMenu resets this to 0 and passes it to readAppProperties, which compares it against
     * 4.
     */
    public static byte selectedOption = 0;

    /**
     * One flag, written to and read from the record after the 22 menu values, so its position in
     * the record is fixed.
     */
    public  static boolean[] unlockedFlags = new boolean[1];
    static final Fixed fractionSmall = Fixed.parse("0.042");

    static final Fixed fractionThird = Fixed.parse("0.333");
    /**
     * menuY is this fraction of the screen height. On a 320 pixel tall screen it is about 272,
     * near the bottom.
     */
    static final Fixed fractionHigh  = Fixed.parse("0.850");
    public static int    menuY;

    // Text ids of the credits; -1 is an empty line, 186 is replaced by Device.versionText
    static final short[] creditsLines = new short[] { 178, -1, -1, 179, 180, -1, -1, 181, 182, -1, -1, 183, 184, -1, -1, 185, -1, -1, 186, -1, -1, 187 };
    /**
     * Built on the first enterCredits call and kept. Later visits reuse it, even if
     * Device.versionText has changed since.
     */
    private static char          creditsText[];
    /**
     * The credits start one sixteenth of the screen height from the top, for example 20 on a 320
     * pixel tall screen.
     */
    static final Fixed fractionSixteenth = Fixed.parse("0.0625");

    /**
     * Top of the credits text. It drops by one each tick until the whole block has left the top of
     * the screen.
     */
    private static int creditsY;
    /**
     * Pixel height of the full credits text. It is measured once with largeFont when the text is
     * built.
     */
    private static int creditsHeight;

    /**
     * Title shown above dialogs and card lists. It may be null: Menu.paintTitle receives whatever
     * is set here.
     */
    public static char[] headerText;
    /**
     * Up to three text bodies, one per column or page. showListDialog refuses any input longer
     * than three, so this array is never resized.
     */
    public static char[][] optionTexts   = new char[3][];
    /**
     * The kind passed to showDialog or showListDialog. Kind 1 waits for confirm or cancel. Kinds
     * 0, 2, 3 and 4 react only to confirm, with 3 adding scrolling and 4 adding paging.
     * updateScroll ignores input for any other value.
     */
    public static int              dialogMode;
    /**
     * Page shown in dialog kind 4. It stays between 0 and optionTexts.length - 1.
     */
    public static byte        menuIndex;
    public static byte        savedStateFrom;
    /**
     * State committed when the dialog or list is confirmed.
     */
    public static byte        confirmState;
    /**
     * State committed when a kind 1 dialog is cancelled.
     */
    public static byte        cancelState;
    /**
     * Set to largeFont by initLayout. Every dialog and list helper measures and draws with it, so
     * initLayout must run before any of them.
     */
    private static BitmapFont textFont;
    /**
     * Top margin of the scrolling band. paintScrollList and paintLayoutGrid use the same value as
     * the bottom margin, and scrollPos is never moved below it.
     */
    public static int              scrollLimit;
    /**
     * Y of the top of the scrolling content. Scrolling down lowers it by one line at a time, and
     * scrolling up raises it until it is clamped at scrollLimit.
     */
    public static int              scrollPos;
    /**
     * X position of each body column. It is paired with optionAlign, which is ORed with 16 when
     * drawn.
     */
    public static int[] optionX = new int[3];
    public static int[] optionAlign = new int[3];
    /**
     * keyBindings row that was active when a dialog or list opened. returnToMenu and
     * updateScrollList restore it.
     */
    public static int              savedStateIndex;

    /**
     * headerY is this fraction of the height, roughly 30 on a 320 pixel tall screen.
     */
    public static final Fixed fractionMedium = Fixed.parse("0.094");

    public static int              headerY;
    public static int              headerX;
    /**
     * When true, closing a dialog also calls Menu.restore on the open menu, with restoreIndex
     * cleared to -1.
     */
    public static boolean             autoSelect;

    /**
     * Horizontal margin, about 5.5% of the width. It also sets the wrap width of showDialog, which
     * is the width minus two margins.
     */
    public static int marginX;
    /**
     * Vertical start and scroll limit for the full screen dialogs that handleMenuInput opens.
     */
    public static int marginY;

    /**
     * Two column x positions: the margin, and the margin plus half the width.
     */
    public static int[] columnXsWide;
    public static int[] columnXsCentered;
    /**
     * A left column at the margin and a second column ending one margin from the right edge. It is
     * paired with narrowMargins for the score table.
     */
    public static int[] columnXsRight;

    static final Fixed fractionLarge = Fixed.parse("0.155");
    static final Fixed fractionFine  = Fixed.parse("0.055");

    /**
     * Passed to showListDialog as per-column alignment values, not as margins. Both columns get
     * the same value.
     */
    static final int[] wideMargins = new int[] { 4, 4 };
    /**
     * Alignment values for the score table. The second column differs from the first so that the
     * numbers sit against columnXsRight.
     */
    static final int[] narrowMargins = new int[] { 4, 8 };

    /**
     * Ten rows of five cards, given as (suit, rank), the same order setupRecordList uses.
     * setupSelectList shows row i with the text textIndexes[i] under it.
     */
    static final Card[][] boardLayout = new Card[][] {
        { new Card(0, 8), new Card(0, 9), new Card(0, 10), new Card(0, 11), new Card(0, 12) },
        { new Card(3, 2), new Card(3, 3), new Card(3, 4), new Card(3, 5), new Card(3, 6) },
        { new Card(1, 11), new Card(3, 11), new Card(0, 11), new Card(2, 11), new Card(2, 1) },
        { new Card(1, 8), new Card(0, 8), new Card(2, 8), new Card(3, 12), new Card(2, 12) },
        { new Card(2, 8), new Card(2, 11), new Card(2, 0), new Card(2, 4), new Card(2, 5) },
        { new Card(3, 5), new Card(2, 6), new Card(1, 7), new Card(2, 8), new Card(0, 9) },
        { new Card(3, 3), new Card(0, 3), new Card(2, 3), new Card(1, 9), new Card(0, 12) },
        { new Card(1, 12), new Card(0, 12), new Card(3, 1), new Card(2, 1), new Card(3, 9) },
        { new Card(1, 10), new Card(0, 10), new Card(0, 0), new Card(2, 6), new Card(3, 7) },
        { new Card(2, 12), new Card(3, 1), new Card(1, 2), new Card(3, 3), new Card(0, 4) }
    };

    static final Card[][] altBoardLayout = new Card[][] {
        { new Card(3, 3), new Card(3, 2), new Card(3, 1), new Card(3, 0), new Card(3, 12) },
        { new Card(1, 3), new Card(3, 2), new Card(0, 1), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 4), new Card(3, 2), new Card(0, 1), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 4), new Card(3, 3), new Card(0, 1), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 4), new Card(3, 3), new Card(0, 2), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 4), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 12) },
        { new Card(1, 4), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 0) },
        { new Card(1, 5), new Card(3, 2), new Card(0, 1), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 5), new Card(3, 3), new Card(0, 1), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 5), new Card(3, 3), new Card(0, 2), new Card(2, 0), new Card(2, 12) },
        { new Card(1, 5), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 12) },
        { new Card(1, 5), new Card(3, 3), new Card(0, 2), new Card(2, 1), new Card(2, 0) }
    };

    /**
     * One text id per boardLayout row. None is -1, so every row gets a caption.
     */
    static final int[] textIndexes = new int[] { 45, 46, 47, 48, 49, 50, 51, 52, 53, 54 };

    /**
     * Text ids for the list being shown, in step with activeLayout. An entry of -1 means that row
     * has no caption.
     */
    public static int[] activeTextIds;
    /**
     * Rows of cards drawn by paintLayoutGrid in state 12. A null row or a null card ends drawing
     * of that level.
     */
    public static Card[][] activeLayout;
    /**
     * Caption under each row of activeLayout. A null entry skips both the caption and its spacing.
     */
    public static char[][] activeTexts;
    /**
     * Top margin of the card lists: 0.175 of the height, about 56 on a 320 pixel tall screen.
     */
    static final Fixed fractionWide = Fixed.parse("0.175");

    /**
     * Total pixel height of every card row plus its captions. updateScrollList stops scrolling
     * down once the content bottom reaches the bottom margin.
     */
    public static int contentHeight;
    /**
     * 0 while the name menu is being navigated, 1 while the name itself is being typed.
     */
    public static byte nameStep;
    /**
     * Two images loaded by enterNameInput. paintNameInput picks one with Menu.values[8].
     */
    public static Image[] faceImages;
    /**
     * Indexed by GameScreen.mode. 125 and 140 are the menu actions that pick modes 0 and 1.
     */
    private static final int[] characterTextIds = { 125, 140 };
    /**
     * Result of Game.hasSave, taken when state 20 is entered. When it is false, updateGameOverPlay
     * moves straight on.
     */
    private static boolean slotAvailable;
    public static final String[][] packNames = {
        { "R2.PAK", "R6.PAK" }
    };

    /**
     * Only requests state 1. Nothing loads until the first updateCurrentState applies the request.
     */
    public static boolean init() {
        setNextState((byte) 1);
        return true;
    }

    /**
     * Only records the request. Entry routines run later, inside applyNextState, so several calls
     * within one tick leave just the last one.
     */
    public static void setNextState(byte state) {
        nextState = state;
    }

    public static int getCurrentState() {
        return currentState;
    }

    /**
     * Commits nextState with its entry routine. States 0, 11, 12, 18 and 21 have no entry work and
     * are committed as they are. A request that equals currentState is ignored, as is a negative
     * one or any number not listed, so the request stays pending and is checked again every tick.
     */
    public static void applyNextState() {
        if (currentState == nextState) {
            return;
        }
        if (nextState < 0) {
            return;
        }
        switch (nextState) {
            case 0:
            case 11:
            case 12:
            case 18:
            case 21:
                break;
            case 1:
                enterBlankState();
                break;
            case 2:
                enterIdleState();
                break;
            case 3:
                enterLoadingState();
                break;
            case 4:
                enterMainMenu();
                break;
            case 5:
                enterPlayState();
                break;
            case 6:
                enterOptionsMenu();
                break;
            case 7:
                enterPauseState();
                break;
            case 10:
                enterCredits();
                break;
            case 13:
                openPlatformUrl();
                break;
            case 14:
                enterNameInput();
                break;
            case 15:
                enterStatsMenu();
                break;
            case 17:
                resetStats();
                break;
            case 20:
                enterScoreMenu();
                break;
            default:
                return;
        }
        // This must come before the assignment below, or previousState would get the new value.
        previousState = currentState;
        currentState = nextState;
    }

    /**
     * Applies any pending request, then runs one tick of the handler for the committed state. It
     * returns true only in state 0 or an unlisted state. Every handled state returns false,
     * including the idle state 18. States 1 to 3 each run their loader once, because each loader
     * requests the following state.
     */
    public static boolean updateCurrentState() {
        applyNextState();
        switch (currentState) {
            case 0:
                return true;
            case 1:
                loadTitleAssets();
                return false;
            case 2:
                loadGameAssets();
                return false;
            case 3:
                loadMainMenu();
                return false;
            case 4:
                handleMenuInput();
                return false;
            case 5:
                updatePlay();
                return false;
            case 6:
                updateMenu();
                return false;
            case 7:
                updateExitState();
                return false;
            case 10:
                updateCredits();
                return false;
            case 11:
                updateScroll();
                return false;
            case 12:
                updateScrollList();
                return false;
            case 13:
                returnToMenu();
                return false;
            case 14:
                updateNameInput();
                return false;
            case 15:
                updateStatsView();
                return false;
            case 17:
                updateSettingsReset();
                return false;
            case 18:
                return false;
            case 20:
                updateGameOverPlay();
                return false;
            case 21:
                updateStatsNext();
                return false;
            default:
                return true;
        }
    }

    /**
     * The second and third arguments are the fill width and height for the splash. They are also
     * passed on to each paint routine. States without a case, such as 13, 17, 18 and 21, draw
     * nothing, and the previous frame stays on screen.
     */
    public static void render(Graphics graphics, int orientationMode, int unused) {
        // The splash takes priority over every state until something clears splashActive.
        if (splashActive) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, orientationMode, unused);
            // Text 42 in demo mode and 41 otherwise, 2 pixels from the bottom left. Text 98 +
            // textVariant is placed at the top left.
            textFont.drawChars(graphics, textTable.get(GameScreen.demo ? 42 : 41),
                    2, Device.height - 2, 36);
            textFont.drawChars(graphics, textTable.get(98 + textVariant),
                    2, 2, 20);
            return;
        }
        switch (currentState) {
            case 1:
                paintSplashScreen(graphics, orientationMode, unused);
                break;
            case 2:
                paintStepSplash(graphics, orientationMode, unused);
                break;
            case 3:
                paintLoadingText(graphics, orientationMode, unused);
                break;
            case 4:
                paintMenuOverlay(graphics, orientationMode, unused);
                break;
            case 5:
                paintPlay(graphics, orientationMode, unused);
                break;
            case 6:
                paintMenuOverlayStub(graphics, orientationMode, unused);
                break;
            case 7:
                paintMenu(graphics, orientationMode, unused);
                break;
            case 10:
                paintCredits(graphics, orientationMode, unused);
                break;
            case 11:
                paintScrollList(graphics);
                break;
            case 12:
                paintLayoutGrid(graphics, activeLayout, activeTexts);
                break;
            case 14:
                paintNameInput(graphics, orientationMode, unused);
                break;
            case 15:
            case 19:
                paintStats(graphics, orientationMode, unused);
                break;
            case 20:
                paintGameOver(graphics, orientationMode, unused);
                break;
            default:
                break;
        }
    }

    // Switches the softkey layout; softkeys that change slide in from below.
    public static void selectStage(int index) {
        // A slot starts below the screen, by its frame width, only when three things hold: the new
        // row has a frame in that slot, the frame differs from the one shown now, and the row's
        // slide flag is 1. For example, going from row 4 {40,-1,0} to row 2 {40,0,1} leaves slot 0
        // at 0 because frame 40 is unchanged, while slot 1 gets frameWidth(0).
        for (int slot = 0; slot <= 1; slot++) {
            byte newKey = keyBindings[index][slot];
            if (newKey <= -1
                    || newKey == keyBindings[stageIndex][slot]
                    || (keyBindings[index][2] & 1) == 0) {
                scrollOffsets[slot] = 0;
            } else {
                scrollOffsets[slot] = (short) Game.softkeys.frameWidth(newKey);
            }
        }
        // Must follow the loop, because the loop compares against the row that is still showing.
        stageIndex = (byte) index;
    }

    /**
     * Lifts each softkey 4 pixels per call and clamps at 0. For example, an offset of 10 becomes
     * 6, then 2, then 0 instead of -2, so it is in place after three ticks.
     */
    public static void tickScrollOffsets() {
        for (int slot = 0; slot <= 1; slot++) {
            if (scrollOffsets[slot] > 0) {
                scrollOffsets[slot] -= 4;
                if (scrollOffsets[slot] < 0) {
                    scrollOffsets[slot] = 0;
                }
            }
        }
    }

    /**
     * True when a softkey whose frame has type 1 (frame 2 or 39) is pressed. Slot 0 is checked
     * with mask 131072 and slot 1 with 262144. handleMenuInput treats this as stepping back out of
     * the menu.
     */
    public static boolean isActionPressed() {
        return (getKeyType(0) == 1 && Device.pressed(131072))
                || (getKeyType(1) == 1 && Device.pressed(262144));
    }

    /**
     * True for any key in mask 65568, or for a softkey whose frame has type 0 (frame 40).
     * handleMenuInput and updateGameOverPlay treat this as choosing the highlighted item. A frame
     * 0 softkey has type 2 and matches neither this nor isActionPressed.
     */
    public static boolean isBackPressed() {
        if (Device.pressed(65568)) {
            return true;
        }
        if (getKeyType(1) == 0 && Device.pressed(262144)) {
            return true;
        }
        return getKeyType(0) == 0 && Device.pressed(131072);
    }

    /**
     * Returns -1 for an empty slot.
     */
    public static int getKeyCode(int slot) {
        return keyBindings[stageIndex][slot];
    }

    /**
     * Maps a softkey frame to its role: frame 0 gives 2, frames 2 and 39 give 1, frame 40 gives 0,
     * and anything else, including an empty slot, gives -1. For row 5 {40,39}, slot 0 is type 0
     * and slot 1 is type 1.
     */
    public static int getKeyType(int slot) {
        switch (getKeyCode(slot)) {
            case 0:
                return 2;
            case 2:
            case 39:
                return 1;
            case 40:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Draws the left softkey at x 1 and the right one at width - 1, both measured from the bottom
     * edge at height - 1. Each softkey is pushed down by its own slide offset. An empty slot (-1)
     * is not drawn.
     */
    public static void paintStageHud(Graphics graphics) {
        if (keyBindings[stageIndex] == null) {
            return;
        }
        int baseY = Device.height - 1;
        byte key0 = keyBindings[stageIndex][0];
        int y0 = baseY + scrollOffsets[0];
        if (key0 > -1) {
            Game.softkeys.draw(graphics, key0, 1, baseY + scrollOffsets[0],
                    36);
        }
        byte key1 = keyBindings[stageIndex][1];
        if (key1 > -1) {
            Game.softkeys.draw(graphics, key1, Device.width - 1, baseY + scrollOffsets[1],
                    40);
        }
    }

    /**
     * Returns the larger frame width of the two softkeys, or 0 before the softkey sheet is loaded.
     * paintMenuOverlay uses this width as the height to keep clear at the bottom.
     */
    public static int getStageTextWidth() {
        if (Game.softkeys == null) {
            return 0;
        }
        int width = 0;
        byte key0 = keyBindings[stageIndex][0];
        if (key0 > -1) {
            width = Game.softkeys.frameWidth(key0);
        }
        byte key1 = keyBindings[stageIndex][1];
        if (key1 > -1 && width < Game.softkeys.frameWidth(key1)) {
            width = Game.softkeys.frameWidth(key1);
        }
        return width;
    }

    /**
     * serviceRepaints blocks until the queued paint has finished, so the frame is on screen when
     * this returns.
     */
    public static void repaint() {
        Device.instance.repaint();
        Device.instance.serviceRepaints();
    }

    /**
     * Record layout, in order: one byte that is nonzero when a name follows, the name in UTF form,
     * finished, completed, 22 ints from Menu.values, then one unlock flag. loadSettings reads the
     * same order, so the two methods must change together. A write error is swallowed, and
     * whatever was written up to that point is still stored as record 1 of "SETTINGS".
     */
    public static void saveSettings() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        try {
            if (playerName != null) {
                // The length byte is only tested for being positive on load. The real length is
                // carried by writeUTF.
                output.writeByte(playerNameText.length());
                output.writeUTF(playerNameText);
            } else {
                output.writeByte(0);
            }
            output.writeBoolean(finished);
            output.writeBoolean(completed);
            for (int i = 0; i < 22; i++) {
                output.writeInt(Menu.values[i]);
            }
            for (int i = 0; i < 1; i++) {
                output.writeBoolean(unlockedFlags[i]);
            }
        } catch (Exception ex) {
        }
        Ticker.saveRecord("SETTINGS", 1, buffer.toByteArray());
    }

    /**
     * Returns false when there is no record or when any read fails. Fields read before the failure
     * keep their new values. The stored name is copied into an 8 character array padded with
     * spaces. A stored name longer than 8 characters makes getChars throw, which ends up in the
     * false return.
     */
    public static boolean loadSettings() {
        byte[] data = Ticker.loadRecord("SETTINGS", 1);
        if (data == null) {
            return false;
        }
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(buffer);
        try {
            int nameLen = input.readByte();
            if (nameLen > 0) {
                playerNameText = input.readUTF();
                playerName = new char[8];
                for (int i = 0; i < 8; i++) {
                    playerName[i] = ' ';
                }
                playerNameText.getChars(0, playerNameText.length(), playerName, 0);
            }
            finished = input.readBoolean();
            completed = input.readBoolean();
            for (int i = 0; i < 22; i++) {
                Menu.values[i] = input.readInt();
            }
            for (int i = 0; i < 1; i++) {
                unlockedFlags[i] = input.readBoolean();
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * State 1 has no entry work; its loading happens in loadTitleAssets on the next tick.
     */
    private static void enterBlankState() {
    }

    /**
     * Loads four images and two fonts from R0.PAK. initLayout must come after the fonts, because
     * it copies largeFont into textFont. The one second sleep runs on the calling thread and holds
     * the title image on screen before state 2 is requested.
     */
    private static void loadTitleAssets() {
        Image[] logoBitmaps = Ticker.loadAll("R0.PAK", 0, 4, MIDletMM.instance);
        titleImage = logoBitmaps[0];
        backgroundImage = logoBitmaps[1];
        logoImage = logoBitmaps[2];
        Menu.backdrop = logoBitmaps[3];
        font = new BitmapFont(MIDletMM.instance, "R0.PAK", 6, 7);
        font.setPalette(1, new int[][] { { -16777216, -1 } });
        largeFont = new BitmapFont(MIDletMM.instance, "R0.PAK", 8, 9);
        initLayout();
        Creature.initSheets(13);
        loadStep = 0;
        lastDrawnStep = 0;
        try {
            Thread.sleep(1000L);
        } catch (Exception ex) {
        }
        setNextState((byte) 2);
    }

    /**
     * Draws nothing until titleImage is loaded. Anchor 3 is HCENTER | VCENTER, so the image is
     * centred on (halfWidth, centerY).
     */
    private static void paintSplashScreen(Graphics graphics, int orientationMode, int unused) {
        if (titleImage != null) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, Device.instance.getWidth(),
                    Device.instance.getHeight());
            graphics.drawImage(titleImage, Device.halfWidth, centerY, 3);
        }
    }

    private static void enterIdleState() {
    }

    /**
     * Runs once in state 2. loadStep is 1 while the text tables and sprite sheets load and 2
     * afterwards, and paintStepSplash keys its two screens on it. All sheets are read before the
     * one second pause, and then state 3 is requested.
     */
    private static void loadGameAssets() {
        loadStep++;
        System.gc();
        Thread.yield();
        textTable = TextTable.load(MIDletMM.instance, "R7.PAK", 2, 262);
        strings = TextTable.load(MIDletMM.instance, "R7.PAK", 3, 250);
        GameScreen.stringTable = TextTable.load(MIDletMM.instance, "R7.PAK", 4, 54);
        Creature.namesA = TextTable.load(MIDletMM.instance, "R2.PAK", 2, 76);
        Creature.namesB = TextTable.load(MIDletMM.instance, "R2.PAK", 3, 76);
        // One image shared by the card, softkey and table sprite sheets.
        Image backgroundSprite = Ticker.loadImage("R7.PAK", 0,
        MIDletMM.instance);
        Card.sprites = new Backdrop();
        Card.sprites.loadFrames(MIDletMM.instance, "R2.PAK", 4);
        Card.sprites.image = backgroundSprite;
        Game.softkeys = new Backdrop();
        Game.softkeys.loadFrames(MIDletMM.instance, "R7.PAK", 1);
        Game.softkeys.image = backgroundSprite;
        // Must follow the softkey frame load, because it reads frame 51 of that sheet.
        GameScreen.markerFrame = Game.softkeys.frame(51);
        Game.tableSprites = new Backdrop();
        Game.tableSprites.loadFrames(MIDletMM.instance, "R2.PAK", 5);
        Game.tableSprites.image = backgroundSprite;
        Menu.sprites = new Backdrop();
        Menu.sprites.loadImage(MIDletMM.instance, "R2.PAK", 6);
        Menu.sprites.loadFrames(MIDletMM.instance, "R2.PAK", 7);
        // Text 66 gives the default name. loadMainMenu first clears playerName through
        // resetSettings and then restores any stored name.
        playerName = textTable.get(66);
        playerNameText = String.valueOf(playerName);
        System.gc();
        loadStep++;
        try {
            Thread.sleep(1000L);
        } catch (Exception ex) {
        }
        setNextState((byte) 3);
    }

    /**
     * Paints a step only once. lastDrawnStep blocks repeats, so the screen keeps the last picture
     * until loadStep moves on. Step 1 shows the background image and step 2 shows the loading
     * text.
     */
    private static void paintStepSplash(Graphics graphics, int orientationMode, int unused) {
        if (lastDrawnStep >= loadStep) {
            return;
        }
        switch (loadStep) {
            case 1:
                if (backgroundImage != null) {
                    graphics.setColor(0xAACACC);
                    graphics.fillRect(0, 0, Device.width, Device.height);
                    graphics.drawImage(backgroundImage, Device.halfWidth, centerY, 3);
                }
                break;
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, Device.width, Device.height);
                textFont.drawChars(graphics,
                        textTable.get(GameScreen.demo ? 42 : 41), 2,
                        Device.height - 2, 36);
                break;
        }
        lastDrawnStep = loadStep;
    }

    private static void enterLoadingState() {
    }

    /**
     * Settings are applied from Menu.values first, then the stored record is read and its values
     * are applied. An unreadable record is deleted.
     */
    private static void loadMainMenu() {
        Creature.loadBodySets("R6.PAK");
        Creature.releaseAllSlots();
        // Re-applies the current Menu.values first, so negative entries take their defaults. It
        // also clears the name and the finished and completed flags before the record is read.
        resetSettings();
        selectedOption = 0;
        if (!loadSettings()) {
            Ticker.delete("SETTINGS");
        }
        // Settings 0 to 7 are re-applied from the values just loaded. Index 8, the face picture,
        // has no case in applySetting.
        for (int i = 0; i < 8; i++) {
            applySetting(i);
        }
        // selectedOption is 0 here, so readAppProperties always takes its link branch on this
        // path.
        readAppProperties(selectedOption);
        setNextState((byte) 7);
    }

    /**
     * Same text as the splash overlay: 41, or 42 in demo mode, at the bottom left.
     */
    private static void paintLoadingText(Graphics graphics, int orientationMode, int unused) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Device.width, Device.height);
        textFont.drawChars(graphics, textTable.get(GameScreen.demo ? 42 : 41), 2, Device.height - 2, 36);
    }

    /**
     * Entry of state 7, the screen after loading. It clears menu focus and computes menuY, where
     * paintMenu draws text 33.
     */
    private static void enterPauseState() {
        Menu.focusIndex = -1;
        Menu.setMode((byte) -1);
        menuY = Fixed.mul(Fixed.fromInt(Device.height),
                fractionHigh).toInt();
    }

    /**
     * Any key in mask 196640 moves on to state 4. The three loading images are then dropped so the
     * collector can reclaim them, which also makes paintMenu stop after the background.
     */
    private static void updateExitState() {
        if (Device.held(196640)) {
            setNextState((byte) 4);
            Device.clearKeys(196640);
            logoImage = null;
            backgroundImage = null;
            titleImage = null;
            System.gc();
        }
        Menu.tick();
    }

    /**
     * Draws the logo centred, text 33 at menuY, and text 182 at the bottom left. Once logoImage is
     * null, only the menu background is painted.
     */
    private static void paintMenu(Graphics graphics, int orientationMode, int unused) {
        Menu.paintBackground(graphics);
        if (logoImage == null) {
            return;
        }
        Backdrop.draw(graphics, logoImage, Device.width >> 1,
                Device.height >> 1, 0, 0,
                logoImage.getWidth(), logoImage.getHeight(), 3, 0);
        largeFont.drawChars(graphics, textTable.get(33),
                Device.width >> 1, menuY, 17);
        largeFont.drawChars(graphics, textTable.get(182), 2,
                Device.height - 2, 36);
    }

    /**
     * The backdrop and menu sprites are reloaded only if they are null. The whole menu stack is
     * dropped before the root menu opens. GameScreen.player is replaced on every entry.
     */
    private static void enterMainMenu() {
        if (Menu.backdrop == null) {
            Menu.backdrop = Ticker.loadImage("R0.PAK", 3, MIDletMM.instance);
        }
        if (Menu.sprites == null) {
            Menu.sprites = new Backdrop();
            Menu.sprites.loadImage(MIDletMM.instance, "R2.PAK", 6);
            Menu.sprites.loadFrames(MIDletMM.instance, "R2.PAK", 7);
        }
        // closeMenu only pops one level. Setting currentMenu to null afterwards drops anything
        // left on the stack.
        closeMenu();
        currentMenu = null;
        Game.reset();
        Menu.reset();
        // The root menu is definition 9 when the game link is enabled and 10 otherwise.
        openMenu(Device.gameLinkEnabled ? 9 : 10);
        GameScreen.player = new Creature(0, -1, GameScreen.seatX(0),
                GameScreen.seatY(0), false);
    }

    /**
     * One tick of menu input for the current menu, which must not be null. It returns the selected
     * action when no case here handles it, so callers can react to actions such as 147 or 148.
     * Every other path returns -1.
     */
    private static int handleMenuInput() {
        int keyMask = Device.pollKeys();
        tickScrollOffsets();
        Menu.tick();
        // 0x3104 is the union of the two cursor masks 4100 and 8448. When moveCursor does not use
        // the key, the same key steps the highlighted value through applyOptionStep.
        if ((keyMask & 0x3104) != 0
                && !currentMenu.moveCursor(4100, 8448, keyMask)) {
            applyOptionStep(currentMenu, keyMask);
            Device.clearKeys();
        }
        // An action softkey goes back one level; the root menu closes to an empty stack.
        if (isActionPressed()) {
            closeMenu();
        } else if (isBackPressed()) {
            int action = currentMenu.selectedAction();
            // Confirming a setting applies it, marks it changed, saves the record, and returns to
            // the parent menu.
            if (currentMenu.isSetting()) {
                applySetting(currentMenu.id);
                Menu.changed[currentMenu.id] = true;
                saveSettings();
                closeMenu();
            } else {
                int menuId = currentMenu.id;
                int resultCode = -1;
                // A set 0x1000 bit means "open a submenu" whose definition is in the low 12 bits.
                // For example, 0x100B opens menu 11 with the current menu as its parent.
                if ((action & 0x1000) != 0) {
                    openMenu(action & 0xFFF);
                } else {
                    switch (action) {
                        case 229:
                            // The score table uses two columns, the labels and the right-aligned
                            // values. Confirming returns to this same state.
                            showListDialog(textTable.get(229),
                                    buildScoreText(), 3,
                                    currentState, (byte) -1, marginY,
                                    columnXsRight, narrowMargins, true);
                            return resultCode;
                        case 230:
                            // With no player, buildScoreText gives only the text 43 notice, so
                            // that notice is shown instead of the card list.
                            if (GameScreen.player == null) {
                                showListDialog(textTable.get(230),
                                        buildScoreText(), 3,
                                        currentState, (byte) -1, marginY,
                                        columnXsRight, narrowMargins, true);
                                return resultCode;
                            }
                            setupRecordList(currentState);
                            return resultCode;
                        case 143:
                            setupSelectList((byte) 0, currentState);
                            return resultCode;
                        case 146:
                            // Demo play forces mode 2 and restarts the engine. Entering state 5
                            // then runs enterPlayState.
                            textVariant = 0;
                            GameScreen.demo = true;
                            GameScreen.mode = 2;
                            resultCode = 5;
                            MIDletMM.engine.restart();
                            break;
                        // Actions 125 and 140 choose mode 0 or 1 and go to name entry, state 14.
                        case 125:
                            GameScreen.demo = false;
                            GameScreen.mode = 0;
                            resultCode = 14;
                            break;
                        case 140:
                            GameScreen.demo = false;
                            GameScreen.mode = 1;
                            resultCode = 14;
                            break;
                        case 145:
                            showDialog(textTable.get(145),
                                    textTable.get(210), 3,
                                    currentState, (byte) -1, marginY,
                                    marginX, 4, true);
                            return resultCode;
                        // Two texts joined by a newline. Confirming leads to state 4 and
                        // cancelling to state 6.
                        case 104: {
                            TextTable
                                    .clearBuffer();
                            TextTable.buffer.insert(0,
                                    textTable.get(34));
                            TextTable.buffer.append('\n');
                            TextTable.buffer.append(
                                    textTable.get(37));
                            showDialog(null,
                                    TextTable.fromBuffer(TextTable.buffer),
                                    1, (byte) 4, (byte) 6,
                                    Device.height >> 1, Device.width >> 1, 1,
                                    true);
                            return resultCode;
                        }
                        case 110: {
                            TextTable
                            .clearBuffer();
                            TextTable.buffer.insert(0,
                            textTable.get(34));
                            TextTable.buffer.append('\n');
                            TextTable.buffer.append(
                            textTable.get(40));
                            char[] url = TextTable.fromBuffer(TextTable.buffer);
                            // The text is wrapped here to width - 40, then wrapped again in
                            // showDialog. Confirming goes to state 17, the reset, and cancelling
                            // to state 4.
                            largeFont.wrap(url, Device.width - 40);
                            showDialog(textTable.get(110),
                            url, 1,
                            (byte) 17, (byte) 4,
                            Device.height >> 1, Device.width >> 1, 1,
                            true);
                            return resultCode;
                        }
                        case 100:
                            // Sets both state fields directly, so enterPlayState is skipped and
                            // the running match continues without a restart.
                            currentMenu = null;
                            Game.continueMatch();
                            selectStage((int) Game.hudLayout);
                            nextState = 5;
                            currentState = 5;
                            return resultCode;
                        case 87:
                            showDialog(null,
                                    textTable.get(34), 1,
                                    (byte) 4, (byte) 6,
                                    Device.height >> 1, Device.width >> 1, 1,
                                    true);
                            return resultCode;
                        case 97:
                            showDialog(null,
                                    textTable.get(89), 1,
                                    (byte) 0, (byte) 4,
                                    Device.height >> 1, Device.width >> 1, 1,
                                    true);
                            return resultCode;
                        case 98: {
                            // The first value is an int from GameScreen.bestResults; the other
                            // five are whole texts.
                            char[] body = buildResultText(
                                    GameScreen.bestResults[0],
                                    textTable.get(2),
                                    textTable.get(218),
                                    textTable.get(222),
                                    textTable.get(226),
                                    textTable.get(224));
                            showDialog(
                                    getPlaceholderText(98),
                                    body, 0, currentState,
                                    (byte) -1, marginY,
                                    marginX, 4, true);
                            return resultCode;
                        }
                        case 142:
                            showListDialog(textTable.get(142),
                                    buildHelpTexts(), 3,
                                    currentState, (byte) -1, marginY,
                                    columnXsWide, wideMargins, true);
                            return resultCode;
                        case 96:
                            // Confirming commits state 13, which opens the URL. The dialog's
                            // cancel target is the current state.
                            showDialog(null,
                                    textTable.get(256), 1,
                                    (byte) 13, currentState, Device.height >> 1,
                                    Device.width >> 1, 1, false);
                            return resultCode;
                        default:
                            return action;
                    }
                    // Only actions 146, 125 and 140 set resultCode, and each request is issued
                    // here.
                    if (resultCode > -1) {
                        setNextState((byte) resultCode);
                        return -1;
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Only settings 7 and 4 produce a value text. For any other index the result is null and
     * Menu.values is left as it was.
     */
    public static char[] buildOptionText(int settingIndex, int newValue, boolean rightPressed, boolean leftPressed) {
        char[] text = null;
        switch (settingIndex) {
            case 7:
                text = TextTable.numberText(newValue);
                break;
            case 4:
                // Skip round tens when stepping through the values.
                if ((rightPressed || leftPressed)
                        && newValue >= 10
                        && newValue % 10 == 0) {
                    // For example, stepping right from 9 gives 10, which becomes 11; stepping left
                    // from 11 gives 10, which becomes 9. With no step key, as when openMenu calls
                    // with mask 0, a stored 10 stays 10.
                    newValue += rightPressed ? 1 : -1;
                }
                text = GameScreen.blindLabel(newValue);
                break;
        }
        if (text != null) {
            Menu.values[settingIndex] = newValue;
        }
        return text;
    }

    /**
     * Steps the value up with 0x1004 while it is below limits[1], or down with 0x2100 while it is
     * above limits[2]. At either limit the value stays put, but its text is still rebuilt. The
     * resulting text, which may be null, is stored in Menu.valueTexts and shown on the menu.
     */
    public static void applyOptionStep(Menu menu, int keyMask) {
        int oldValue = Menu.values[menu.id];
        int newValue = oldValue;
        boolean rightPressed = false;
        boolean leftPressed = false;
        if ((keyMask & 0x1004) != 0) {
            rightPressed = true;
            if (oldValue < menu.limits[1]) {
                newValue++;
            }
        } else if ((keyMask & 0x2100) != 0) {
            leftPressed = true;
            if (oldValue > menu.limits[2]) {
                newValue--;
            }
        }
        char[] result = buildOptionText(menu.id, newValue, rightPressed, leftPressed);
        Menu.valueTexts[menu.id] = result;
        menu.setValueText(largeFont, result);
    }

    /**
     * Copies one stored menu value into the game's globals. A negative value means unset: it is
     * replaced by column 3 of that setting's definition and written back.
     */
    public static void applySetting(int settingIndex) {
        int value = Menu.values[settingIndex];
        if (value < 0) {
            value = Menu.definitions[settingIndex][3];
            Menu.values[settingIndex] = value;
        }
        switch (settingIndex) {
            case 7:
                // The count is one more than the value, so a value of 2 gives three players.
                GameScreen.playerCount = value + 1;
                break;
            case 6:
                switch (value) {
                    case 0:
                        GameScreen.blindRule = 8207;
                        break;
                    case 1:
                        GameScreen.blindRule = 4106;
                        break;
                    default:
                        GameScreen.blindRule = 0;
                        break;
                }
                break;
            case 5:
                GameScreen.hintsEnabled = (value == 1);
                break;
            case 4:
                Hand.STARTING_BALANCE = GameScreen.blindValue(value);
                break;
            case 3:
                textVariant = (byte) value;
                break;
            case 2:
                // Value 3 selects table style 4. Other values pass through unchanged.
                if (value == 3) {
                    GameScreen.tableStyle = 4;
                } else {
                    GameScreen.tableStyle = value;
                }
                break;
            case 1:
                // Only 0, 1 and 2 are copied. Any other value leaves difficulty as it was.
                switch (value) {
                    case 0:
                        GameScreen.difficulty = 0;
                        break;
                    case 1:
                        GameScreen.difficulty = 1;
                        break;
                    case 2:
                        GameScreen.difficulty = 2;
                        break;
                }
                break;
            case 0:
                // FAST (1) turns fastMode on; NORMAL (0) and SLOW (2) leave it off, as nothing
                // reads a slow speed. Values outside 0 to 2 leave it, as difficulty does above.
                switch (value) {
                    case 1:
                        GameScreen.fastMode = true;
                        break;
                    case 0:
                        GameScreen.fastMode = false;
                        break;
                    case 2:
                        GameScreen.fastMode = false;
                        break;
                }
                break;
        }
    }

    /**
     * Re-applies whatever Menu.values hold rather than overwriting them, so only negative entries
     * fall back to defaults. It then clears the name, both progress flags and the unlock flag.
     */
    public static void resetSettings() {
        for (int i = 0; i < 8; i++) {
            applySetting(i);
        }
        playerName = null;
        finished = false;
        completed = false;
        for (int i = 0; i < 1; i++) {
            unlockedFlags[i] = false;
        }
    }

    /**
     * Pushes a menu with the current one as its parent; closeMenu follows that header link back. A
     * menu with a value shows its current value text right away. A submenu gets softkey row 5 and
     * a root menu row 4.
     */
    public static Menu openMenu(int helpKind) {
        currentMenu = Menu.create(textTable, helpKind,
                Menu.definitions[helpKind], currentMenu);
        if (currentMenu.hasValue) {
            applyOptionStep(currentMenu, 0);
        }
        if (currentMenu.header != null) {
            selectStage(5);
        } else {
            selectStage(4);
        }
        return currentMenu;
    }

    /**
     * Pops to the parent and returns it, or null once the stack is empty; in that case the softkey
     * row is left unchanged. The parent gets row 5 if it has a parent of its own and name entry is
     * not active.
     */
    public static Menu closeMenu() {
        if (currentMenu == null) {
            return null;
        }
        currentMenu = currentMenu.header;
        if (currentMenu == null) {
            return null;
        }
        if (currentMenu.header != null
                && currentState != 14) {
            selectStage(5);
        } else {
            selectStage(4);
        }
        return currentMenu;
    }

    /**
     * Lays out the current menu and paints it only when layout returns true; that result is also
     * returned to paintNameInput. A menu that shows its header first paints the parent, then
     * places the child at the smaller of centre + valueColumn and width - menu width. For example,
     * with width 240, valueColumn 10 and menu width 120, that is min(130, 120) = 120.
     */
    private static boolean paintMenuOverlay(Graphics graphics, int orientationMode, int unused) {
        if (currentMenu == null) {
            return false;
        }
        boolean drawn = currentMenu.layout(graphics);
        if (drawn && currentMenu != null) {
            int y = Menu.top;
            int x = Menu.left;
            boolean outlined = false;
            if (currentMenu.showsHeader) {
                y = currentMenu.header.paint(graphics, largeFont, x, y, 4, false);
                int centered = (Device.width >> 1)
                        + Menu.valueColumn;
                int maxX = Device.width
                        - currentMenu.width;
                x = maxX > centered ? centered : maxX;
                outlined = true;
                // Keep the menu above the softkeys.
                int reserved = getStageTextWidth();
                // If the menu would reach into the softkey band, it is moved up so that its bottom
                // stops just above it.
                if (y + currentMenu.height >= Device.height - reserved) {
                    y = Device.height - reserved
                            - currentMenu.height;
                }
            }
            currentMenu.paint(graphics, largeFont, x, y, 4,
                    outlined);
        }
        paintStageHud(graphics);
        return drawn;
    }

    /**
     * Re-applies settings 3 to 7 for mode 0, fixes the blind rule for mode 1, and forces six
     * players for mode 2. Each then restarts the engine and turns on the splash overlay. Any other
     * mode changes nothing.
     */
    public static void applyDisplayMode() {
        switch (GameScreen.mode) {
            case 0:
                for (int i = 3; i < 8; i++) {
                    applySetting(i);
                }
                MIDletMM.engine.restart();
                splashActive = true;
                break;
            case 1:
                GameScreen.blindRule = 8207;
                MIDletMM.engine.restart();
                splashActive = true;
                break;
            case 2:
                GameScreen.playerCount = 6;
                MIDletMM.engine.restart();
                splashActive = true;
                break;
        }
    }

    /**
     * Drops all menus, applies the mode settings, and starts play. Mode 1 plays a series; every
     * other mode sets up a single game and begins it.
     */
    private static void enterPlayState() {
        Menu.release();
        currentMenu = null;
        applyDisplayMode();
        if (GameScreen.mode == 1) {
            Game.startSeries();
        } else {
            Game.setup(1);
            Game.begin();
        }
        System.gc();
        Thread.yield();
    }

    private static void updatePlay() {
        tickScrollOffsets();
        // A result of 0 ends the game and returns to the main menu. A result of 2 opens the
        // options menu, state 6. Any other value keeps playing.
        switch (Game.update()) {
            case 0:
                Game.finish();
                setNextState((byte) 4);
                break;
            case 2:
                setNextState((byte) 6);
                break;
        }
    }

    private static void paintPlay(Graphics graphics, int orientationMode, int unused) {
        Game.paint(graphics, orientationMode, unused);
    }

    /**
     * Opens menu 11 as a root with no parent, on softkey row 4.
     */
    private static void enterOptionsMenu() {
        if (GameScreen.inMatch) {
            currentMenu = Menu.create(textTable, 11,
                    Menu.definitions[11], null);
        } else {
            currentMenu = Menu.create(textTable, 11,
                    Menu.definitions[11], null);
        }
        selectStage(4);
    }

    private static void updateMenu() {
        handleMenuInput();
    }

    /**
     * Paints the current menu at the fixed menu corner without its parent, then the softkeys.
     */
    private static void paintMenuOverlayStub(Graphics graphics, int orientationMode, int unused) {
        if (currentMenu != null && currentMenu.layout(graphics)) {
            currentMenu.paint(graphics, largeFont,
                    Menu.left, Menu.top, 4, false);
        }
        paintStageHud(graphics);
    }

    /**
     * Reads descriptor attributes through MIDlet.getAppProperty. A missing GameLinkEnabled leaves
     * the flag as it was, and only the exact text "TRUE" enables it. When it is enabled and the
     * argument is at most 4, text 96 is replaced by the upper-cased link name and the URL is
     * stored for openPlatformUrl.
     */
    private static void readAppProperties(int unused) {
        String flag = ((MIDlet) MIDletMM.instance).getAppProperty("GameLinkEnabled");
        if (flag == null) {
            return;
        }
        Device.gameLinkEnabled = flag.equals("TRUE");
        if (!Device.gameLinkEnabled) {
            return;
        }
        TextTable.clearBuffer();
        if (unused <= 4) {
            String linkName = ((MIDlet) MIDletMM.instance).getAppProperty("GameLinkName");
            if (linkName != null) {
                textTable.set(96,
                        TextTable.fromBuffer(linkName.toUpperCase()));
            }
            Device.gameUrl = ((MIDlet) MIDletMM.instance).getAppProperty("GameUrl");
        }
    }

    public static void enterCredits() {
        creditsY = Fixed.mul(Fixed.fromInt(Device.height),
                fractionSixteenth).toInt();
        currentMenu = closeMenu();
        Menu.setMode((byte) -1);
        selectStage(6);
        if (creditsText != null) {
            return;
        }
        TextTable textSource = textTable;
        TextTable.clearBuffer();
        TextTable.buffer.insert(0,
                textSource.get(creditsLines[0]));
        TextTable.buffer.append('\n');
        for (int i = 1; i < creditsLines.length; i++) {
            if (creditsLines[i] == -1) {
                TextTable.buffer.append('\n');
            } else {
                if (creditsLines[i] == 186) {
                    TextTable.buffer.append(Device.versionText);
                } else {
                    TextTable.buffer.append(
                            textSource.get(creditsLines[i]));
                }
                TextTable.buffer.append('\n');
            }
        }
        creditsText = TextTable.fromBuffer(TextTable.buffer);
        creditsHeight = largeFont.textHeight(creditsText, 0,
                creditsText.length);
    }

    public static void updateCredits() {
        Menu.tick();
        creditsY--;
        // Ends on a key in mask 1310720, or once the text has scrolled fully above the top. For
        // example, with a height of 300, creditsY -301 gives -1, which is below 0.
        if (Device.held(1310720) || creditsY + creditsHeight < 0) {
            Device.clearKeys();
            setNextState((byte) 4);
        }
    }

    public static void paintCredits(Graphics graphics, int orientationMode, int unused) {
        Menu.paintBackground(graphics);
        largeFont.drawChars(graphics, creditsText, Device.width >> 1,
                creditsY, 17);
        paintStageHud(graphics);
    }

    /**
     * Derives the text layout from the screen size; it needs largeFont to be loaded. On a 240 by
     * 320 screen, marginX is roughly 13 and marginY roughly 49. The column sets are then about
     * {13, 133}, {13, 114} and {13, 227}.
     */
    public static void initLayout() {
        textFont = largeFont;
        headerY = Fixed.mul(fractionMedium,
                Fixed.fromInt(Device.height)).toInt();
        headerX = Fixed.mul(Menu.titleXFraction,
                Fixed.fromInt(Device.width)).toInt();
        marginY = Fixed.mul(fractionLarge,
                Fixed.fromInt(Device.height)).toInt();
        marginX = Fixed.mul(fractionFine,
                Fixed.fromInt(Device.width)).toInt();
        columnXsWide = new int[] { marginX, marginX + (Device.width >> 1) };
        columnXsCentered = new int[] { marginX, (Device.width >> 1) - (marginX >> 1) };
        columnXsRight = new int[] { marginX, Device.width - marginX };
    }

    public static void updateScroll() {
        Menu.tick();
        tickScrollOffsets();
        // Kind 1 handles cancel and confirm and returns. Kinds 0, 2, 3 and 4 fall through to
        // confirm handling. Any other kind ignores input.
        switch (dialogMode) {
            case 1:
                if (Device.pressed(1310720)) {
                    setNextState(cancelState);
                    if (autoSelect) {
                        Menu.restoreIndex = -1;
                        if (currentMenu != null) {
                            Menu.restore(currentMenu);
                        }
                    }
                    return;
                }
                if (Device.pressed(196640)) {
                    setNextState(confirmState);
                    if (autoSelect) {
                        Menu.restoreIndex = -1;
                        if (currentMenu != null) {
                            Menu.restore(currentMenu);
                        }
                    }
                    return;
                }
                return;
            case 0:
            case 2:
            case 3:
            case 4:
                break;
            default:
                return;
        }
        // This does not return, so in the same tick a held scroll key still moves kinds 3 and 4.
        if (Device.pressed(196640)) {
            setNextState(confirmState);
            if (autoSelect) {
                Menu.restoreIndex = -1;
                if (currentMenu != null) {
                    Menu.restore(currentMenu);
                }
            }
        }
        if (dialogMode == 3) {
            // A local value that hides the field of the same name. It measures only the first
            // body.
            int contentHeight = textFont.textHeight(
                    optionTexts[0], 0, optionTexts[0].length);
            if (Device.held(8448)) {
                // Moves the text up one line only while its bottom is still below the bottom
                // margin (height - scrollLimit).
                if (scrollPos + contentHeight > Device.height - scrollLimit) {
                    scrollPos -= textFont.lineHeight();
                    return;
                }
                return;
            }
            if (Device.held(4100)) {
                scrollPos += textFont.lineHeight();
                if (scrollPos > scrollLimit) {
                    scrollPos = scrollLimit;
                }
                return;
            }
            return;
        }
        if (dialogMode == 4) {
            // Kind 4 pages through the bodies, clamped to the first and last index.
            if (Device.pressed(4100) && menuIndex > 0) {
                menuIndex--;
                return;
            }
            if (Device.pressed(8448) && menuIndex < optionTexts.length - 1) {
                menuIndex++;
            }
        }
    }

    /**
     * In kind 3 drawing is clipped to the band between the top and bottom margins. Kind 4 draws
     * only the current page; other kinds draw every non-null body as columns starting at
     * scrollPos. Kinds 3 and 4 restore the clip and show text 188 at the bottom margin.
     */
    public static void paintScrollList(Graphics graphics) {
        Menu.paintBackground(graphics);
        Menu.paintTitle(graphics, headerText, headerX, headerY, 20);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        if (dialogMode == 3) {
            graphics.setClip(0, scrollLimit, Device.width,
                    Device.height - (scrollLimit << 1));
        }
        if (dialogMode == 4) {
            textFont.drawChars(graphics, optionTexts[menuIndex],
                    optionX[menuIndex], scrollPos,
                    16 | optionAlign[menuIndex]);
        } else {
            for (int i = 0; i < optionTexts.length; i++) {
                if (optionTexts[i] != null) {
                    textFont.drawChars(graphics, optionTexts[i],
                            optionX[i], scrollPos,
                            16 | optionAlign[i]);
                }
            }
        }
        if (dialogMode == 3 || dialogMode == 4) {
            graphics.setClip(clipX, clipY, clipW, clipH);
            textFont.drawChars(graphics, textTable.get(188),
                    Device.width >> 1, Device.height - scrollLimit, 17);
        }
        paintStageHud(graphics);
    }

    /**
     * Shows one wrapped body in state 11. A null body is ignored and nothing changes. The y value
     * is both the start and the scroll limit of the text, and x and align apply to the single
     * column. It records the current state and softkey row for the way back, then uses row 5 for
     * kind 1 and row 4 otherwise.
     */
    public static void showDialog(char[] title, char[] body, int kind, byte confirmTarget, byte cancelTarget, int y, int x, int align, boolean pause) {
        if (body == null) {
            return;
        }
        headerText = title;
        autoSelect = pause;
        optionTexts[0] = body;
        textFont.wrap(optionTexts[0], Device.width - (marginX << 1));
        for (int i = 1; i < optionTexts.length; i++) {
            optionTexts[i] = null;
        }
        dialogMode = kind;
        confirmState = confirmTarget;
        cancelState = cancelTarget;
        savedStateFrom = currentState;
        savedStateIndex = stageIndex;
        scrollPos = y;
        scrollLimit = y;
        optionX[0] = x;
        optionAlign[0] = align;
        Menu.setMode((byte) -1);
        setNextState((byte) 11);
        if (dialogMode == 1) {
            selectStage(5);
        } else {
            selectStage(4);
        }
    }

    /**
     * The same setup as showDialog for up to three columns. bodies, columnX and alignInt may each
     * hold at most three entries, and columnX and alignInt need at least as many entries as
     * bodies. Each column is wrapped to width - 20, and the page index is reset.
     */
    public static void showListDialog(char[] title, char[][] bodies, int kind, byte confirmTarget, byte cancelTarget, int y, int[] columnX, int[] alignInt, boolean pause) {
        if (bodies == null) {
            return;
        }
        if (bodies.length > 3 || columnX.length > 3
                || alignInt.length > 3) {
            return;
        }
        headerText = title;
        autoSelect = pause;
        for (int i = 0; i < bodies.length; i++) {
            optionTexts[i] = bodies[i];
            optionX[i] = columnX[i];
            optionAlign[i] = alignInt[i];
            textFont.wrap(optionTexts[i],
                    Device.width - 20);
        }
        for (int i = bodies.length; i < optionTexts.length; i++) {
            optionTexts[i] = null;
        }
        dialogMode = kind;
        menuIndex = 0;
        confirmState = confirmTarget;
        cancelState = cancelTarget;
        savedStateFrom = currentState;
        savedStateIndex = stageIndex;
        scrollPos = y;
        scrollLimit = y;
        Menu.setMode((byte) -1);
        setNextState((byte) 11);
        if (dialogMode == 1) {
            selectStage(5);
        } else {
            selectStage(4);
        }
    }

    /**
     * Page 0 is text 189 followed by texts 190 to 198, nine in all. Page 1 is 200, 199 and 201
     * followed by 202 to 209. Every entry is separated by a blank line.
     */
    public static char[][] buildHelpTexts() {
        char[][] texts = new char[2][];
        TextTable.clearBuffer();
        TextTable.buffer.insert(0, textTable.get(189));
        int base = 190;
        int pageLen = 10;
        for (int i = base; i < base + pageLen - 1; i++) {
            TextTable.buffer.append("\n\n");
            TextTable.buffer.append(textTable.get(i));
        }
        texts[0] = TextTable.fromBuffer(TextTable.buffer);
        TextTable.clearBuffer();
        TextTable.buffer.insert(0, textTable.get(200));
        TextTable.buffer.append("\n\n");
        TextTable.buffer.append(textTable.get(199));
        TextTable.buffer.append("\n\n");
        TextTable.buffer.append(textTable.get(201));
        base = 202;
        for (int i = base; i < base + pageLen - 2; i++) {
            TextTable.buffer.append("\n\n");
            TextTable.buffer.append(textTable.get(i));
        }
        texts[1] = TextTable.fromBuffer(TextTable.buffer);
        return texts;
    }

    /**
     * The argument is not read; text 211 is always returned.
     */
    public static char[] getPlaceholderText(int unused) {
        return textTable.get(211);
    }

    /**
     * Six captions, texts 212 to 217. Each is followed by a newline and its value, and the blocks
     * are split by a blank-looking line. The level number is appended in decimal.
     */
    public static char[] buildResultText(int levelNum, char[] label1, char[] value1, char[] label2, char[] value2, char[] label3) {
        TextTable.clearBuffer();
        TextTable.buffer.insert(0, textTable.get(212));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(levelNum);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.get(213));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label1);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.get(214));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(value1);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.get(215));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label2);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.get(216));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(value2);
        TextTable.buffer.append("\n \n");
        TextTable.buffer.append(textTable.get(217));
        TextTable.buffer.append("\n");
        TextTable.buffer.append(label3);
        return TextTable.fromBuffer(TextTable.buffer);
    }

    /**
     * Builds a two-column table. Column 0 holds labels 231 to 255, 25 lines, and column 1 holds 25
     * values in the same order, each ending in " \n \n" so the rows line up. Adding a label means
     * adding a value at the same place. With no player, column 0 is text 43 and column 1 is empty.
     */
    public static char[][] buildScoreText() {
        char[][] texts = new char[2][];
        TextTable.clearBuffer();
        if (GameScreen.player == null) {
            TextTable.buffer.insert(0, textTable.get(43));
            texts[0] = TextTable.fromBuffer(TextTable.buffer);
            TextTable.clearBuffer();
            texts[1] = TextTable.fromBuffer(TextTable.buffer);
            return texts;
        }
        TextTable.buffer.insert(0, textTable.get(231));
        TextTable.buffer.append(" \n \n");
        for (int i = 232; i < 256; i++) {
            TextTable.buffer.append(textTable.get(i));
            TextTable.buffer.append(" \n \n");
        }
        texts[0] = TextTable.fromBuffer(TextTable.buffer);
        Creature stats = GameScreen.player;
        int total = GameScreen.handsPlayed;
        int actions = stats.actions;
        int tries = stats.potsEntered;
        int guesses = stats.showdowns;
        // Avoid dividing by zero in the percentages below.
        if (total == 0) {
            total = 1;
        }
        if (actions == 0) {
            actions = 1;
        }
        if (tries == 0) {
            tries = 1;
        }
        if (guesses == 0) {
            guesses = 1;
        }
        char[] biggestPotText = GameScreen.formatAmount(stats.biggestWin);
        char[] winningsText = GameScreen.formatAmount(stats.totalAmount);
        TextTable.clearBuffer();
        // The first value line is the name, or a single space when no name text is set.
        if (playerNameText == null) {
            TextTable.buffer.insert(0, " ");
            TextTable.buffer.append(" \n \n");
        } else {
            TextTable.buffer.insert(0, playerNameText);
            TextTable.buffer.append(" \n \n");
        }
        TextTable.buffer.append(GameScreen.handsPlayed);
        TextTable.buffer.append(" \n \n");
        // Integer division truncates. For example, 3 folds in 12 hands gives 25, and 1 in 3 gives
        // 33. Folds are taken over the hands, calls and raises over the user's actions.
        TextTable.buffer.append((stats.folds * 100) / total);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.calls * 100) / actions);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.raises * 100) / actions);
        TextTable.buffer.append("% \n \n");
        // A pot entered is a hand the user is still in at the payout, a share of all hands; the
        // won share just below is of the pots won after the flop, taken over pots entered.
        TextTable.buffer.append((stats.potsEntered * 100) / total);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.postFlopWins * 100) / tries);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(biggestPotText);
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(winningsText);
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(stats.longestWinStreak);
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(stats.tournamentsWon);
        TextTable.buffer.append(" \n \n");
        // A blank value where the labels have a group heading. The blank at the next group works
        // the same way.
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append((stats.highCardShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.pairShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.twoPairShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.tripsShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.straightShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.flushShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append((stats.fullHouseShowdowns * 100) / guesses);
        TextTable.buffer.append("% \n \n");
        // Fold shares per street and the showdown share are all taken over hands played. For
        // example, 4 preflop folds in 20 hands gives 20%.
        int preflopShare = (stats.preflopFolds * 100) / total;
        int flopShare = (stats.flopFolds * 100) / total;
        int turnShare = (stats.turnFolds * 100) / total;
        int riverShare = (stats.riverFolds * 100) / total;
        // This uses the unadjusted showdowns, so a zero count prints 0% instead of being
        // replaced by 1.
        int showdownShare = (stats.showdowns * 100) / total;
        TextTable.buffer.append(" \n \n");
        TextTable.buffer.append(preflopShare);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(flopShare);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(turnShare);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(riverShare);
        TextTable.buffer.append("% \n \n");
        TextTable.buffer.append(showdownShare);
        TextTable.buffer.append("% \n \n");
        texts[1] = TextTable.fromBuffer(TextTable.buffer);
        return texts;
    }

    /**
     * MIDlet.platformRequest returns true when the MIDlet must exit before the request can be
     * handled. In that case state 0 is requested and the MIDlet is destroyed. Otherwise it waits a
     * second, clears keys and resumes the display. Exceptions are dropped, and the update for
     * state 13 then returns to the menu.
     */
    public static void openPlatformUrl() {
        try {
            if (((MIDlet) MIDletMM.instance).platformRequest(Device.gameUrl)) {
                setNextState((byte) 0);
                ((MIDlet) MIDletMM.instance).notifyDestroyed();
            } else {
                Thread.sleep(1000L);
                Device.clearKeys();
                Device.instance.resume();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns to state 4 with the softkey row that was saved when the dialog or list opened.
     */
    public static void returnToMenu() {
        currentMenu = null;
        setNextState((byte) 4);
        Menu.setMode((byte) 0);
        selectStage(savedStateIndex);
    }

    /**
     * Only mode 0 picks a data set. Any other mode reuses the arrays from the previous call. Ids
     * of -1 give no caption. State 12 has no entry routine, so everything it needs is set up here.
     */
    public static void setupSelectList(byte mode, byte confirmState) {
        switch (mode) {
            case 0:
                activeTextIds = textIndexes;
                activeLayout = boardLayout;
                headerText = textTable.get(228);
                break;
        }
        activeTexts = new char[activeTextIds.length][];
        for (int i = 0; i < activeTexts.length; i++) {
            if (activeTextIds[i] == -1) {
                activeTexts[i] = null;
            } else {
                activeTexts[i] = textTable.get(
                        activeTextIds[i]);
            }
        }
        GameController.confirmState = confirmState;
        savedStateFrom = currentState;
        setNextState((byte) 12);
        savedStateIndex = stageIndex;
        scrollPos = scrollLimit = Fixed.mul(fractionWide,
                Fixed.fromInt(Device.height)).toInt();
        Menu.setMode((byte) -1);
        selectStage(4);
        contentHeight = 0;
        // Each row adds the card height, plus its caption height and one spacing line when it has
        // a caption.
        for (int i = 0; i < activeLayout.length; i++) {
            contentHeight += Card.height();
            if (activeTextIds[i] != -1) {
                contentHeight += textFont.textHeight(
                        activeTexts[i], 0, activeTexts[i].length)
                        + textFont.lineHeight();
            }
        }
    }

    /**
     * Shows up to five of the player's stored hands, with each row's caption set to the hand's
     * category name. Copying stops at the first null hand. Rows after that keep null cards and
     * captions, but each still adds one card height to contentHeight.
     */
    public static void setupRecordList(byte confirmState) {
        if (GameScreen.player == null) {
            return;
        }
        Creature stats = GameScreen.player;
        headerText = textTable.get(230);
        activeLayout = new Card[5][5];
        activeTexts = new char[5][];
        for (int i = 0; i < activeLayout.length
                && stats.stack[i] != null; i++) {
            for (int j = 0; j < activeLayout[i].length; j++) {
                activeLayout[i][j] = new Card(
                        stats.stack[i].getCard(j).suit,
                        stats.stack[i].getCard(j).rank);
            }
            activeTexts[i] = GameScreen.categoryName(
                    stats.stack[i].category);
        }
        GameController.confirmState = confirmState;
        savedStateFrom = currentState;
        scrollPos = scrollLimit = Fixed.mul(fractionWide,
                Fixed.fromInt(Device.height)).toInt();
        Menu.setMode((byte) -1);
        savedStateIndex = stageIndex;
        selectStage(4);
        setNextState((byte) 12);
        contentHeight = 0;
        for (int i = 0; i < activeLayout.length; i++) {
            contentHeight += Card.height();
            if (activeTexts[i] != null) {
                contentHeight += textFont.textHeight(
                        activeTexts[i], 0, activeTexts[i].length)
                        + textFont.lineHeight();
            }
        }
    }

    /**
     * Confirming sets both state fields directly, so no entry routine runs and previousState is
     * unchanged. The menu the list was opened from stays open, with its selection restored.
     * Scrolling follows the same rules as dialog kind 3, using the content height of the whole
     * list.
     */
    public static void updateScrollList() {
        Menu.tick();
        if (Device.pressed(196640)) {
            selectStage(savedStateIndex);
            nextState = confirmState;
            currentState = confirmState;
            Menu.restoreIndex = -1;
            Menu.restore(currentMenu);
        }
        if (Device.held(8448)) {
            if (scrollPos + contentHeight > Device.height - scrollLimit) {
                scrollPos -= textFont.lineHeight();
            }
        } else if (Device.held(4100)) {
            scrollPos += textFont.lineHeight();
            if (scrollPos > scrollLimit) {
                scrollPos = scrollLimit;
            }
        }
    }

    /**
     * Clips to the band between the margins and draws each row of cards centred. For example, with
     * width 240 and a card width of 20, five cards start at 120 - 50 = 70. A caption is centred
     * below each row, then text 188 is drawn at the bottom margin.
     */
    public static void paintLayoutGrid(Graphics graphics,
            Card[][] layout, char[][] texts) {
        Menu.paintBackground(graphics);
        Menu.paintTitle(graphics, headerText, headerX, headerY, 20);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.setClip(0, scrollLimit, Device.width,
                Device.height - (scrollLimit << 1));
        int y = scrollPos;
        int startX = (Device.width >> 1)
                - ((Card.width(false)
                        * layout[0].length) >> 1);
        if (layout != null) {
            for (int row = 0; row < layout.length
                    && layout[row] != null; row++) {
                int cx = startX;
                for (int col = 0; col < layout[row].length
                        && layout[row][col] != null; col++) {
                    layout[row][col].paint(graphics,
                            cx, y, true, false);
                    cx += Card.width(false);
                }
                y += Card.height();
                if (texts[row] != null) {
                    textFont.drawChars(graphics, texts[row],
                            Device.width >> 1, y, 17);
                    y += textFont.textHeight(texts[row], 0,
                            texts[row].length) + textFont.lineHeight();
                }
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
        textFont.drawChars(graphics, textTable.get(188),
                Device.width >> 1, Device.height - scrollLimit, 17);
        paintStageHud(graphics);
    }

    /**
     * Opens menu 16 as a root, on softkey row 4.
     */
    private static void enterStatsMenu() {
        currentMenu = Menu.create(textTable, 16,
                Menu.definitions[16], null);
        selectStage(4);
    }

    private static void updateStatsView() {
        tickScrollOffsets();
        int action = handleMenuInput();
        // Action 148 closes the menu, marks the stats screen as done, saves, and starts play.
        // Every other action is handled inside handleMenuInput.
        if (action == 148) {
            closeMenu();
            completed = true;
            saveSettings();
            setNextState((byte) 5);
        }
    }

    private static void paintStats(Graphics graphics, int orientationMode, int unused) {
        paintMenuOverlay(graphics, orientationMode, unused);
    }

    /**
     * Mode 0 goes through the stats menu (state 15) until completed is set. Every other case goes
     * to play, state 5.
     */
    public static void chooseNextScreen() {
        if (GameScreen.mode == 0
                && !completed) {
            setNextState((byte) 15);
        } else if (GameScreen.mode == 1
                && !Game.hasSave(GameScreen.mode, false)) {
            setNextState((byte) 5);
        } else {
            setNextState((byte) 5);
        }
    }

    /**
     * Does nothing once finished is set. Otherwise it pushes menu 15 and loads the two faces. When
     * no name exists, it fills one from text 66, cut or padded to 8 characters. For example, "YOU"
     * becomes "YOU" followed by five spaces, and the display text is trimmed back to "YOU".
     */
    private static void enterNameInput() {
        if (!finished) {
            currentMenu = Menu.create(textTable, 15,
                    Menu.definitions[15], currentMenu);
            nameStep = 0;
            faceImages = Ticker.loadAll("R0.PAK", 4, 2,
                    MIDletMM.instance);
            if (playerName == null) {
                playerName = new char[8];
                char[] src = textTable.get(66);
                for (int i = 0; i < 8; i++) {
                    if (i < src.length) {
                        playerName[i] = src[i];
                    } else {
                        playerName[i] = ' ';
                    }
                }
                playerNameText = String.valueOf(playerName).trim();
            }
            selectStage(4);
        }
    }

    /**
     * Step 1 edits the name: keys in the low ten bits go to Device.applyT9Input, and mask 16384
     * blanks the character at the cursor and moves back, stopping at -1. Confirming with a name
     * that is not blank returns to step 0. Step 0 runs the menu. Action 147 starts editing; action
     * 148 saves, marks finished, and hands on to chooseNextScreen.
     */
    private static void updateNameInput() {
        tickScrollOffsets();
        if (finished) {
            setNextState((byte) 20);
            return;
        }
        int action;
        switch (nameStep) {
            case 1:
                tickScrollOffsets();
                Menu.tick();
                if (Device.held(1023)) {
                    Device.applyT9Input(playerName);
                    Device.clearKeys();
                } else if (Device.pressed(196640)) {
                    playerNameText = String.valueOf(
                            playerName).trim();
                    if (playerNameText.length() <= 0) {
                        return;
                    }
                    nameStep = 0;
                } else if (Device.pressed(16384)
                        && Device.inputPos >= 0) {
                    playerName[Device.inputPos] = ' ';
                    Device.inputPos--;
                    if (Device.inputPos < -1) {
                        Device.inputPos = -1;
                    }
                }
                break;
            case 0:
                action = handleMenuInput();
                if (action == 147) {
                    nameStep = 1;
                    Device.resetInput();
                    // Place the cursor on the last character of the name.
                    int n = 0;
                    while (n < playerName.length
                            && playerName[n] != ' ') {
                        n++;
                    }
                    Device.inputPos = (byte) (n - 1);
                } else if (action == 148) {
                    closeMenu();
                    finished = true;
                    saveSettings();
                    currentMenu = Menu.create(textTable, 16,
                            Menu.definitions[16], null);
                    chooseNextScreen();
                }
                break;
        }
    }

    /**
     * Draws only after paintMenuOverlay has painted the menu. The name sits to the right of centre
     * + valueColumn. While editing, the raw 8 character array is drawn inside an 80 pixel box.
     * Otherwise the trimmed name is drawn, highlighted when the name item is selected. faceImages
     * has two entries, so Menu.values[8] must be 0 or 1.
     */
    private static void paintNameInput(Graphics graphics, int orientationMode, int unused) {
        if (currentMenu == null || finished) {
            return;
        }
        int textY = Menu.top;
        int fieldX = (Device.width >> 1)
                + Menu.valueColumn;
        int fieldW = Device.width - fieldX;
        int rowH = textFont.lineHeight() - 2;
        int fieldY = textY + 4;
        if (paintMenuOverlay(graphics, orientationMode, unused)) {
            int faceIndex = Menu.values[8];
            if (faceImages != null) {
                // Anchor 36 is BOTTOM | LEFT, so the face image rests on the bottom edge, 56
                // pixels from the left.
                graphics.drawImage(faceImages[faceIndex], 56,
                        Device.height, 36);
            }
            if (nameStep == 1) {
                graphics.setColor(0);
                graphics.fillRect(fieldX - 2, fieldY, 80, rowH);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(fieldX - 2, fieldY, 80, rowH);
                textFont.drawChars(graphics, playerName, fieldX,
                        textY, 20);
            } else {
                if (currentMenu.selectedAction() == 147) {
                    graphics.setColor(12368951);
                    graphics.fillRect(fieldX, fieldY, fieldW, rowH);
                }
                textFont.drawString(graphics, playerNameText, fieldX,
                        textY, 20);
            }
        }
    }

    /**
     * Clears the hand count, the best result and the stored name and flags. It deletes the
     * USER_STATS, SETTINGS and CAREER records and the three save slots named by Game.saveName,
     * then creates a fresh player. The update for state 17 then returns to the main menu.
     */
    private static void resetStats() {
        GameScreen.handsPlayed = 0;
        GameScreen.bestResults[0] = 0;
        Ticker.delete("USER_STATS");
        resetSettings();
        saveSettings();
        Ticker.delete("SETTINGS");
        Ticker.delete("CAREER");
        for (int i = 0; i < 3; i++) {
            Ticker.delete(
                    Game.saveName(i, false));
        }
        GameScreen.player = new Creature(0, -1, GameScreen.seatX(0),
                GameScreen.seatY(0), false);
    }

    private static void updateSettingsReset() {
        setNextState((byte) 4);
    }

    /**
     * Stores whether a save exists for this mode. Only if one does, it pushes menu 14 for mode 0
     * or menu 21 for other modes, titled with text 125 or 140.
     */
    private static void enterScoreMenu() {
        if (slotAvailable
                = Game.hasSave(GameScreen.mode, false)) {
            if (GameScreen.mode == 0) {
                currentMenu = Menu.create(textTable, 14,
                        Menu.definitions[14], currentMenu);
            } else {
                currentMenu = Menu.create(textTable, 21,
                        Menu.definitions[21], currentMenu);
            }
            selectStage(5);
            // GameScreen.mode indexes characterTextIds, which has entries for modes 0 and 1.
            currentMenu.title = textTable.get(characterTextIds[GameScreen.mode]);
        }
    }

    /**
     * With no save it hands on to chooseNextScreen. In a submenu it uses the normal menu handler.
     * In menu 14 or 21, keys only move the cursor. The action softkey closes the menu and returns
     * to the main menu; choosing an item opens a submenu or handles actions 100 and 101.
     */
    private static void updateGameOverPlay() {
        if (!slotAvailable) {
            chooseNextScreen();
            return;
        }
        if (currentMenu.id != 14
                && currentMenu.id != 21) {
            handleMenuInput();
            return;
        }
        tickScrollOffsets();
        int keyMask = Device.pollKeys();
        tickScrollOffsets();
        Menu.tick();
        if ((keyMask & 0x3104) != 0) {
            currentMenu.moveCursor(4100, 8448, keyMask);
        }
        if (isActionPressed()) {
            closeMenu();
            setNextState((byte) 4);
        } else if (isBackPressed()) {
            int action = currentMenu.selectedAction();
            if ((action & 0x1000) != 0) {
                openMenu(action & 0xFFF);
                return;
            }
            switch (action) {
                case 100:
                    closeMenu();
                    chooseNextScreen();
                    break;
                case 101: {
                    closeMenu();
                    TextTable
                            .clearBuffer();
                    TextTable.buffer.insert(0,
                            textTable.get(34));
                    TextTable.buffer.append('\n');
                    TextTable.buffer.append(
                            textTable.get(40));
                    char[] url = TextTable.fromBuffer(TextTable.buffer);
                    largeFont.wrap(url, Device.width - 40);
                    // Confirming commits state 21, which discards the save. Cancelling returns
                    // here to state 20.
                    showDialog(null, url, 1,
                            (byte) 21, (byte) 20,
                            Device.height >> 1, Device.width >> 1, 1, true);
                    break;
                }
            }
        }
    }

    private static void paintGameOver(Graphics graphics, int orientationMode, int unused) {
        paintMenuOverlay(graphics, orientationMode, unused);
    }

    /**
     * State 21 discards the save and then picks the next screen. It runs once, because
     * chooseNextScreen always requests another state.
     */
    private static void updateStatsNext() {
        Game.discardSave(true);
        chooseNextScreen();
    }
}
