package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class WaveSimulation  {
	private int frameCount = 0;
	
	/* Wavelength in pixels; the wave number is 180/wavelength in fixed point. */
	public int wavelength = 10;
	public int speed = 30;
	
	/**
	 * wavelength 10 gives fromInt(180)/10 = 73728, i.e. 18.0 sine-table steps per pixel of
	 * distance.
	 */
	private int waveNumber = FixedPoint.fromInt(180) / wavelength;

	/* The phase varies between 0 and 359 falling, decremented by speed */
	/* The phaseIndex is the phase in fixed point */
	private int phase = 0;
	private int phaseIndex = 0;

	/* Define the color style */
	public int colorStyle = 0;
	private boolean paletteLoaded = false;
	public String [] paletteImagePaths = {
			"/im/fire16x16.png", 
			"/im/ocean16x16.png",
			"/im/forest16x16.png",
			"/im/rainbow16x16.png",
			"/im/bw16x16.png"
	};

	/* Default color palette, replaced by the palette image of the selected style. */
	private int[] palette = {
			-1708394, -1184702, -923638, -926454,
			-929270, -997622, -1000438, -1003254,
			-1006070, -1079287, -1089271, -1165047,
			-1175031, -4519160, -8909305, -13364729
	};  
	
	public int gridWidth = 60;
	public int gridHeight = 60;
	public int pixels[];

	public boolean sourceAEnabled;
	public boolean sourceBEnabled;

	private int sourceAX;
	private int sourceAY;
	private int distancesA[][];
	private int distancesB[][];
	private boolean tablesReady = false;
	
	public WaveSimulation() {
		sourceAEnabled = true;
		sourceBEnabled = false;
	}
	
	public final void advance() {
		frameCount++;
		// Advance the phase. The phase cycles from 0 to 359, then repeats.
		phase -= speed;  // Falling waves
		// Keeps phase in 0..359. This holds because speed never exceeds 90 through setSpeed or
		// adjustSpeed.
		if( phase < 0 ) phase += 360;

		// The phase index is the phase in fixed point
		phaseIndex = FixedPoint.fromInt( phase );

		renderPixels();
	}
	
	/* Limits of the wavelength in pixels. */
	private int minWavelength = 5;
	private int maxWavelength = 40;
	
	public final void increaseWavelength() {
		// Grows by a fifth, rounded down: 10 becomes 12. 40 would give 48, which setWavelength
		// rejects, so the value stays.
		setWavelength(wavelength + wavelength/5);
	}
	public final void decreaseWavelength() {
        // Shrinks by a fifth, rounded down: 6 becomes 5. From 5 to 9 the step is 1, and at 5
        // nothing changes.
        if(wavelength > minWavelength) { 
    		setWavelength(wavelength - wavelength/5);
    	} 
	}

	/* Build data structures only large enough for the wave field */
	public final void setGridSize( int width, int height ) {
		gridWidth = width;
		// Matches the canvas: for height barY, gridHeight equals centerY.
		gridHeight = 1 + height/2;  // only the upper half is computed, the lower half is mirrored

		pixels = new int[ gridWidth * gridHeight ];
        
		// Source A sits at 30% of the width. Its y is the last computed row, the mirror line: barY
		// 300 gives sourceAY 150 and gridHeight 151.
		sourceAX = (width/10)*3;
        sourceAY = height/2;
        buildDistances();
	}
	
	private void buildDistances() {
		distancesA = new int[ gridHeight ][ gridWidth ];
		distancesB = new int[ gridHeight ][ gridWidth ];
		int max_x = gridWidth -1;
		
		// distances
		for (int y = 0; y < gridHeight; y++) {			
			for (int x= 0; x < gridWidth; x++) {							
				int dx = FixedPoint.fromInt(x - sourceAX);
				int dy = FixedPoint.fromInt(y - sourceAY);
				distancesA[y][x] = FixedPoint.sqrt( FixedPoint.multiply(dx, dx) + FixedPoint.multiply(dy, dy) );				
			}			
			for (int x = 0; x < gridWidth; x++) {
				int i = (max_x - x);
				// Source B is source A mirrored horizontally, so its distances are read in reverse
				// column order.
				distancesB[y][x] = distancesA[y][i];				
			}			
		}
		// Until the first setGridSize, renderPixels does nothing and pixels stays null.
		tablesReady = true;
	}
	
	private void renderPixels() {
		int w, h, offset, val; 
		int sinePhaseA = 0;
		int sinePhaseB = 0;
		int argA;
		int argB;
 		int ci;
 		int color_cnt = palette.length -1;
 		
 		if (!tablesReady)
 			return;
 		
 		// Compute the pixel colors. Each pixel is a point away from a wave source.
 		// Its color depends on the phase associated with that wave
 		boolean sourceAEnabled = this.sourceAEnabled;
 		boolean sourceBEnabled = this.sourceBEnabled;
		// offset and divisor map the summed sine into 0..color_cnt. With one source and 16 colours,
		// val 0 gives 15*4096>>12 = 15, and 15/2 = 7. With two sources, val + 8192 is at most
		// 16384, which gives 60/4 = 15.
		offset = FixedPoint.fromInt(1);
		int divisor = 2;
 		if (sourceAEnabled && sourceBEnabled) {
 			offset = FixedPoint.fromInt(2);
 			divisor = 4;
 		}
		for( h=0 ; h<gridHeight ; h++ ) {
			for( w=0 ; w<gridWidth  ; w++ ) {
				val = 0;
				if (sourceAEnabled) {
                    // Phase plus waveNumber times distance, truncated to a whole table step.
                    // sineLookup wraps it modulo 360.
                    argA = phaseIndex + FixedPoint.multiply( waveNumber, distancesA[h][w] );
					sinePhaseA = FixedPoint.toInt( argA );
					val = sineLookup( sinePhaseA );					
				}
				if (sourceBEnabled) {
                    argB = phaseIndex + FixedPoint.multiply( waveNumber, distancesB[h][w] );
					sinePhaseB = FixedPoint.toInt( argB );
					val += sineLookup( sinePhaseB );			
				}
				ci = FixedPoint.toInt( color_cnt * ( val + offset ) ) / divisor;
				try {					
					pixels[ (h*gridWidth) + w ] = palette[ ci ];
				} catch (ArrayIndexOutOfBoundsException e) { 
					System.err.println("Bad colorindex");
					pixels[ (h*gridWidth) + w ] = 0x00ff0000;
				}				
			}
		}		
	}
	

    /* Set the wavelength (in pixels) of the periodic pattern created
	   by the wave sources. The wavelength must lie between minWavelength
	   and maxWavelength pixels. */
	public final void setWavelength( int pixels ) {
		if (minWavelength <= pixels &&  pixels <= maxWavelength) {
		  wavelength = pixels;
		  waveNumber = FixedPoint.fromInt( 180 ) / pixels;
		}
	}
	
	/* Load a new palette with the given index */
	private void loadPalette(String imagePath) {
		Image palette_map = null;
		try {
			palette_map = Image.createImage(imagePath);		
			// The palette has one colour per row of the image's first column, so its length
			// follows the image height. On IOException the previous palette stays.
			int [] new_palette = new int[ palette_map.getHeight() ];
			palette_map.getRGB(new_palette, 0, 1, 0, 0, 1, palette_map.getHeight() );
			palette = new_palette;
		}
		catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/* Select the wave-effect color palette by index */
	public final void selectPalette( int theStyle ) {		
		// Reloads only on a style change, or while no image palette has been loaded yet, so the
		// first call loads even style 0. theStyle must be a valid index into paletteImagePaths.
		if ((colorStyle != theStyle) || (!paletteLoaded) ) {
			colorStyle = theStyle;
			loadPalette(paletteImagePaths[theStyle]);
			paletteLoaded = true;
		}
	}
	
	/* Choose the next available wave-effect color palette */
	public final void cyclePalette( int theDirection ) {
		// Wraps for steps of ±1: -1 from 0 gives 4, and +1 from 4 gives 0.
		int nextStyle = colorStyle;
		nextStyle += theDirection;
		if( nextStyle < 0 ) {
			nextStyle = paletteImagePaths.length - 1;
		} else if (paletteImagePaths.length <= nextStyle ) {
			nextStyle = 0;
		}
		selectPalette(nextStyle);
	}

    /* Set the speed (phase step per frame) of the oscillating point sources.
       The speed must be at least 1 and can be no more than 90. */
	public final void setSpeed( int phaseStep ) {
		// Out-of-range values throw here, whereas adjustSpeed silently keeps the old speed.
		if( 0<phaseStep && phaseStep<=90 ) {
			speed = phaseStep;
		} else {
			throw new IllegalArgumentException();
		}
	}
	public final void adjustSpeed(int delta) {
		int new_speed = speed + delta;
		if( 0<new_speed && new_speed<=90 ) {
			speed = new_speed;
		} 
	}
	
	private static int[] sineTable = new int [] {
			0, 71, 143, 214, 286, 357, 428, 499, 570, 641,
			711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334,
			1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986,
			2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578,
			2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 
			3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511,
			3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824,
			3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 
			4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095, 
			4096, 4095, 4094, 4090, 4086, 4080, 4074, 4065, 4056, 4046,
			4034, 4021, 4006, 3991, 3974, 3956, 3937, 3917, 3896, 3873, 
			3849, 3824, 3798, 3770, 3742, 3712, 3681, 3650, 3617, 3582,
			3547, 3511, 3474, 3435, 3396, 3355, 3314, 3271, 3228, 3183,
			3138, 3091, 3044, 2996, 2946, 2896, 2845, 2793, 2741, 2687, 
			2633, 2578, 2522, 2465, 2408, 2349, 2290, 2231, 2171, 2110,
			2048, 1986, 1923, 1860, 1796, 1731, 1666, 1600, 1534, 1468, 
			1401, 1334, 1266, 1198, 1129, 1060, 991, 921, 852, 782, 711,
			641, 570, 499, 428, 357, 286, 214, 143, 71,
			0, -71,  -143, -214, -286, -357, -428, -499, -570, -641, 
			-711, -782, -852, -921, -991, -1060, -1129, -1198, -1266,
			-1334, -1401, -1468, -1534, -1600, -1666, -1731, -1796, -1860,
			-1923, -1986, -2048, -2110, -2171, -2231, -2290, -2349, -2408,
			-2465, -2522, -2578, -2633, -2687, -2741, -2793, -2845, -2896,
			-2946, -2996, -3044, -3091, -3138, -3183, -3228, -3271, -3314,
			-3355, -3396, -3435, -3474, -3511, -3547, -3582, -3617, -3650,
			-3681, -3712, -3742, -3770, -3798, -3824, -3849, -3873, -3896,
			-3917, -3937, -3956, -3974, -3991, -4006, -4021, -4034, -4046,
			-4056, -4065, -4074, -4080, -4086, -4090, -4094, -4095, -4096,
			-4095, -4094, -4090, -4086, -4080, -4074, -4065, -4056, -4046,
			-4034, -4021, -4006, -3991, -3974, -3956, -3937, -3917, -3896,
			-3873, -3849, -3824, -3798, -3770, -3742, -3712, -3681, -3650,
			-3617, -3582, -3547, -3511, -3474, -3435, -3396, -3355, -3314,
			-3271, -3228, -3183, -3138, -3091, -3044, -2996, -2946, -2896,
			-2845, -2793, -2741, -2687, -2633, -2578, -2522, -2465, -2408,
			-2349, -2290, -2231, -2171, -2110, -2048, -1986, -1923, -1860,
			-1796, -1731, -1666, -1600, -1534, -1468, -1401, -1334, -1266,
			-1198, -1129, -1060, -991, -921, -852, -782, -711, -641, -570,
			-499, -428, -357, -286, -214, -143, -71, 0
	};
	/**
	 * Negative arguments read entry 0. Otherwise the index wraps modulo 360 into 0..359.
	 */
	private static int sineLookup( int arg ) {
		if( arg < 0 ) {
			arg = 0;
		}
		return sineTable[ arg % 360 ];
	}
	
	public final int getBarColor() {
		// palette: negative Werte
		int midIndex = palette.length / 2;
		return palette[ midIndex ];
	}
	
}
