package alnemex.wavelab;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts WaveMidlet in MicroEmulator's headless host and reads its screens. The
 * MIDlet's classes come from the host's MIDlet class loader, so their fields are read by name.
 */
public final class MidletHost {

	private MidletHost() {
	}

	/** Starts a new WaveMidlet and waits for its menu. */
	public static Displayable start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclasspath",
				"target/classes" + File.pathSeparator + "target/test-classes",
				"alnemex.wavelab.WaveMidlet"});
		return waitFor("MainMenuCanvas");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until a screen of the given class is current, and returns it. */
	public static Displayable waitFor(String simpleClassName) {
		for (int i = 0; i < 200; i++) {
			Displayable d = MIDletBridge.getMIDletAccess() == null ? null : current();
			if (d != null && d.getClass().getName().endsWith(simpleClassName))
				return d;
			sleep(20);
		}
		throw new AssertionError("no " + simpleClassName + " but " + current());
	}

	/** Presses and releases a key, and waits until the host has delivered both events. */
	public static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		sync();
	}

	/** Taps a point, and waits until the host has delivered the events. */
	public static void tap(int x, int y) {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	/** Waits until the host's event queue has run up to this call. */
	public static void sync() {
		final boolean[] done = new boolean[1];
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		for (int i = 0; i < 200 && !done[0]; i++)
			sleep(10);
	}

	/** The first command of the given type on a screen. */
	public static Command command(Displayable d, int type) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++)
			if (((Command) commands.elementAt(i)).getCommandType() == type)
				return (Command) commands.elementAt(i);
		throw new AssertionError("no command of type " + type);
	}

	/** Reads a field of an object of the MIDlet, public or not. */
	public static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method of an object, or a static one of a class, of the MIDlet. */
	public static Object call(Object o, String name, Class[] types, Object[] args) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		Method m = c.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(o instanceof Class ? null : o, args);
	}

	public static boolean contains(int[] values, int value) {
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return true;
		return false;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
