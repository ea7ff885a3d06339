package bwb;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import musicshop.PhoneFiles;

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

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static File home;

	// a new phone folder for this test JVM (MicroEmulator reads user.home once)
	public static void create() throws Exception {
		home = new File("target/phones/" + System.nanoTime()).getAbsoluteFile();
		File root = new File(home, ".microemulator/filesystem/c");
		new File(root, "shop").mkdirs();
		new File(home, ".microemulator/filesystem/e").mkdirs();
		PhoneFiles.main(new String[] { "stubs/music.txt", root.getPath() });
		System.setProperty("user.home", home.getPath());
	}

	public static File file(String path) {
		return new File(home, ".microemulator/filesystem/" + path);
	}

	public static MIDlet start() throws Exception {
		if (home == null)
			create();
		Headless.main(new String[] { "--quiet", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--resizableDevice", "240", "320", "--appclasspath", new File("target/classes").getAbsolutePath(),
				"--propertiesjad", new File("src/main/jad/MANIFEST.MF").getAbsolutePath(), "bwb.bootstrap.MPMidlet" });
		return MIDletBridge.getCurrentMIDlet();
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

	public static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			Thread.sleep(400);
		}
	}

	// waits until the condition holds, failing after the timeout
	public static void await(String what, Condition condition) throws Exception {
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
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(200);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	// the value at a dotted path of fields, from the MIDlet or the given object
	public static Object get(String path) throws Exception {
		return get(midlet(), path);
	}

	public static Object get(Object o, String path) throws Exception {
		for (String name : path.split("\\.")) {
			if (o == null)
				return null;
			o = field(o.getClass(), name).get(o);
		}
		return o;
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o instanceof Class ? (Class<?>) o : o.getClass(), name).set(o instanceof Class ? null : o, value);
	}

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
		return Class.forName(name, true, midlet().getClass().getClassLoader());
	}
}
