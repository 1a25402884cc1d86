/*
 * Exercises WaveSimulation directly, with no host. It covers the wavelength limits, setSpeed
 * rejecting values that adjustSpeed silently refuses, and whether advance writes only palette
 * colours into pixels.
 */
package unnamed;

import static alnemex.wavelab.MidletHost.contains;
import static org.junit.Assert.*;

import org.junit.Test;

/** The simulation's bounds and its colour mapping, outside the host: no palette image is loaded. */
public class WaveSimulationTest {

	/**
	 * JUnit builds a new instance for each test, so each test starts from a new simulation with
	 * wavelength 10.
	 */
	private final WaveSimulation simulation = new WaveSimulation();

	@Test
	public void setWavelengthIgnoresValuesOutsideFiveToForty() {
		simulation.setWavelength(4);
		simulation.setWavelength(41);
		// Both out-of-range values are ignored, leaving the starting wavelength of 10.
		assertEquals(10, simulation.wavelength);
		simulation.setWavelength(40);
		assertEquals(40, simulation.wavelength);
		// At the top limit of 40, increaseWavelength changes nothing.
		simulation.increaseWavelength();
		assertEquals(40, simulation.wavelength);
	}

	@Test
	public void decreaseWavelengthStopsAtFive() {
		simulation.setWavelength(6);
		// From 6, one step reaches 5 and the next step is refused.
		simulation.decreaseWavelength();
		assertEquals(5, simulation.wavelength);
		simulation.decreaseWavelength();
		assertEquals(5, simulation.wavelength);
	}

	@Test
	public void setSpeedThrowsWhereAdjustSpeedKeepsTheOldSpeed() {
		try {
			simulation.setSpeed(91);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			simulation.setSpeed(0);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// 90 and 1 are accepted as the ends; adjustSpeed by 5 past either end keeps the speed
		// instead of throwing.
		simulation.setSpeed(90);
		simulation.adjustSpeed(5);
		assertEquals(90, simulation.speed);
		simulation.setSpeed(1);
		simulation.adjustSpeed(-5);
		assertEquals(1, simulation.speed);
	}

	@Test
	public void everyPixelTakesAPaletteColourForAnySources() {
		// Sixteen colours; with no image loaded, every pixel must still be one of them.
		int[] palette = {
				-1708394, -1184702, -923638, -926454, -929270, -997622, -1000438, -1003254,
				-1006070, -1079287, -1089271, -1165047, -1175031, -4519160, -8909305, -13364729};
		simulation.setGridSize(40, 40);
		// Bit 0 of the counter enables source A and bit 1 enables source B, so the four passes
		// cover none, A alone, B alone and both.
		for (int sources = 0; sources < 4; sources++) {
			simulation.sourceAEnabled = (sources & 1) != 0;
			simulation.sourceBEnabled = (sources & 2) != 0;
			// speed 30 takes the phase round the circle in 12 frames
			for (int frame = 0; frame < 12; frame++) {
				simulation.advance();
				for (int i = 0; i < simulation.pixels.length; i++)
					assertTrue(contains(palette, simulation.pixels[i]));
			}
		}
	}
}
