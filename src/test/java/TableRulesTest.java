/*
 * Each test drives the game's shared static table through GameScreen, partly by reflection on its
 * private setState, fields and step counter, and reads back payouts, places and stacks. The
 * fixture reaches the main menu through Phone, drops any saved game and sets up six seats on a
 * fixed board with the dealer on seat 5. It then takes every seat out of the hand with 1000 chips.
 * Tests seat players with bet, then run the showdown (state 7) and the payout (state 8). endHand
 * runs the last step of state 8, and the state-13 test calls GameScreen.update.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The table's rules on a table set up as a game sets it up: pots, side pots, splits, opponents' choices. */
public class TableRulesTest {
	@Before
	public void table() {
		Phone.toMainMenu();
		GameScreen.mode = 0;
		Game.discardSave(false);
		GameScreen.playerCount = 6;
		Game.setup(1);
		// Ranks count from 0 for a two, so the board is ace, nine, six, four, two; the hand
		// comments in the tests assume this board.
		GameScreen.board = new Deck(new Card[] { new Card(0, 12), new Card(1, 7), new Card(2, 4), new Card(3, 2), new Card(0, 0) }, 5);
		GameScreen.dealerSeat = 5;
		GameScreen.bettingRound = 3;
		for (int seat = 0; seat < 6; seat++) {
			Creature creature = GameScreen.players[seat];
			// Seats start out of the hand and without bets, so only the seats a test passes to bet
			// take part.
			creature.inHand = false;
			creature.totalBet = 0;
			creature.roundBet = 0;
			creature.chips.amount = 1000;
		}
	}

	// Seats the given hole cards and bet into the hand and the pot.
	static void bet(int seat, int suit1, int rank1, int suit2, int rank2, int amount) {
		Creature creature = GameScreen.players[seat];
		creature.inHand = true;
		creature.hand.add(new Card(suit1, rank1));
		creature.hand.add(new Card(suit2, rank2));
		// Ranks the hole cards against the board now, so the showdown compares hands that are
		// already scored.
		creature.hand.evaluate(GameScreen.board.getCards(), 0, 0, false);
		creature.totalBet = amount;
		// bet only adds to pot and activeCount, so a test resets both before its first bet.
		GameScreen.pot.amount += amount;
		GameScreen.activeCount++;
	}

	static Object field(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setState(int state) throws Exception {
		Method setState = GameScreen.class.getDeclaredMethod("setState", int.class);
		setState.setAccessible(true);
		setState.invoke(null, state);
	}

	static int[] payout() throws Exception {
		// Entering state 8 pays the pot out; the private winnings array then holds each seat's
		// share.
		setState(8);
		return (int[]) field("winnings");
	}

	@Test
	public void sidePotGoesToTheBestHandThatCoveredIt() throws Exception {
		GameScreen.pot = new Hand(0);
		GameScreen.activeCount = 0;
		bet(0, 1, 12, 2, 12, 100);	// three aces, all in for 100
		bet(1, 1, 3, 2, 3, 300);	// a pair of fives
		bet(2, 1, 7, 2, 7, 300);	// three nines
		Creature user = GameScreen.players[0];
		int showdowns = user.showdowns, trips = user.tripsShowdowns;
		setState(7);
		int[] won = payout();
		// The main pot is 3 x 100 = 300, won by seat 0's aces; the side pot of 2 x 200 = 400,
		// which seat 0 never covered, goes to seat 2's nines.
		assertEquals(300, won[0]);
		assertEquals(400, won[2]);
		assertEquals(0, won[1]);
		assertEquals(3, user.stack[0].category);
		assertEquals(showdowns + 1, user.showdowns);
		assertEquals(trips + 1, user.tripsShowdowns);
	}

	@Test
	public void equalHandsSplitThePotAndAnUncalledBetComesBack() throws Exception {
		GameScreen.pot = new Hand(0);
		GameScreen.activeCount = 0;
		// Seat 3 calls only 200 of seat 1's 500, so 300 returns and the 400 pot splits 200 each.
		// The asserts expect 1000 + 300 = 1300 chips and no new showdown count, since state 7
		// isn't run here.
		bet(1, 1, 1, 2, 1, 500);	// both play A 9 6 4 with a pair of threes
		bet(3, 3, 1, 0, 1, 200);
		long winnings = GameScreen.players[1].totalAmount;
		int showdowns = GameScreen.players[0].showdowns;
		int[] won = payout();
		assertEquals(1300, GameScreen.players[1].chips.amount);
		assertEquals(winnings + 300, GameScreen.players[1].totalAmount);
		assertEquals(showdowns, GameScreen.players[0].showdowns);
		assertEquals(200, won[1]);
		assertEquals(200, won[3]);
	}

	@Test
	public void aBustedOpponentIsReplacedByAReservePlayerWithTheAverageStack() throws Exception {
		GameScreen.playerCount = 8;
		Game.setup(1);
		GameScreen.players[1].chips.amount += 2 * Hand.STARTING_BALANCE;
		Creature busted = GameScreen.players[2];
		busted.chips.amount = 0;
		busted.eliminate();
		Field seat = GameScreen.class.getDeclaredField("bustedSeat");
		seat.setAccessible(true);
		seat.set(null, 2);
		Field alive = GameScreen.class.getDeclaredField("aliveCount");
		alive.setAccessible(true);
		alive.set(null, 5);
		setState(13);
		// Up to 200 updates 50 ms apart, about ten seconds, for seat 2 to be handed a new
		// Creature.
		for (int i = 0; i < 200 && GameScreen.players[2] == busted; i++) {
			GameScreen.update();
			Phone.sleep(50);
		}
		Creature newcomer = GameScreen.players[2];
		assertNotSame(busted, newcomer);
		assertTrue(newcomer.seated);
		assertEquals(7 * Hand.STARTING_BALANCE / 5, newcomer.chips.amount);
		assertEquals(1, field("reservePlayers"));
	}

	// Runs the end of a hand (state 8, step 3) with the given seats left without chips.
	static void endHand(int fromSeat, int toSeat) throws Exception {
		for (int seat = fromSeat; seat <= toSeat; seat++) {
			GameScreen.players[seat].chips.amount = 0;
		}
		GameScreen.state = 8;
		Field step = GameScreen.class.getDeclaredField("step");
		step.setAccessible(true);
		step.set(null, 3);
		Ticker.delay(0);
		GameScreen.update();
	}

	@Test
	public void theUsersGameEndGivesThePlaceAndCountsATournamentWon() throws Exception {
		GameScreen.mode = 1;
		Game.discardSave(false);
		GameScreen.bestResults[0] = 0;
		int tournaments = GameScreen.player.tournamentsWon;
		// Only seat 0 is without chips and five opponents keep theirs, so the expected place is 6.
		endHand(0, 0);	// out with five opponents left
		assertEquals(6, GameScreen.bestResults[0]);
		GameScreen.player = new Creature(0, -1, 0, 0, false);
		assertEquals(tournaments, GameScreen.player.tournamentsWon);
		Game.setup(1);
		// Seats 1 to 5 go out and seat 0 is the last seated, so the expected place is 1 and one
		// tournament is counted.
		endHand(1, 5);	// the last one seated
		assertEquals(1, GameScreen.bestResults[0]);
		GameScreen.bestResults[0] = 0;
		GameScreen.player = new Creature(0, -1, 0, 0, false);
		assertEquals(tournaments + 1, GameScreen.player.tournamentsWon);
		assertEquals(1, GameScreen.bestResults[0]);
	}

	@Test
	public void chipLabelsCarryWhatRoundsUp() {
		Hand stack = GameScreen.players[1].chips;
		stack.setAmount(12960);
		assertEquals("$13.0K", new String(stack.label));
		// 1099999 rounds to 1.10 million, not 1.09, so the label shows $1.10M.
		stack.setAmount(1099999);	// the pad is decided on the rounded hundredths
		assertEquals("$1.10M", new String(stack.label));
		stack.setAmount(1999999);
		assertEquals("$2.00M", new String(stack.label));
	}

	@Test
	public void opponentFoldsRubbishAndNeverFoldsAces() {
		Creature.reserveCharacter(3);
		Creature opponent = new Creature(1, 3, 0, 0, false);
		GameScreen.players[1] = opponent;
		GameScreen.currentSeat = 1;
		GameScreen.bettingRound = 0;
		GameScreen.bigBlind = 100;
		GameScreen.currentBet = 200;
		// A preflop spot: big blind 100, the bet at 200 and 300 in the pot.
		GameScreen.potAmount = 300;
		GameScreen.activeCount = 6;
		GameScreen.allInCount = 0;
		opponent.chips.amount = 10000;
		// Seven and two of different suits; the opponent is expected to fold (outcome 2) and leave
		// the hand.
		opponent.hand.add(new Card(0, 5));
		opponent.hand.add(new Card(1, 0));
		opponent.computePlan();
		opponent.takeTurn(1);
		assertEquals(2, opponent.outcome);
		assertFalse(opponent.inHand);

		opponent.inHand = true;
		opponent.hand.clear();
		// A pair of aces; the outcome must be 3 or 4 with at least the 200 bet put in.
		opponent.hand.add(new Card(0, 12));
		opponent.hand.add(new Card(1, 12));
		opponent.computePlan();
		opponent.takeTurn(1);
		assertTrue(opponent.outcome == 3 || opponent.outcome == 4);
		assertTrue(opponent.roundBet >= 200);
	}
}
