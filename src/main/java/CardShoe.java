/*
 * Shuffles and deals from a shared card vector, where only the first remaining entries are
 * undealt; draw takes from the top down.
 */
import java.util.Vector;

// The shuffled 52-card shoe that GameScreen.newHand fills.
public class CardShoe {
	public static Vector<Card> cards;
	public static int size;
	public static int remaining;

	public static void shuffle() {
		for (int i = remaining - 1; i > 0; i--) {
			int j = Ticker.random(i + 1);
			Card card = cards.elementAt(i);
			cards.setElementAt(cards.elementAt(j), i);
			cards.setElementAt(card, j);
		}
	}

	public static Card draw() {
		// Predecrement reads index remaining - 1; at zero it reads -1 and throws.
		return cards.elementAt(--remaining);
	}
}
