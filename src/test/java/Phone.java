import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the TrafficJam MIDlet on MicroEmulator's headless device, as the host runs
 * it, with its records in a file store under target/home, and reads the canvas.
 */
final class Phone {
	static {
		// MicroEmulator keeps its file record stores in user.home/.microemulator
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
	}

	final TrafficJam midlet;
	final GameCanvas canvas;
	/** The thread that runs the canvas's loop. */
	final Thread loop;

	/** Starts the MIDlet; with fresh, the record store of an earlier start is removed first. */
	Phone(boolean fresh) throws Exception {
		if (fresh)
			delete(new File(System.getProperty("user.home"), ".microemulator"));
		// Threads alive before the start are left out, so only a new thread inside GameCanvas.run
		// counts as the loop.
		Set before = Thread.getAllStackTraces().keySet();
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "TrafficJam" });
		midlet = (TrafficJam) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		Thread found = null;
		// Spins until that thread has entered run.
		while (found == null) {
			Iterator threads = Thread.getAllStackTraces().keySet().iterator();
			while (threads.hasNext()) {
				Thread t = (Thread) threads.next();
				if (!before.contains(t) && at(t, 0) != null)
					found = t;
			}
		}
		loop = found;
	}

	/** The frame below GameCanvas.run in t's stack, depth frames up, or null while t is elsewhere. */
	static StackTraceElement at(Thread t, int depth) {
		StackTraceElement[] stack = t.getStackTrace();
		// Starting at depth keeps i - depth from going below zero. With depth 1 the frame returned
		// is the one run is calling.
		for (int i = depth; i < stack.length; i++)
			if (stack[i].getClassName().equals("GameCanvas") && stack[i].getMethodName().equals("run"))
				return stack[i - depth];
		return null;
	}

	static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		// Children go first, since File.delete fails on a directory that is not empty.
		f.delete();
	}

	Object get(String name) throws Exception {
		// Only fields declared in GameCanvas itself are found, and setAccessible opens the private
		// ones.
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	void set(String name, Object value) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}

	/** Calls the canvas's own method of that name. */
	Object call(String name, Object[] args) throws Exception {
		Method[] methods = GameCanvas.class.getDeclaredMethods();
		// The first method of that name is taken, so overloads are not told apart by args.
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(name)) {
				methods[i].setAccessible(true);
				// Int arguments must come boxed, as RulesTest's ints gives them.
				return methods[i].invoke(canvas, args);
			}
		throw new NoSuchMethodException(name);
	}

	Vector vehicles() throws Exception {
		return (Vector) get("vehicles");
	}

	/** Waits up to ten seconds for the field to hold value, and returns what it holds. */
	Object await(String name, Object value) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Compared with equals, so value must be the field's boxed type, e.g. Integer for an int.
		while (!get(name).equals(value) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return get(name);
	}

	/** Waits for the intro's last step, which resets the menu's fields after the screen turns to 1. */
	void awaitMenu() throws Exception {
		await("introStep", new Integer(4));
	}

	/** Stops the game's loop between two frames, as hideNotify does. */
	void freeze() throws Exception {
		// Already frozen: the loop is left where it is.
		if (canvas.hidden)
			return;
		canvas.hidden = true;
		// the frame under way ends in the loop's sleep
		StackTraceElement callee = at(loop, 1);
		// Field changes made after this return cannot land in the middle of a frame.
		while (callee == null || !callee.getMethodName().startsWith("sleep")) {
			Thread.sleep(1);
			callee = at(loop, 1);
		}
	}

	void thaw() {
		canvas.hidden = false;
	}

	/** Lets the loop run n more frames. */
	void frames(int n) throws Exception {
		int start = getInt("frameCounter");
		// The five-second cap turns a stopped loop into the AssertionError below rather than a
		// hang.
		long end = System.currentTimeMillis() + 5000;
		thaw();
		while (getInt("frameCounter") - start < n && System.currentTimeMillis() < end)
			Thread.sleep(5);
		// Frozen again even on timeout, so the check reads a counter that no longer moves.
		freeze();
		if (getInt("frameCounter") - start < n)
			throw new AssertionError("the game's loop stopped");
	}

	/** Freezes the game with no vehicles and the next batch 40 frames away. */
	void emptyRoads() throws Exception {
		freeze();
		vehicles().removeAllElements();
		set("spawnTimer", new Integer(0));
	}

	/** Adds a vehicle of model 0 of the given kind and lane at (x, y) with the step (dx, dy). */
	Sprite plant(int kind, int lane, int x, int y, int dx, int dy) throws Exception {
		Image[] play = (Image[]) get("playImages");
		Sprite s = new Sprite();
		s.kind = kind;
		s.lane = lane;
		s.x = x;
		s.y = y;
		s.dx = dx;
		s.dy = dy;
		// Kinds 0 and 1 run along x, so the image lies turned: their width is its height.
		s.width = kind < 2 ? play[1].getHeight() : play[1].getWidth();
		s.height = kind < 2 ? play[1].getWidth() : play[1].getHeight();
		s.image = play[1];
		s.altImage = play[2];
		vehicles().addElement(s);
		return s;
	}

	/** The ints of record 1 of the "Traffic" store. */
	int[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("Traffic", false);
		try {
			byte[] data = store.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Each int takes four bytes; record 1 holds all of them.
			int[] values = new int[data.length / 4];
			for (int i = 0; i < values.length; i++)
				values[i] = in.readInt();
			return values;
		} finally {
			store.closeRecordStore();
		}
	}

	void key(int code) throws Exception {
		canvas.keyPressed(code);
	}

	/** Ends the MIDlet as the host does and lets its loop run out. */
	void stop() throws Exception {
		// The exit item has already destroyed the MIDlet and cleared canvas.
		if (midlet.canvas != null)
			midlet.destroyApp(true);
		// Gives the loop time to run out before the next Phone starts.
		Thread.sleep(300);
	}
}
