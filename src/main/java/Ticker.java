import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// Utilities: a shared timer, random numbers from Device.random, pack loading and record stores.
// A pack (see tools/PackGen.java) is a run of items: kind byte, index byte, length int, data.
public class Ticker {
	static final int IMAGE = 0;
	static final int TEXT = 1;
	static final int FRAMES = 2;
	static final int ANIMATION = 3;
	static final int FONT = 4;

	private static long dueTime;
	// Length of the item openItem found last.
	private static int itemLength;

	public static boolean isDue() {
		return System.currentTimeMillis() >= dueTime;
	}

	public static void delay(int millis) {
		dueTime = System.currentTimeMillis() + millis;
	}

	public static int random(int bound) {
		return (Device.random.nextInt() >>> 1) % bound;
	}

	// Opens a pack from the jar root and positions the stream at the data of the item.
	static DataInputStream openItem(MIDlet midlet, String pack, int kind, int index) {
		InputStream raw = Ticker.class.getResourceAsStream("/".concat(pack));
		DataInputStream in = new DataInputStream(raw);
		try {
			int k;
			while ((k = in.read()) >= 0) {
				int i = in.readUnsignedByte();
				itemLength = in.readInt();
				if (k == kind && i == index) {
					return in;
				}
				in.skipBytes(itemLength);
			}
			in.close();
		} catch (Exception e) {
		}
		return null;
	}

	public static Image loadImage(String pack, int index, MIDlet midlet) {
		DataInputStream in = openItem(midlet, pack, IMAGE, index);
		try {
			byte[] data = new byte[itemLength];
			in.readFully(data);
			in.close();
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	public static Image[] loadAll(String pack, int first, int count, MIDlet midlet) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = loadImage(pack, first + i, midlet);
		}
		return images;
	}

	// Each backdrop is an animation set with the image of the same index.
	public static Backdrop[] loadBackdrops(String pack, int first, int count, MIDlet midlet) {
		Backdrop[] sets = new Backdrop[count];
		for (int i = 0; i < count; i++) {
			sets[i] = new Backdrop();
			sets[i].load(midlet, pack, first + i);
			sets[i].loadImage(midlet, pack, first + i);
		}
		return sets;
	}

	// Adds empty records until id exists, then stores data in it.
	public static void saveRecord(String name, int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			while (store.getNextRecordID() <= id) {
				store.addRecord(null, 0, 0);
			}
			store.setRecord(id, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] loadRecord(String name, int id) {
		byte[] data = null;
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				data = store.getRecord(id);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return data;
	}

	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}
}
