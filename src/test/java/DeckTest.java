/*
 * Exercises hand evaluation through a short card notation. cards turns text into Card objects, and
 * eval puts the hole cards into a Deck and evaluates them against a board. The tests then check
 * the category number, from 0 for a high card up to 9, and the rank name that evaluate leaves in
 * the deck. They also check the sign that compare returns and that a hand's value survives
 * evaluate with blank cards, the copy constructor, and a writeState/readState round trip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class DeckTest {
	// "As Td 2c": rank from "23456789TJQKA", suit from "cdhs"
	static Card[] cards(String text) {
		// "".split(" ") yields one empty part whose charAt(1) would throw, so an empty board
		// becomes an empty array instead.
		if (text.length() == 0) {
			return new Card[0];
		}
		String[] parts = text.split(" ");
		Card[] result = new Card[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// The first argument is the suit index and the second the rank index; for example "Td"
			// gives Card(1, 8), and "K" has rank 11.
			result[i] = new Card("cdhs".indexOf(parts[i].charAt(1)), "23456789TJQKA".indexOf(parts[i].charAt(0)));
		}
		return result;
	}

	static Deck eval(String hole, String board) {
		Deck deck = new Deck(2);
		Card[] own = cards(hole);
		for (int i = 0; i < own.length; i++) {
			deck.add(own[i]);
		}
		// The board is passed to evaluate rather than added, so the deck itself holds only the two
		// hole cards.
		deck.evaluate(cards(board), 0, 0, false);
		return deck;
	}

	static void assertHand(int category, String name, Deck deck) {
		assertEquals(name, deck.name);
		assertEquals(category, deck.category);
	}

	/**
	 * Checks both directions, so a compare that returns 1 for either order cannot pass.
	 */
	static void assertOrder(Deck better, Deck worse) {
		assertEquals(1, better.compare(worse));
		assertEquals(-1, worse.compare(better));
	}

	@Test
	public void detectsEveryCategory() {
		assertHand(0, "K J 9 7 4", eval("Kc Jd", "9h 7s 4c"));
		assertHand(1, "K K 9 7 4", eval("Kc Kd", "9h 7s 4c"));
		assertHand(2, "K K 9 9 4", eval("Kc 9d", "9h Ks 4c"));
		assertHand(3, "9 9 9 K 4", eval("Kc 9d", "9h 9s 4c"));
		assertHand(4, "9 8 7 6 5", eval("5c 9d", "8h 7s 6c"));
		// An ace-low straight is named with the ace last.
		assertHand(4, "5 4 3 2 A", eval("Ac 2d", "3h 4s 5c"));
		assertHand(5, "K J 9 7 4", eval("Kh Jh", "9h 7h 4h"));
		assertHand(6, "9 9 9 K K", eval("Kc 9d", "9h 9s Kh"));
		assertHand(7, "9 9 9 9 K", eval("Kc 9d", "9h 9s 9c"));
		assertHand(8, "9 8 7 6 5", eval("5h 9h", "8h 7h 6h"));
		assertHand(8, "5 4 3 2 A", eval("Ah 2h", "3h 4h 5h"));
		assertHand(9, "A K Q J T", eval("Ah Kh", "Qh Jh Th"));
	}

	@Test
	public void scoresFewerThanFiveCards() {
		// With no board, only the two hole cards are scored and named.
		Deck pair = eval("7c 7d", "");
		assertHand(1, "7 7", pair);
		assertOrder(pair, eval("Ac Kd", ""));
		assertHand(0, "A K", eval("Ac Kd", ""));
		// Even the lowest unpaired cards give a positive value.
		assertTrue(eval("2c 3d", "").value > 0);
	}

	@Test
	public void picksBestFiveOfSeven() {
		assertHand(5, "Q 9 7 4 2", eval("2h Qh", "9h 7h 4h 8c 6d"));
		assertHand(6, "9 9 9 4 4", eval("4c 9d", "9h 9s 4h 4d 2c"));
		assertHand(4, "T 9 8 7 6", eval("Tc 5d", "9h 8s 7c 6d 4h"));
		assertHand(2, "A A K K Q", eval("Ac Kd", "Ah Ks Qc Qd 2h"));
		// The six-high straight flush wins over the five-high one that the ace could make.
		assertHand(8, "6 5 4 3 2", eval("Ah 6h", "5h 4h 3h 2h Kc"));
		assertHand(9, "A K Q J T", eval("Th Ah", "Kh Qh Jh 9h 2c"));
	}

	@Test
	public void higherCategoryWins() {
		assertOrder(eval("2h 4h", "7h 9h Jh"), eval("Ac Kd", "Qh Jc Ts"));
		// A six-high straight beats the ace-low straight, which in turn beats trip aces on the
		// next line.
		assertOrder(eval("2c 3d", "4h 5s 6c"), eval("2c 3d", "4h 5s Ac"));
		assertOrder(eval("2c 3d", "4h 5s Ac"), eval("Ac Ad", "As Kc Qc"));
		assertOrder(eval("2c 2d", "3h 3s 3c"), eval("Kh 2h", "9h 7h 4h"));
	}

	@Test
	public void kickersAndTies() {
		// two pair: the second pair decides, then the kicker
		assertOrder(eval("Kc 9d", "Kh 9s 2c"), eval("Kd 8d", "Ks 8s Ac"));
		// Both hands hold kings and nines, so only the board kicker, 5 against 4, decides.
		assertOrder(eval("Kc 9d", "Kh 9s 5c"), eval("Kd 9h", "Ks 9c 4c"));
		// pair with the same rank: the kickers decide
		assertOrder(eval("Ac Ad", "Kh 7s 3c"), eval("Ah As", "Qh Js Tc"));
		// same ranks in other suits tie both ways
		Deck a = eval("Ac Kd", "9h 7s 4c");
		Deck b = eval("Ah Ks", "9c 7d 4d");
		assertEquals(0, a.compare(b));
		assertEquals(0, b.compare(a));
		assertEquals(0, a.compare(a));
		// a kicker below the board's five cards does not play
		Deck low = eval("2c 3d", "Ah Ks Qc Jd 9h");
		assertEquals(0, low.compare(eval("4c 5d", "Ah Ks Qc Jd 9h")));
		assertEquals(1, low.sorted);
		assertEquals(0, a.sorted);
	}

	@Test
	public void compareIsAntisymmetric() {
		// The first and last hands have equal ranks, so the zero result is also covered.
		Deck[] hands = { eval("Ac Kd", "9h 7s 4c"), eval("Kc Kd", "9h 7s 4c"), eval("Kc 9d", "9h Ks 4c"),
				eval("Ac 2d", "3h 4s 5c"), eval("Kh Jh", "9h 7h 4h"), eval("Kc 9d", "9h 9s Kh"),
				eval("Ah 2h", "3h 4h 5h"), eval("Ah Kh", "Qh Jh Th"), eval("Ah Ks", "9c 7d 4d") };
		for (int i = 0; i < hands.length; i++) {
			for (int j = 0; j < hands.length; j++) {
				assertEquals(-hands[i].compare(hands[j]), hands[j].compare(hands[i]));
			}
		}
	}

	@Test
	public void expectedValueIsRepeatableAndPositive() {
		// Once a blank Card replaces the fourth card, count drops to 3, so a default Card is not
		// counted.
		Deck board = new Deck(cards("2c 7d 9h Ks"), 5);
		board.set(3, new Card());
		assertEquals(3, board.count);
		board.evaluate(new Card[0], 2, 40, true);
		long first = board.value;
		assertEquals(0, board.sorted);
		// A second evaluate with the same arguments must give the same value.
		board.evaluate(new Card[0], 2, 40, true);
		assertEquals(first, board.value);
		assertHand(0, "9 7 2", board);
		// Two blank cards still produce a positive value.
		Deck empty = new Deck(new Card[] { new Card(), new Card() }, 5);
		empty.evaluate(new Card[0], 7, 52, true);
		assertTrue(empty.value > 0);
	}

	@Test
	public void snapshotAndRecordCompareEqual() throws Exception {
		Deck hand = eval("Kc 9d", "9h Ks 4c 2d 3h");
		// The copy must compare equal and keep the count and name of the original.
		Deck copy = new Deck(hand);
		assertEquals(0, copy.compare(hand));
		assertEquals(5, copy.count);
		assertEquals("K K 9 9 4", copy.name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy.writeState(new DataOutputStream(bytes));
		Deck read = new Deck();
		read.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(0, read.compare(hand));
		assertEquals(0, hand.compare(read));
		assertHand(2, "K K 9 9 4", read);
		assertEquals(copy.value, read.value);
		// Rank 11 is the king, the first card of "K K 9 9 4".
		assertEquals(11, read.getCard(0).rank);
		assertOrder(read, eval("Kc 8d", "8h Ks 4c 2d 3h"));
	}
}
