import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A stack of chips: kind 0 is the pot, 1 the user's stack and 2 an opponent's. label is the
 * amount as GameScreen formats money.
 */
public class Hand {
	/** Starting chips of a new game, set from the stakes setting. */
	public static int STARTING_BALANCE = 10000;
	private static int bigBlind = 1;
	public int kind;
	public int amount;
	public char[] label;

	public Hand(int kind) {
		this.kind = kind;
		update();
	}

	public static void setBlind(int blind) {
		bigBlind = blind;
	}

	public void update() {
		label = GameScreen.formatAmount(amount);
	}

	public void setAmount(int value) {
		amount = value;
		update();
	}

	/** Takes up to count chips from the stack and returns how many were taken. */
	public int take(int count) {
		if (count > amount) {
			count = amount;
		}
		amount -= count;
		update();
		return count;
	}

	/** Draws the pile: one chip frame per big blind, up to ten, stacked upwards from y. */
	public void draw(Graphics g, int x, int y) {
		int chips = amount / bigBlind;
		if (chips > 10) {
			chips = 10;
		}
		for (int i = 0; i <= chips; i++) {
			Game.tableSprites.draw(g, 17, x, y - 2 * i, 33);
		}
	}

	public void save(DataOutputStream output) throws IOException {
		output.writeInt(amount);
	}

	public void load(DataInputStream input) throws IOException {
		amount = input.readInt();
		update();
	}
}
