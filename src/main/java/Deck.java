import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A hand, the board, or a snapshot of a best hand, with its poker evaluation.
// Score of five cards: category << 20 | (rank + 1) of each card in significance order, one
// nibble each, so a better hand always has a higher score.
public class Deck {
	private static final String RANKS = "23456789TJQKA";
	private static final int SAMPLES = 200;

	public Vector<Card> cards = new Vector<>();
	// 0 high card, 1 pair, 2 two pair, 3 trips, 4 straight, 5 flush, 6 full house, 7 quads,
	// 8 straight flush, 9 royal flush
	public int category;
	public int level;
	// ranks of the best five, e.g. "K K 9 7 4"
	public String name;
	// score of the known cards, or the average score over random completions
	public long value;
	// number of dealt cards
	public byte count;
	// 1 when the best five holds none of this deck's own cards
	public byte sorted;

	private int score;
	// the best five of the last evaluation, in significance order
	private Card[] best = new Card[0];
	private boolean revealed;

	public Deck() {
	}

	public Deck(int capacity) {
		cards = new Vector<>(capacity);
	}

	public Deck(Card[] cards, int capacity) {
		this.cards = new Vector<>(capacity);
		for (int i = 0; i < cards.length; i++) {
			this.cards.addElement(cards[i]);
		}
		recount();
	}

	// A snapshot holding copies of the best five of d.
	public Deck(Deck d) {
		best = new Card[d.best.length];
		for (int i = 0; i < best.length; i++) {
			best[i] = new Card(d.best[i].suit, d.best[i].rank);
			cards.addElement(best[i]);
		}
		count = (byte) best.length;
		category = d.category;
		level = d.level;
		name = d.name;
		value = d.value;
		score = d.score;
	}

	// An index past the end gives an empty card, as a record may hold fewer than five.
	public Card getCard(int index) {
		return index < cards.size() ? cards.elementAt(index) : new Card();
	}

	// the dealt cards, without empty slots
	public Card[] getCards() {
		Card[] result = new Card[count];
		int n = 0;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.elementAt(i).rank >= 0) {
				result[n++] = cards.elementAt(i);
			}
		}
		return result;
	}

	public void set(int index, Card card) {
		cards.setElementAt(card, index);
		recount();
	}

	public void add(Card card) {
		cards.addElement(card);
		recount();
	}

	public void clear() {
		cards.removeAllElements();
		count = 0;
		category = level = score = 0;
		name = null;
		value = 0;
		sorted = 0;
		best = new Card[0];
	}

	private void recount() {
		count = 0;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.elementAt(i).rank >= 0) {
				count++;
			}
		}
	}

	// Scores the best five of this deck's cards and board. With cardsToCome > 0, value is the
	// average score over random draws of that many unseen cards; the rest describes the known cards.
	public void evaluate(Card[] board, int cardsToCome, int remaining, boolean isBoard) {
		Card[] own = getCards();
		Card[] known = new Card[own.length + board.length];
		System.arraycopy(own, 0, known, 0, own.length);
		System.arraycopy(board, 0, known, own.length, board.length);
		best = new Card[Math.min(known.length, 5)];
		value = score = bestOf(known, best);
		category = level = score >> 20;
		StringBuffer text = new StringBuffer();
		sorted = (byte) (isBoard ? 0 : 1);
		for (int i = 0; i < best.length; i++) {
			if (i > 0) {
				text.append(' ');
			}
			text.append(RANKS.charAt(best[i].rank));
			for (int j = 0; j < own.length; j++) {
				if (own[j] == best[i]) {
					sorted = 0;
				}
			}
		}
		name = text.toString();
		if (cardsToCome <= 0) {
			return;
		}
		Card[] unseen = new Card[52 - known.length];
		int u = 0;
		for (int c = 0; c < 52; c++) {
			int i = 0;
			while (i < known.length && known[i].suit * 13 + known[i].rank != c) {
				i++;
			}
			if (i == known.length) {
				unseen[u++] = new Card(c / 13, c % 13);
			}
		}
		Card[] all = new Card[known.length + cardsToCome];
		System.arraycopy(known, 0, all, 0, known.length);
		Card[] five = new Card[Math.min(all.length, 5)];
		Random random = new Random(1);
		long sum = 0;
		for (int sample = 0; sample < SAMPLES; sample++) {
			// a partial shuffle puts the drawn cards at the front of unseen
			for (int i = 0; i < cardsToCome; i++) {
				int j = i + random.nextInt(u - i);
				Card c = unseen[j];
				unseen[j] = unseen[i];
				unseen[i] = c;
				all[known.length + i] = c;
			}
			sum += bestOf(all, five);
		}
		value = sum / SAMPLES;
	}

	// Returns the best score over every best.length-card subset of cards (at most 7 cards) and
	// stores that subset in best.
	private static int bestOf(Card[] cards, Card[] best) {
		int k = best.length;
		Card[] hand = new Card[k];
		int top = -1;
		for (int mask = (1 << cards.length) - 1; mask >= 0; mask--) {
			int m = 0;
			for (int i = 0; i < cards.length; i++) {
				if ((mask >> i & 1) != 0) {
					if (m < k) {
						hand[m] = cards[i];
					}
					m++;
				}
			}
			if (m == k) {
				int s = score(hand);
				if (s > top) {
					top = s;
					System.arraycopy(hand, 0, best, 0, k);
				}
			}
		}
		return top;
	}

	// Scores up to five cards and sorts them into significance order.
	private static int score(Card[] h) {
		int k = h.length;
		if (k == 0) {
			return 0;
		}
		int[] same = new int[13];
		for (int i = 0; i < k; i++) {
			same[h[i].rank]++;
		}
		// bigger groups first, then higher ranks
		for (int i = 1; i < k; i++) {
			Card c = h[i];
			int j = i;
			while (j > 0 && same[h[j - 1].rank] * 16 + h[j - 1].rank < same[c.rank] * 16 + c.rank) {
				h[j] = h[j - 1];
				j--;
			}
			h[j] = c;
		}
		int first = same[h[0].rank];
		int second = first < k ? same[h[first].rank] : 0;
		int category = 0;
		if (first == 4) {
			category = 7;
		} else if (first == 3) {
			category = second == 2 ? 6 : 3;
		} else if (first == 2) {
			category = second == 2 ? 2 : 1;
		} else if (k == 5) {
			boolean flush = true;
			for (int i = 1; i < 5; i++) {
				flush &= h[i].suit == h[0].suit;
			}
			boolean straight = h[0].rank - h[4].rank == 4;
			if (h[0].rank == 12 && h[1].rank == 3) {
				// A-5-4-3-2: the ace plays low, behind the five
				Card ace = h[0];
				System.arraycopy(h, 1, h, 0, 4);
				h[4] = ace;
				straight = true;
			}
			if (straight && flush) {
				category = h[0].rank == 12 ? 9 : 8;
			} else if (flush) {
				category = 5;
			} else if (straight) {
				category = 4;
			}
		}
		int s = category;
		for (int i = 0; i < 5; i++) {
			s = s << 4 | (i < k ? h[i].rank + 1 : 0);
		}
		return s;
	}

	// 1 if this deck's last score is better than other's, -1 if worse, 0 if equal
	public int compare(Deck other) {
		return score > other.score ? 1 : score < other.score ? -1 : 0;
	}

	public void markBest() {
		for (int i = 0; i < best.length; i++) {
			best[i].marked = true;
		}
	}

	// Clears the marks of this deck's cards and of its best five (board cards included).
	public void clearMarks() {
		for (int i = 0; i < cards.size(); i++) {
			cards.elementAt(i).marked = false;
		}
		for (int i = 0; i < best.length; i++) {
			best[i].marked = false;
		}
	}

	public void setRevealed(boolean revealed) {
		this.revealed = revealed;
	}

	// turns the dealt cards face up for the showdown
	public void refresh() {
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.elementAt(i);
			if (card.rank >= 0) {
				card.shown = card.faceUp = true;
			}
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void writeState(DataOutputStream output) throws IOException {
		output.writeByte(cards.size());
		for (int i = 0; i < cards.size(); i++) {
			output.writeByte(getCard(i).suit);
			output.writeByte(getCard(i).rank);
		}
		output.writeByte(category);
		output.writeInt(score);
		output.writeLong(value);
		output.writeUTF(name == null ? "" : name);
	}

	public void readState(DataInputStream input) throws IOException {
		clear();
		best = new Card[input.readByte()];
		for (int i = 0; i < best.length; i++) {
			best[i] = new Card(input.readByte(), input.readByte());
			cards.addElement(best[i]);
		}
		count = (byte) best.length;
		category = level = input.readByte();
		score = input.readInt();
		value = input.readLong();
		name = input.readUTF();
	}

	// Draws the dealt cards left to right from x, y; hidden cards only when faceUp is set.
	public void width(Graphics g, int x, int y, boolean large, boolean faceUp) {
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.elementAt(i);
			if (card.rank >= 0 && (card.shown || faceUp)) {
				card.paint(g, x, y, faceUp || card.faceUp, large);
				x += Card.width(large);
			}
		}
	}
}
