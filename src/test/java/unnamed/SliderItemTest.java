package unnamed;

import static alnemex.wavelab.MidletHost.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * SliderItem needs the host's device for its font. MicroEmulator's CustomItem maps no key to a
 * game action, so the slider's keyReleased can't be driven here; traversal moves it the same way.
 */
public class SliderItemTest {

	private final SliderItem slider = new SliderItem("x");

	@BeforeClass
	public static void startHost() throws Exception {
		start();
		MIDletBridge.getMIDletAccess().destroyApp(true);
	}

	public SliderItemTest() {
		slider.minValue = 5;
		slider.maxValue = 40;
		slider.init(240);
	}

	@Test
	public void traversalTakesTheFocusFirstAndStopsAtTheEnds() {
		slider.value = 40;
		assertTrue(traverse(Canvas.RIGHT));
		assertTrue(slider.focused);
		assertTrue(traverse(Canvas.RIGHT));
		assertEquals(40, slider.value);
		assertTrue(traverse(Canvas.LEFT));
		assertEquals(39, slider.value);
		slider.value = 5;
		assertTrue(traverse(Canvas.LEFT));
		assertEquals(5, slider.value);
		assertFalse(traverse(Canvas.DOWN));
	}

	@Test
	public void aTapMapsItsPositionToAValue() {
		int margin = Font.getDefaultFont().getHeight() / 2;
		slider.pointerPressed(margin - 1, 0);
		assertEquals(5, slider.value);
		slider.pointerPressed(240 - margin + 1, 0);
		assertEquals(40, slider.value);
		slider.pointerPressed(120, 0);
		assertEquals(5 + (120 - margin) * 35 / (240 - 2 * margin), slider.value);
	}

	private boolean traverse(int direction) {
		return slider.traverse(direction, 240, 100, new int[4]);
	}
}
