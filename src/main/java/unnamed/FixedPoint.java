package unnamed;

/* A fixed-point integer. The last 12 bits represent the fractional component
   of the number. */
public final class FixedPoint {
	private FixedPoint() {};
	
	public static int toInt( int fixed ) {
		// An arithmetic shift rounds toward negative infinity: toInt(-2048) is -1.
		return fixed >> 12;
	}
	public static int fromInt( int integer ) {
		return integer << 12;
	}
	/* Perform the multiplication. */
	public static int multiply( int arg1, int arg2 ) {
		// The 64-bit product keeps the intermediate from overflowing: 1.5*2.0 is 6144*8192 =
		// 50331648, and >>12 gives 12288, which is 3.0.
		long product;
		// Takes great care to upscale the result to a 64-bit wide integer
		product = (long) arg1 * (long) arg2;
		// Shift the low order 12, then take the low-order 32 bits
		return (int) ( product >> 12 );
	}

	/* Fixed-point division, used by sqrt. */
	private static int divide( int dividend, int divisor )
	{
		long quotient;
		// Take great care to upscale the dividend to a long (64-bit) wide integer
	    quotient = ( (long) dividend << 24 ) / (long) divisor;
	    // Shift the low order 12, then take the low order 32 bits
	    return (int)( quotient >> 12 ); 
	}

	public static int sqrt( int arg ) {
		int sqrt, n;
		// Starts at (arg+1)/2 and does eight Newton steps. sqrt(0) ends near 8, not 0: 2048 halved
		// eight times.
		sqrt = (arg + FixedPoint.fromInt(1)) >> 1;
		for( n=0 ; n<8 ; n++ ) {
			// fixed number of Newton iterations
			sqrt = ( sqrt + divide( arg, sqrt ) ) >> 1;
		}
		return sqrt;
	}
}
