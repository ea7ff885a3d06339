package bwb;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import musicshop.PhoneFiles;
import musicshop.StoreServer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the MIDlet as the README starts it, in MicroEmulator's headless mode, on a phone
 * folder (FileConnection and record stores) filled from stubs/music.txt. The MIDlet's classes
 * come from MicroEmulator's own class loader, so each start is a fresh program; its objects are
 * reached by reflection.
 */
public class Phone {

	/**
	 * Negative codes for the navigation and soft keys; digit keys use their character codes.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_CANCEL = -8;

	/**
	 * Set by the first start and kept for the whole JVM.
	 */
	public static File home;
	public static StoreServer store;
	public static File catalogue = new File("stubs/catalogue.txt");

	// a new phone folder for this test JVM (MicroEmulator reads user.home once)
	public static void create() throws Exception {
		// A fresh folder for every JVM, so each test class starts with a new phone.
		home = new File("target/phones/" + System.nanoTime()).getAbsoluteFile();
		File root = new File(home, ".microemulator/filesystem/c");
		new File(root, "shop").mkdirs();
		new File(home, ".microemulator/filesystem/e").mkdirs();
		PhoneFiles.main(new String[] { "stubs/music.txt", root.getPath() });
		// Set after the folder is filled and before the emulator first starts.
		System.setProperty("user.home", home.getPath());
		store = new StoreServer(0, catalogue);
		// All of the MIDlet's HTTP goes to the store server, whatever host the URLs name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(store.port()));
	}

	public static File file(String path) {
		return new File(home, ".microemulator/filesystem/" + path);
	}

	public static MIDlet start() throws Exception {
		if (home == null)
			create();
		// File-based record stores, FileConnection over the phone folder, a 240x320 screen, and
		// the built classes with the manifest's properties.
		Headless.main(new String[] { "--quiet", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--resizableDevice", "240", "320", "--appclasspath", new File("target/classes").getAbsolutePath(),
				"--propertiesjad", new File("src/main/jad/MANIFEST.MF").getAbsolutePath(), "bwb.bootstrap.MPMidlet" });
		return MIDletBridge.getCurrentMIDlet();
	}

	// the list view, shown, at its home
	public static void home() throws Exception {
		Object list = call(midlet(), "getListView", "MusicListView");
		call(midlet(), "setView", list);
		await("the list view", () -> current() == list);
		call(list, "gotoHome");
	}

	// exits the MIDlet as its Exit option does and starts it again
	public static MIDlet restart() throws Exception {
		call(midlet(), "exit");
		// Gives the exit time to finish before the next start.
		Thread.sleep(500);
		start();
		await("the player view", () -> get("playview.currentSong") != null);
		return midlet();
	}

	// the lines of the current view's alert, or null
	public static String alert() throws Exception {
		Object alert = get(current(), "activeAlert");
		if (alert == null)
			return null;
		StringBuilder text = new StringBuilder();
		for (Object line : (java.util.Vector<?>) get(alert, "lines"))
			text.append(text.length() > 0 ? " " : "").append(line);
		return text.toString();
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Press and release, then 400 ms for the MIDlet to handle the key.
	 */
	public static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			DisplayAccess display = display();
			display.keyPressed(key);
			display.keyReleased(key);
			Thread.sleep(400);
		}
	}

	// the names of the current list's rows
	public static String rows() throws Exception {
		return names(get(current(), "actView.items"));
	}

	// the names of a vector's items, joined
	public static String names(Object items) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object item : (java.util.Vector<?>) items)
			sb.append(sb.length() > 0 ? ", " : "").append(get(item, "name"));
		return sb.toString();
	}

	public static String selected() throws Exception {
		return (String) get(call(get(current(), "actView"), "getSelectedItem"), "name");
	}

	// moves down the current list from its top to the named row
	public static void select(String name) throws Exception {
		// The row must exist and no alert may cover the list.
		await(name + " in the list", () -> rows().contains(name) && alert() == null);
		// Starting from row 0, the search only moves down, for at most 60 rows.
		call(get(current(), "actView"), "selectItemAt", 0);
		for (int i = 0; i < 60 && !name.equals(selected()); i++)
			press(DOWN);
		if (!name.equals(selected()))
			throw new AssertionError(name + " not reached in " + rows());
	}

	// selects the named row and opens it with the key
	public static void open(String name, int key) throws Exception {
		select(name);
		press(key);
	}

	// chooses an option of the current view's menu by its Options code name (OP_...)
	public static void option(String code) throws Exception {
		// The code comes from the MIDlet's own Options class. The menu opens with SOFT_LEFT and is
		// searched downward for up to 30 entries.
		int wanted = (Integer) get(type("bwb.mp.ui.Options"), code);
		press(SOFT_LEFT);
		Object view = current();
		for (int i = 0; i < 30 && (Integer) call(get(view, "menu"), "getSelectedCode") != wanted; i++)
			press(DOWN);
		if ((Integer) call(get(view, "menu"), "getSelectedCode") != wanted)
			throw new AssertionError(code + " is not in the menu");
		press(FIRE);
	}

	// waits until the condition holds, failing after the timeout
	public static void await(String what, Condition condition) throws Exception {
		// 20 s limit, polled every 200 ms. Exceptions count as "not yet" and are rethrown only
		// after the timeout, since views change while waiting.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (condition.holds())
					return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; " + describe());
			Thread.sleep(200);
		}
	}

	// what the phone shows, for failure messages
	public static String describe() {
		// Never throws, so it can be used inside failure messages.
		try {
			Object view = current();
			String rows = "";
			try {
				rows = " rows: " + rows();
			} catch (Exception e) {
			}
			return view.getClass().getSimpleName() + ", alert " + alert() + rows + ", player: "
					+ get("playview.currentSong.name") + " status " + call(get("playview.lp"), "getStatus");
		} catch (Exception e) {
			return e.toString();
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	// the value at a dotted path of fields, from the MIDlet or the given object
	public static Object get(String path) throws Exception {
		return get(midlet(), path);
	}

	/**
	 * A null anywhere along the path gives null instead of failing; a Class as the start reads
	 * static fields.
	 */
	public static Object get(Object o, String path) throws Exception {
		for (String name : path.split("\\.")) {
			if (o == null)
				return null;
			o = o instanceof Class ? field((Class<?>) o, name).get(null) : field(o.getClass(), name).get(o);
		}
		return o;
	}

	/**
	 * Searches superclasses too and opens private fields.
	 */
	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(c.getName() + "." + name);
	}

	/**
	 * Takes the first method with that name and argument count; overloads of equal length are not
	 * told apart. A Class target gives a static call.
	 */
	public static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass(); k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(o instanceof Class ? null : o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	// a class of the running MIDlet
	public static Class<?> type(String name) throws ClassNotFoundException {
		// Loaded through the MIDlet's loader: the same name from the test's loader would be a
		// different class.
		return Class.forName(name, true, midlet().getClass().getClassLoader());
	}
}
