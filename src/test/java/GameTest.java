/*
 * Plays one game through the keys. The tests run in name order and share a single table, so each
 * one starts where the previous one left off. playersTurn waits until the action menu shows for
 * the player, and pause and leave go through the options menu. chipsInPlay adds the pot to every
 * player's stack; this total must stay the same across raises, calls, folds and a resumed save.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game played with the keys, from the main menu through the table and back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	@BeforeClass
	public static void mainMenu() {
		Phone.toMainMenu();
		// Fast mode shortens the waits for the computer players.
		GameScreen.fastMode = true;
	}

	static void playersTurn() {
		// Allows up to 90 seconds, because the other players act first.
		Phone.waitFor("the player's turn", () -> Game.visible && GameScreen.menu == null, 90000);
	}

	static int chipsInPlay() {
		int total = GameScreen.pot.amount;
		for (int i = 0; i < GameScreen.players.length; i++) {
			total += GameScreen.players[i].chips.amount;
		}
		return total;
	}

	static void leave() {
		pause();
		Phone.pick(87);
		Phone.waitFor("the confirmation", () -> GameController.currentState == 11, 3000);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the main menu", Phone::atMainMenu, 3000);
	}

	static void pause() {
		// Waits until no menu is shown and GameScreen is in neither state 8 nor state 16.
		Phone.waitFor("a moment without a menu", () -> !Game.visible && GameScreen.state != 8 && GameScreen.state != 16, 90000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the options menu", () -> GameController.currentState == 6, 3000);
	}

	@Test
	public void a_newGameStartsAfterTheNameAndTheIntro() {
		Phone.pick(125);
		Phone.waitFor("the name screen", () -> GameController.currentState == 14, 3000);
		Phone.pick(147);
		// Two taps on the 2 key end on B; LEFT followed by one tap on 6 replaces that letter with
		// M, as the next check shows.
		Phone.press('2', 2);
		assertEquals("YOUB", String.valueOf(GameController.playerName).trim());
		Phone.press(Phone.LEFT);
		Phone.press('6');
		Phone.press(Phone.SELECT);
		assertEquals("YOUM", GameController.playerNameText);
		Phone.pick(148);
		Phone.waitFor("the intro", () -> GameController.currentState == 15, 3000);
		Phone.pick(148);
		Phone.waitFor("the table", () -> GameController.currentState == 5 && Game.type == 1, 10000);
		// At most six seats are filled, and each holds the starting balance.
		int seated = Math.min(GameScreen.playerCount, 6);
		assertEquals(seated * Hand.STARTING_BALANCE, chipsInPlay());
	}

	@Test
	public void b_playerRaisesCallsAndFoldsWithTheKeys() {
		int total = chipsInPlay();
		playersTurn();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertNotNull("the amount menu", GameScreen.menu);
		Creature me = GameScreen.players[0];
		int minimum = GameScreen.currentBet - me.roundBet + GameScreen.minRaise;
		int before = me.chips.amount;
		// Three LEFT presses bring the amount down to the minimum raise, limited by the chips
		// held. For example, with a current bet of 20, 10 already put in and a minimum raise of
		// 20, the amount is 30.
		Phone.press(Phone.LEFT, 3);
		assertEquals(Math.min(minimum, before), GameScreen.betAmount);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the raise", () -> me.chips.amount < before, 5000);
		assertEquals(before - Math.min(minimum, before), me.chips.amount);
		assertEquals(total, chipsInPlay());
		// The call and the fold are only tried while the player is still in the hand and has chips
		// left.
		if (me.chips.amount > 0 && me.inHand) {
			playersTurn();
			// A call costs the difference to the current bet, limited by the chips held.
			int toCall = Math.min(GameScreen.currentBet - me.roundBet, me.chips.amount);
			int chips = me.chips.amount;
			Phone.press(Phone.SELECT);
			Phone.waitFor("the call", () -> me.chips.amount == chips - toCall && !Game.visible, 5000);
			playersTurn();
			Phone.press(Phone.UP);
			Phone.press(Phone.SELECT);
			Phone.waitFor("the fold", () -> !me.inHand, 5000);
		}
		assertEquals(total, chipsInPlay());
	}

	@Test
	public void bb_menuAtTheTurnPausesAndContinueBringsTheMenuBack() {
		playersTurn();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the options menu", () -> GameController.currentState == 6, 3000);
		Phone.pick(100);
		Phone.waitFor("the table", () -> GameController.currentState == 5, 3000);
		// Continuing brings the action menu back, and the amount menu can also be left for the
		// options and restored.
		assertTrue(Game.visible);
		Phone.press(Phone.SELECT);
		assertNotNull("the amount menu", GameScreen.menu);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the options menu", () -> GameController.currentState == 6, 3000);
		Phone.pick(100);
		Phone.waitFor("the table", () -> GameController.currentState == 5, 3000);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the raise", () -> GameScreen.menu == null && !Game.visible, 5000);
	}

	@Test
	public void c_pauseOpensTheOptionsAndContinueResumes() {
		Creature[] table = GameScreen.players;
		pause();
		assertEquals(11, GameController.currentMenu.id);
		// A save exists while the game is paused.
		assertTrue(Game.hasSave(GameScreen.mode, false));
		Phone.pick(100);
		Phone.waitFor("the table", () -> GameController.currentState == 5, 3000);
		assertSame(table, GameScreen.players);
	}

	@Test
	public void d_aGameLeftIsContinuedAsItWas() {
		leave();
		int total = chipsInPlay();
		String[] names = new String[6];
		for (int i = 0; i < 6; i++) {
			names[i] = GameScreen.players[i].seated ? GameScreen.players[i].label : null;
		}
		Phone.pick(125);
		Phone.waitFor("the saved game menu", () -> GameController.currentState == 20, 3000);
		assertEquals(14, GameController.currentMenu.id);
		Phone.pick(100);
		Phone.waitFor("the table", () -> GameController.currentState == 5 && Game.type == 1, 10000);
		assertEquals(total, chipsInPlay());
		// Seat 0 is skipped; only the other seated players' labels are checked.
		for (int i = 1; i < 6; i++) {
			if (names[i] != null) {
				assertEquals(names[i], GameScreen.players[i].label);
			}
		}
	}

	@Test
	public void e_theGameEndsAndTheStatisticsAreKept() {
		playersTurn();
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Creature me = GameScreen.players[0];
		Phone.waitFor("the fold", () -> !me.inHand, 5000);
		// Emptying the player's stack after the fold lets the game run to its end, which can take
		// up to two minutes.
		me.chips.amount = 0;
		Phone.waitFor("the main menu", () -> GameController.currentState == 4, 120000);
		assertFalse(Game.hasSave(0, false));
		// A new Creature built with these arguments shows the stored fold count, which proves the
		// statistics were kept.
		Creature stats = new Creature(0, -1, 0, 0, false);
		assertTrue(stats.folds >= 1);
		assertTrue(GameScreen.handsPlayed >= 1);
	}

	@Test
	public void f_theDemoAndTheSeriesStart() {
		Phone.toMainMenu();
		Phone.pick(146);
		Phone.waitFor("the demo", () -> GameController.currentState == 5 && Game.type == 1, 10000);
		assertTrue(GameScreen.demo);
		assertEquals(6, GameScreen.playerCount);
		playersTurn();
		Phone.press(Phone.SELECT);
		leave();
		Phone.pick(140);
		Phone.waitFor("the series", () -> GameController.currentState == 5 && Game.type == 1, 10000);
		assertEquals(8207, GameScreen.blindRule);
		assertFalse(GameScreen.demo);
		leave();
	}
}
