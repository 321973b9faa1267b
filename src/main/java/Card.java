import javax.microedition.lcdui.Graphics;

// A playing card: suit 0..3, rank 0 (deuce) .. 12 (ace); suit = rank = -1 is an empty slot.
// Sprite frames: suit*13+rank small face, 52 small back, 53+suit*13+rank large face, 105 large back.
public class Card {
	public static Backdrop sprites;
	public int suit;
	public int rank;
	public boolean shown;
	public boolean faceUp;
	// set by Deck.markBest on the cards of the best five; drawn raised
	public boolean marked;

	public Card() {
		suit = rank = -1;
	}

	public Card(int suit, int rank) {
		this.suit = suit;
		this.rank = rank;
	}

	public static int width(boolean large) {
		return sprites.frameWidth(large ? 53 : 0);
	}

	// height of a small card
	public static int height() {
		return sprites.frame(0)[3];
	}

	// Draws the face (or the back) with its top-left corner at x, y; a marked card 2 px higher.
	public void paint(Graphics g, int x, int y, boolean faceUp, boolean large) {
		if (rank < 0) {
			return;
		}
		int frame = faceUp ? suit * 13 + rank : 52;
		if (large) {
			frame += 53;
		}
		sprites.draw(g, frame, x, marked ? y - 2 : y, 20);
	}
}
