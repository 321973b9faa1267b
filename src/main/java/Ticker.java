import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// STUB: signatures only; to be filled.
public class Ticker {
	public static boolean isDue() { return true; }
	public static void delay(int millis) { }
	public static int random(int bound) { return 0; }
	public static Image loadImage(String pack, int index, MIDlet midlet) { return null; }
	public static Image[] loadAll(String pack, int first, int count, MIDlet midlet) { return null; }
	public static Backdrop[] loadBackdrops(String pack, int first, int count, MIDlet midlet) { return null; }
	public static void saveRecord(String name, int id, byte[] data) { }
	public static byte[] loadRecord(String name, int id) { return null; }
	public static void delete(String name) { }
}
