/*
 * Drives WaveMidlet end to end in MicroEmulator's headless host. Each test starts a new MIDlet
 * through MidletHost.start, sends key, pointer and command events through the display, and waits
 * for the expected screen by the suffix of its class name. It reads private fields of the MIDlet's
 * objects by reflection. The menu canvas kept in a field turns every game action into a key code,
 * and the After hook destroys the MIDlet only while it is still the current one. Expected texts
 * and palettes are read from the source tree's resources, so the assertions compare the running
 * MIDlet with its own bundle, help file and images.
 */
package alnemex.wavelab;

import static alnemex.wavelab.MidletHost.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Each job of WaveMidlet, driven in MicroEmulator as its host drives it.
 */
public class WaveMidletTest {

	/**
	 * Set on each start of the MIDlet; press turns game actions into key codes through it, and the
	 * pause test expects this same instance back.
	 */
	private Canvas menu;

	@After
	public void destroy() throws Exception {
		// Compared by name, because the MIDlet's class comes from the host's class loader and not
		// from this test's. Destroying is skipped when the current MIDlet is not a WaveMidlet.
		if (MIDletBridge.getCurrentMIDlet().getClass().getName().equals(WaveMidlet.class.getName()))
			MIDletBridge.getMIDletAccess().destroyApp(true);
	}

	@Test
	public void startShowsTheMenuFromTheBundle() throws Exception {
		menu = (Canvas) start();
		// The entries and their order must match the menu texts in the base bundle.
		assertArrayEquals(new String[] {"Start", "Settings", "Help", "About", "Exit"},
				(String[]) get(menu, "menuEntries"));
	}

	@Test
	public void menuSelectionStopsAtBothEndsAndFireSelectOrTapOpenAnEntry() throws Exception {
		menu = (Canvas) start();
		// UP on the first entry leaves index 0, so the selection doesn't wrap.
		press(Canvas.UP);
		assertEquals(0, get(menu, "selectedIndex"));
		for (int i = 0; i < 6; i++)
			press(Canvas.DOWN);
		// Six presses down from 0 stop at 4, the last of the five entries.
		assertEquals(4, get(menu, "selectedIndex"));
		// From Exit at 4, one UP selects About at 3, which opens an Alert.
		press(Canvas.UP);
		press(Canvas.FIRE);
		Alert about = (Alert) waitFor("Alert");
		display().commandAction(Alert.DISMISS_COMMAND, about);
		waitFor("MainMenuCanvas");

		// The selection survives the Alert, so UP moves from About to Help at 2; selectCommand
		// then opens Help as FIRE would.
		press(Canvas.UP);
		display().commandAction((Command) get(menu, "selectCommand"), menu);
		// The suffix "lcdui.Form" matches only a plain Form, never SettingsForm.
		Form help = (Form) waitFor("lcdui.Form");
		assertEquals("Help", help.getTitle());
		display().commandAction(command(help, Command.OK), help);
		waitFor("MainMenuCanvas");

		int topMargin = ((Integer) get(menu, "topMargin")).intValue();
		int rowPitch = ((Integer) get(menu, "rowPitch")).intValue();
		// The tap lands 5 pixels right of the left margin and 2 pixels into the second row, which
		// starts one rowPitch below topMargin, so it picks Settings.
		tap(((Integer) get(menu, "leftMargin")).intValue() + 5, topMargin + rowPitch + 2);
		waitFor("SettingsForm");
	}

	@Test
	public void startPlaysTheWavesInThePaletteColoursOnTheFullScreenCanvas() throws Exception {
		Displayable canvas = play();
		assertTrue(display().isFullScreenMode());
		Object simulation = get(canvas, "simulation");
		int[] first = frame(simulation);
		// 400 ms lets the thread compute further frames, so the two snapshots must differ.
		sleep(400);
		int[] later = frame(simulation);
		assertFalse(Arrays.equals(first, later));
		int[] palette = (int[]) get(simulation, "palette");
		// Every pixel must hold one of the palette's colours exactly, with no blend between two of
		// them.
		for (int i = 0; i < later.length; i++)
			assertTrue("pixel " + i, contains(palette, later[i]));
	}

	@Test
	public void waveScreenKeysChangeSourcesWavelengthSpeedAndPalette() throws Exception {
		Canvas canvas = play();
		Object simulation = get(canvas, "simulation");
		// Key 3 enables both sources, key 2 only B and key 1 only A.
		key(Canvas.KEY_NUM3);
		assertSources(simulation, true, true);
		key(Canvas.KEY_NUM2);
		assertSources(simulation, false, true);
		key(Canvas.KEY_NUM1);
		assertSources(simulation, true, false);

		// From 10, key 6 and RIGHT each add 2, and key 4 and LEFT each take 2 away.
		key(Canvas.KEY_NUM6);
		assertEquals(12, get(simulation, "wavelength"));
		press(Canvas.RIGHT);
		assertEquals(14, get(simulation, "wavelength"));
		key(Canvas.KEY_NUM4);
		assertEquals(12, get(simulation, "wavelength"));
		press(Canvas.LEFT);
		assertEquals(10, get(simulation, "wavelength"));
		for (int i = 0; i < 10; i++)
			key(Canvas.KEY_NUM6);
		// Ten presses of 6 from 10 end at 37, and twelve presses of 4 end at 5, the lowest
		// wavelength the simulation keeps.
		assertEquals(37, get(simulation, "wavelength"));
		for (int i = 0; i < 12; i++)
			key(Canvas.KEY_NUM4);
		assertEquals(5, get(simulation, "wavelength"));

		key(Canvas.KEY_NUM9);
		// One press of 9 gives 35; going up, the speed stops at 90, and going down with 7 it stops
		// at 5.
		assertEquals(35, get(simulation, "speed"));
		for (int i = 0; i < 12; i++)
			key(Canvas.KEY_NUM9);
		assertEquals(90, get(simulation, "speed"));
		for (int i = 0; i < 19; i++)
			key(Canvas.KEY_NUM7);
		assertEquals(5, get(simulation, "speed"));

		// Star steps the colour style back, wrapping from 0 to 4; pound steps it forward, wrapping
		// from 4 to 0.
		key(Canvas.KEY_STAR);
		assertPalette(simulation, 4, "bw");
		key(Canvas.KEY_POUND);
		assertPalette(simulation, 0, "fire");
		key(Canvas.KEY_POUND);
		assertPalette(simulation, 1, "ocean");

		// Key 5 goes back to the menu; choosing Start again shows the same canvas instance, and
		// FIRE on that canvas returns to the menu.
		key(Canvas.KEY_NUM5);
		waitFor("MainMenuCanvas");
		press(Canvas.FIRE);
		assertSame(canvas, waitFor("WaveCanvas"));
		press(Canvas.FIRE);
		waitFor("MainMenuCanvas");
	}

	@Test
	public void settingsShowAndApplyTheValuesWhileTheAnimationStandsStill() throws Exception {
		Displayable canvas = play();
		key(Canvas.KEY_NUM3);
		key(Canvas.KEY_NUM9);
		key(Canvas.KEY_NUM5);
		waitFor("MainMenuCanvas");
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		Form form = (Form) waitFor("SettingsForm");
		// While the form is shown the thread stands still: running is false and frameCount doesn't
		// change over 300 ms.
		assertEquals(Boolean.FALSE, get(canvas, "running"));
		Object frames = get(canvas, "frameCount");
		sleep(300);
		assertEquals(frames, get(canvas, "frameCount"));

		Object wavelength = get(form, "wavelengthSlider");
		Object speed = get(form, "speedSlider");
		ChoiceGroup sources = (ChoiceGroup) get(form, "sourceChoice");
		ChoiceGroup colours = (ChoiceGroup) get(form, "colorChoice");
		assertEquals(10, get(wavelength, "value"));
		assertEquals(35, get(speed, "value"));
		// Index 2 of the sources choice is both sources, as set by key 3; index 0 of the colours
		// is the fire style.
		assertEquals(2, sources.getSelectedIndex());
		assertEquals(0, colours.getSelectedIndex());

		// MicroEmulator hands no events to a CustomItem, so the test traverses the sliders as a
		// MIDP host does: the first traversal takes the focus, each further one moves by one.
		for (int i = 0; i < 3; i++)
			call(wavelength, "traverse", new Class[] {int.class, int.class, int.class, int[].class},
					new Object[] {Integer.valueOf(Canvas.RIGHT), 100, 100, new int[4]});
		// The first traversal of each slider only takes the focus, so three RIGHT moves take the
		// wavelength from 10 to 12, and two LEFT moves take the speed from 35 to 34.
		for (int i = 0; i < 2; i++)
			call(speed, "traverse", new Class[] {int.class, int.class, int.class, int[].class},
					new Object[] {Integer.valueOf(Canvas.LEFT), 100, 100, new int[4]});
		// Index 1 selects source B alone, and index 3 selects the rainbow style.
		sources.setSelectedIndex(1, true);
		colours.setSelectedIndex(3, true);
		// OK applies the form's values to the simulation and returns to the menu.
		display().commandAction((Command) get(form, "okCommand"), form);
		waitFor("MainMenuCanvas");

		Object simulation = get(form, "simulation");
		assertEquals(12, get(simulation, "wavelength"));
		assertEquals(34, get(simulation, "speed"));
		assertSources(simulation, false, true);
		assertPalette(simulation, 3, "rainbow");
	}

	@Test
	public void helpShowsTheHelpTextUnderItsTitle() throws Exception {
		menu = (Canvas) start();
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// The title must equal the bundle's entry, and the body must equal the first string of the
		// help file, read with readUTF's length-prefixed format from the source tree.
		Form help = (Form) waitFor("lcdui.Form");
		Properties bundle = bundle();
		assertEquals(bundle.getProperty("ScreenTitleHelp"), help.getTitle());
		DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources"
				+ bundle.getProperty("Helpfilename")));
		assertEquals(in.readUTF(), ((StringItem) help.get(0)).getText());
		in.close();
		display().commandAction(command(help, Command.OK), help);
		waitFor("MainMenuCanvas");
	}

	@Test
	public void aboutShowsAnAlertUntilItIsDismissed() throws Exception {
		menu = (Canvas) start();
		// Three presses down select About, the fourth entry.
		for (int i = 0; i < 3; i++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
		Alert about = (Alert) waitFor("Alert");
		Properties bundle = bundle();
		assertEquals(bundle.getProperty("ScreenTitleAbout"), about.getTitle());
		assertEquals(bundle.getProperty("About_Text"), about.getString());
		display().commandAction(Alert.DISMISS_COMMAND, about);
		waitFor("MainMenuCanvas");
	}

	@Test
	public void eachExitDestroysTheMidletAndStopsItsThread() throws Exception {
		// Each route starts a new MIDlet: 0 uses the wave canvas's Exit command, 1 the menu's Exit
		// command, 2 the fifth menu entry and 3 the settings form's exit command.
		for (int route = 0; route < 4; route++) {
			Displayable canvas = play();
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (route == 0) {
				display().commandAction(command(canvas, Command.EXIT), canvas);
			} else {
				key(Canvas.KEY_NUM5);
				waitFor("MainMenuCanvas");
				if (route == 1) {
					display().commandAction(command(menu, Command.EXIT), menu);
				} else if (route == 2) {
					for (int i = 0; i < 4; i++)
						press(Canvas.DOWN);
					press(Canvas.FIRE);
				} else {
					press(Canvas.DOWN);
					press(Canvas.FIRE);
					Form form = (Form) waitFor("SettingsForm");
					display().commandAction((Command) get(form, "exitCommand"), form);
				}
			}
			// After the exit the host shows a List, the current MIDlet is no longer the one
			// started for this route, and the old canvas's running flag shows that its thread
			// stopped.
			waitFor("lcdui.List");
			assertNotSame("route " + route, midlet, MIDletBridge.getCurrentMIDlet());
			assertEquals("route " + route, Boolean.FALSE, get(canvas, "running"));
		}
	}

	@Test
	public void pauseStopsTheThreadAndResumeShowsTheMenuWithTheSameSettings() throws Exception {
		Displayable canvas = play();
		key(Canvas.KEY_NUM3);
		key(Canvas.KEY_NUM9);
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// pauseApp must stop the thread before it returns, because running is checked straight
		// after it.
		access.pauseApp();
		assertEquals(Boolean.FALSE, get(canvas, "running"));
		access.startApp();
		// startApp shows the menu kept in the field rather than a new one, and the simulation
		// keeps its sources and speed.
		assertSame(menu, waitFor("MainMenuCanvas"));
		Object simulation = get(canvas, "simulation");
		assertSources(simulation, true, true);
		assertEquals(35, get(simulation, "speed"));
		press(Canvas.FIRE);
		waitFor("WaveCanvas");
		assertEquals(Boolean.TRUE, get(canvas, "running"));
	}

	/** Starts the MIDlet and chooses Start on its menu. */
	private Canvas play() throws Exception {
		menu = (Canvas) start();
		press(Canvas.FIRE);
		return (Canvas) waitFor("WaveCanvas");
	}

	private void press(int gameAction) {
		// The key code comes from the menu canvas even while another screen is current; key then
		// delivers it to whichever screen is current.
		key(menu.getKeyCode(gameAction));
	}

	/** A copy of the pixels once the thread has computed a frame. */
	private static int[] frame(Object simulation) throws Exception {
		// Waits up to 100 × 20 ms for the first frame. The clone matters because the thread keeps
		// writing into the same pixels array.
		for (int i = 0; i < 100 && ((Integer) get(simulation, "frameCount")).intValue() < 1; i++)
			sleep(20);
		return (int[]) ((int[]) get(simulation, "pixels")).clone();
	}

	private static void assertSources(Object simulation, boolean a, boolean b) throws Exception {
		assertEquals(Boolean.valueOf(a), get(simulation, "sourceAEnabled"));
		assertEquals(Boolean.valueOf(b), get(simulation, "sourceBEnabled"));
	}

	/** The palette is the first column of the style's image. */
	private static void assertPalette(Object simulation, int style, String name) throws Exception {
		// The style index must match first, and then the palette must equal the image's first
		// column, read from top to bottom.
		assertEquals(style, get(simulation, "colorStyle"));
		java.awt.image.BufferedImage image = ImageIO.read(new File("src/main/resources/im/" + name
				+ "16x16.png"));
		// getRGB returns packed ARGB in the default RGB model, so the expected ints carry the
		// alpha byte, and the image's height sets the expected palette length.
		int[] column = new int[image.getHeight()];
		for (int y = 0; y < column.length; y++)
			column[y] = image.getRGB(0, y);
		assertArrayEquals(column, (int[]) get(simulation, "palette"));
	}

	private static Properties bundle() throws Exception {
		// Loads the base messages.properties from the source tree with java.util.Properties, which
		// reads an InputStream as ISO-8859-1 and applies the properties escapes.
		Properties bundle = new Properties();
		FileInputStream in = new FileInputStream("src/main/resources/alnemex/wavelab/messages.properties");
		bundle.load(in);
		in.close();
		return bundle;
	}
}
