import javax.microedition.lcdui.Graphics;

// STUB: signatures only; to be filled.
public class Card {
	public static Backdrop sprites;
	public int suit;
	public int rank;
	public boolean shown;
	public boolean faceUp;

	public Card() { }
	public Card(int suit, int rank) { this.suit = suit; this.rank = rank; }
	public static int width(boolean large) { return 0; }
	public static int height() { return 0; }
	public void paint(Graphics g, int x, int y, boolean faceUp, boolean large) { }
}
