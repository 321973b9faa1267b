/*
 * Drives the front end through the Phone helper, starting each test from the main menu, and checks
 * GameController's state numbers, menu ids and scroll position. It also checks that settings reach
 * GameScreen and Hand once applied, and that they are read back from storage. Picking 0x1000
 * combined with a menu id opens that submenu, as the id checks that follow the picks show.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The front end as a player uses it: main menu, settings, text screens, statistics. */
public class FrontEndTest {
	@Before
	public void mainMenu() {
		Phone.toMainMenu();
	}

	@Test
	public void startPromptSitsAt85PercentOfTheHeight() {
		assertEquals(Device.height * 85 / 100, GameController.menuY);
	}

	@Test
	public void mainMenuOffersTheGameLinkTheJadEnables() {
		assertEquals(9, GameController.currentMenu.id);
		Phone.pick(96);
		Phone.waitFor("the link dialog", () -> GameController.currentState == 11 && GameController.dialogMode == 1, 3000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the main menu", () -> GameController.currentState == 4, 3000);
	}

	@Test
	public void settingIsSteppedAppliedSavedAndReadBack() {
		Phone.pick(0x1000 | 12);
		Phone.pick(0x1000 | 7);
		assertEquals(7, GameController.currentMenu.id);
		int before = Menu.values[7];
		// Steps toward the range limit held in definitions[7][1], so the value always moves by
		// exactly one.
		Phone.press(before < Menu.definitions[7][1] ? Phone.UP : Phone.DOWN);
		int after = Menu.values[7];
		assertEquals(1, Math.abs(after - before));
		assertEquals(String.valueOf(after), String.valueOf(Menu.valueTexts[7]));
		Phone.press(Phone.SOFT_LEFT);
		// The player count is the setting plus one.
		assertEquals(after + 1, GameScreen.playerCount);
		assertEquals(12, GameController.currentMenu.id);
		// Clearing the value first proves that loadSettings restores it from storage.
		Menu.values[7] = -1;
		assertTrue(GameController.loadSettings());
		assertEquals(after, Menu.values[7]);
	}

	@Test
	public void stakesSettingShowsTheBlindSteps() {
		Phone.pick(0x1000 | 12);
		Phone.pick(0x1000 | 4);
		assertEquals(4, GameController.currentMenu.id);
		Phone.press(Phone.UP);
		int level = Menu.values[4];
		// The value text is the blind label for the new level, and applying the level sets the
		// starting balance to its blind value.
		assertArrayEquals(GameScreen.blindLabel(level), Menu.valueTexts[4]);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(GameScreen.blindValue(level), Hand.STARTING_BALANCE);
	}

	@Test
	public void helpRankingsAndStatisticsOpenScrollAndClose() {
		Phone.pick(0x1000 | 13);
		Phone.pick(142);
		Phone.waitFor("help", () -> GameController.currentState == 11, 3000);
		int helpTop = GameController.scrollPos;
		Phone.press(Phone.DOWN);
		// DOWN lowers scrollPos.
		assertTrue(GameController.scrollPos < helpTop);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the extras menu", () -> GameController.currentState == 4 && GameController.currentMenu.id == 13, 3000);
		Phone.pick(143);
		Phone.waitFor("the hand rankings", () -> GameController.currentState == 12, 3000);
		assertEquals(10, GameController.activeTexts.length);
		int top = GameController.scrollPos;
		// DOWN is held for 600 ms instead of pressed once, and the scroll must still have moved
		// when the key is released.
		Device.instance.keyPressed(Phone.DOWN);
		Phone.sleep(600);
		Device.instance.keyReleased(Phone.DOWN);
		assertTrue(GameController.scrollPos < top);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the extras menu", () -> GameController.currentState == 4, 3000);
		Phone.pick(229);
		Phone.waitFor("the statistics", () -> GameController.currentState == 11 && GameController.dialogMode == 3, 3000);
		assertNotNull(GameController.optionTexts[1]);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the extras menu", () -> GameController.currentState == 4, 3000);
	}

	@Test
	public void storedSettingsAreAppliedAfterARestart() throws Exception {
		Phone.pick(0x1000 | 12);
		Phone.pick(0x1000 | 0);
		// Presses toward 1, as many times as the value is away from it, so that fast mode ends up
		// on.
		Phone.press(Menu.values[0] < 1 ? Phone.UP : Phone.DOWN, Math.abs(1 - Menu.values[0]));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(GameScreen.fastMode);
		int opponents = Menu.values[7];
		// As at a new start: the settings unset, their fields at rest.
		for (int i = 0; i < 8; i++) {
			Menu.values[i] = -1;
		}
		GameScreen.fastMode = false;
		GameScreen.playerCount = 0;
		// loadMainMenu is private, so it is called through reflection to check that the stored
		// settings are applied again.
		java.lang.reflect.Method load = GameController.class.getDeclaredMethod("loadMainMenu");
		load.setAccessible(true);
		load.invoke(null);
		assertTrue(GameScreen.fastMode);
		assertEquals(opponents + 1, GameScreen.playerCount);
		Phone.waitFor("the press-a-key screen", () -> GameController.currentState == 7, 3000);
	}

	@Test
	public void statisticsShowEachFigureFromItsCounter() {
		Creature user = GameScreen.player;
		int hands = GameScreen.handsPlayed;
		GameScreen.handsPlayed = 4;
		user.folds = 1;
		user.actions = 8;	// 6 calls and 2 first raises
		user.calls = 6;
		user.raises = 2;
		user.potsEntered = 2;	// in at two payouts, one pot won after the flop
		user.postFlopWins = 1;
		user.showdowns = 1;
		user.pairShowdowns = 1;
		String[] rows = String.valueOf(GameController.buildScoreText()[1]).split(" \n \n");
		// Restored before the asserts, so a failing check does not leave the shared counter
		// changed.
		GameScreen.handsPlayed = hands;
		// rows[1] is the hands count; the percentages are set by the counters above, such as one
		// fold in four hands giving 25%.
		assertEquals("4", rows[1]);
		assertEquals("25%", rows[2]);
		assertEquals("75%", rows[3]);
		assertEquals("25%", rows[4]);
		assertEquals("50%", rows[5]);
		assertEquals("50%", rows[6]);
		assertEquals("100%", rows[13]);
		assertEquals("25%", rows[24]);
	}

	@Test
	public void resetClearsTheStatistics() {
		GameScreen.player.folds = 7;
		GameScreen.player.showdowns = 2;
		GameScreen.bestResults[0] = 3;
		// A record must exist before the reset so that its deletion can be seen.
		Creature.saveStats(GameScreen.player);
		assertNotNull(Ticker.loadRecord("USER_STATS", 1));
		Phone.pick(0x1000 | 13);
		Phone.pick(110);
		Phone.waitFor("the confirmation", () -> GameController.currentState == 11 && GameController.dialogMode == 1, 3000);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the main menu", () -> GameController.currentState == 4, 3000);
		assertNull(Ticker.loadRecord("USER_STATS", 1));
		assertEquals(0, GameScreen.player.folds);
		assertEquals(0, GameScreen.player.showdowns);
		assertEquals(0, GameScreen.bestResults[0]);
	}
}
