import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// STUB: signatures only; to be filled.
public class Deck {
	public Vector<Card> cards = new Vector<>();
	public int category;
	public int level;
	public String name;
	public long value;
	public byte count;
	public byte sorted;

	public Deck() { }
	public Deck(int capacity) { }
	public Deck(Card[] cards, int capacity) { }
	public Deck(Deck other) { }
	public Card getCard(int index) { return null; }
	public Card[] getCards() { return null; }
	public void set(int index, Card card) { }
	public void add(Card card) { }
	public void clear() { }
	public void evaluate(Card[] board, int cardsToCome, int remaining, boolean isBoard) { }
	public int compare(Deck other) { return 0; }
	public void markBest() { }
	public void clearMarks() { }
	public void setRevealed(boolean revealed) { }
	public void refresh() { }
	public void setLevel(int level) { }
	public void writeState(DataOutputStream output) throws IOException { }
	public void readState(DataInputStream input) throws IOException { }
	public void width(Graphics g, int x, int y, boolean large, boolean faceUp) { }
}
