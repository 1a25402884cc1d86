/*
 * Checks FixedPoint's multiply, sqrt and toInt against values worked out with twelve fraction
 * bits, where 4096 stands for 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FixedPointTest {

	@Test
	public void multiplyKeepsTwelveFractionBits() {
		// 6144 is 1.5 in this format, and 1.5 × 2 gives 3; the negative case checks that the sign
		// survives.
		assertEquals(FixedPoint.fromInt(3), FixedPoint.multiply(6144, FixedPoint.fromInt(2)));
		assertEquals(FixedPoint.fromInt(-3), FixedPoint.multiply(-6144, FixedPoint.fromInt(2)));
		// 100 * 100 overflows 32 bits before the shift
		assertEquals(FixedPoint.fromInt(10000),
				FixedPoint.multiply(FixedPoint.fromInt(100), FixedPoint.fromInt(100)));
	}

	@Test
	public void sqrtConvergesOnTheRoot() {
		assertEquals(FixedPoint.fromInt(5), FixedPoint.sqrt(FixedPoint.fromInt(25)), 1);
		assertEquals(5793, FixedPoint.sqrt(FixedPoint.fromInt(2)), 1);
	}

	@Test
	public void toIntRoundsTowardNegativeInfinity() {
		// -2048 is -0.5, which goes down to -1 rather than toward zero.
		assertEquals(-1, FixedPoint.toInt(-2048));
		assertEquals(1, FixedPoint.toInt(6144));
	}
}
