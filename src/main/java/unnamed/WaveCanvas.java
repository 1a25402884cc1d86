package unnamed;

import alnemex.wavelab.WaveMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that renders on its own thread. ready is the handshake for rebuilding the
 * grid after a size change.
 */
public final class WaveCanvas extends GameCanvas implements CommandListener, Runnable {
	// Verweis auf das Haupt-Midlet
	public WaveMidlet midlet;
	
	// Member-Variables for the simulation engine
	public WaveSimulation simulation;
	
	// Member-Variables for the GUI
	private Graphics graphics;
	private Thread thread = null;
	public boolean running = false;
	public int canvasWidth;  // number of canvas columns
	public int canvasHeight; // number of canvas rows
	public int barY; // position of the light bar
	public int centerY; // position of the center horizontal wave line
	public long lastFrameTime;
	public int frameCount = 0;
	/**
	 * false means the render thread must call setGridSize before the next advance. It is set false
	 * by the constructor and by sizeChanged.
	 */
	public Boolean ready;
	
	public String errorString;
	private int errorVal = 0;
	
	/*Konstruktor */
	public WaveCanvas( WaveMidlet midlet, WaveSimulation simulation ) {
		// key events are not suppressed
		super(false);
		this.midlet = midlet;
		this.simulation = simulation;
		setFullScreenMode( true );
		graphics = getGraphics();
		ready = new Boolean(false);
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
		// The bottom 20 rows hold the bar. With height 320: barY = 300 and centerY = 151, which
		// equals the simulation's gridHeight of 1 + 300/2.
		barY = canvasHeight - 20;
		centerY = 1 + barY / 2;

		try {
			setCommandListener(this);
			addCommand( new Command( Localization.getMessage("Exit"), Command.EXIT, 1 ) );
		}
		catch( Exception e) { errorString = e.toString(); e.printStackTrace(); }
	}
	
	/**
	 * running is set before start, so the loop does not exit at once. lastFrameTime is reset so
	 * the first throttle measures from here.
	 */
	public final void startThread() {
		if( thread == null ) {
			thread = new Thread( this );
			running = true;
			lastFrameTime = System.currentTimeMillis();
			thread.start();
		}
	}
	
	/**
	 * Callers check playing first, so a thread exists here. join returns only after the current
	 * frame has finished.
	 */
	public final void stopThread() {
		running = false;
		// wait for the thread to finish
		try { thread.join(); }
		catch( InterruptedException e ) {}
		thread = null;
	}
	
	/* Render each frame of the animation until stopped. */
	public final void run() {
		// A frame with ready false rebuilds the grid instead of advancing the wave.
		while( running ) {
			frameCount++;
			// Reset every frame, so the error screen shows only for frames whose simulation step
			// failed.
			errorVal = 0;
			try {
				// ready is true while not changing values.
				synchronized( this ) {
					if( ready ) {
						simulation.advance();
					} else {
						simulation.setGridSize(canvasWidth, barY);
						ready = new Boolean(true);
					}
				}
			}
			catch( ArrayIndexOutOfBoundsException e )
			{ errorString = "Arrayindex";
			  errorVal = 1; e.printStackTrace(); }
			catch( Exception e )
			{ errorString = e.getMessage();
			  errorVal = 1; }
			
			// Render one frame
			paintFrame(graphics);
			flushGraphics();
			
			// Try to maitain a reasonable animation frame rate (8 fps)
			throttleFrame();
		}
	}
	
	public final void sizeChanged( int w, int h ) {
		// The layout is recomputed only when the size really changed. Clearing ready makes the
		// render thread rebuild the grid at the new size.
		if( ( w==canvasWidth ) && ( h==canvasHeight ) ) return;
		synchronized( this ) {
			graphics = getGraphics();
			canvasWidth = this.getWidth();
			canvasHeight = this.getHeight();
			barY = canvasHeight - 20;
			centerY = 1 + barY / 2;
			ready = new Boolean(false);
		}
	}
	
	public final void keyPressed( int keyCode ) {
		// do nothing. Only act on key release.
	}
	
	/* Pressing 1, 2, 3 changes the wavesource */
	/* Pressing * or # cycles the color palettes */
	public final void keyReleased( int keyCode ) {
		// Number keys come first. Game actions are consulted only for key codes not handled by the
		// switch.
		boolean notHandled = false;
		
		switch( keyCode ) {
		case Canvas.KEY_NUM1:
			simulation.sourceAEnabled = true;
			simulation.sourceBEnabled = false;
			break;
		case Canvas.KEY_NUM2:
			simulation.sourceAEnabled = false;
			simulation.sourceBEnabled = true;
			break;

		case Canvas.KEY_NUM3:
			simulation.sourceAEnabled = true;
			simulation.sourceBEnabled = true;
			break;
			
		case Canvas.KEY_STAR:
			simulation.cyclePalette( -1 );
			break;
		case Canvas.KEY_POUND:
			simulation.cyclePalette( 1 );
			break;
		case Canvas.KEY_NUM7:
			simulation.adjustSpeed(-5);
			break;
		case Canvas.KEY_NUM9:
			simulation.adjustSpeed(5);
			break;
			
		case Canvas.KEY_NUM4:
			simulation.decreaseWavelength();
			break;
		case Canvas.KEY_NUM6:
			simulation.increaseWavelength();
			break;
		case Canvas.KEY_NUM5:
			midlet.returnToMenu();
			break;				
			
		default:
			// Not handled Case-Tastenzuweisungen
			notHandled = true;
			break;
		}
		if (notHandled) {
			// wichtig, falls die Emulatoren nicht richig mit der keyCode-Zuteilung arbeiten
			int gameAction = this.getGameAction( keyCode );
			if (gameAction == Canvas.RIGHT) {
				simulation.increaseWavelength();			
			} else if (gameAction == Canvas.LEFT) {
				simulation.decreaseWavelength();
			} else if (gameAction == Canvas.FIRE) {
				midlet.returnToMenu();
			} 			
		}
	}
	
	/* Key Repeated, key already pressed. */
	public final void keyRepeated( int keyCode ) {
		// Continuous key-actions not handled
	}
	
	/* Pointer ignorieren */
	public final void pointerDragged( int x, int y ) {}	
	public final void pointerPressed( int x, int y ) {}	
	public final void pointerReleased( int x, int y ) {}	
	
	//Commandos bei Druecken der Hotkeys
	public final void commandAction(Command c, Displayable s) {
		switch (c.getCommandType() ) {
		case Command.EXIT:
			midlet.exitApp();
			break;
		default:
			break;
		}
	}
	
	/* Paints the current frame to the off-screen buffer. */
	private void paintFrame( Graphics g ) {
		// running: bar in the middle color of the palette
		if (null != thread) {
			g.setColor( simulation.getBarColor() );
		} else {
		    g.setColor( 32, 32, 255 ); // paused: Blue (32,32,255)
		}		
		g.fillRect( 0, barY , canvasWidth, 20 );

		if( errorVal > 0 ) {
			g.setGrayScale( 180 );
			g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
			g.setGrayScale( 0 );			
			g.drawString( Localization.getMessage("Error_got"), 20, 20, Graphics.TOP | Graphics.LEFT );
			if (null != errorString) {
				g.drawString( errorString , 20, 40, Graphics.TOP | Graphics.LEFT );
			}
			return;
		} else if( false == ready.booleanValue() ) {
			g.setGrayScale( 180 );
			g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
			g.setGrayScale( 0 );
			g.drawString( "calculating...", 20, 50, Graphics.TOP | Graphics.LEFT );
			return;
		}		
		try {
			int[] pixels = simulation.pixels;
			if (pixels == null )
			{
				g.setGrayScale( 0 );
				g.drawString( "Pixels missing", 20, 10, Graphics.TOP | Graphics.LEFT );
			} else {
				// Paint the wave in the top of the screen.
				g.drawRGB( pixels, 0, canvasWidth, 0, 0, canvasWidth, centerY, false );            // Up
				// Paint the Wave-image of the top upside down below the line.
				// an der unteren Spiegelachse reflektiert
				for( int r = centerY ; r < barY ; r++ ) {
					// mirrored row
					g.drawRGB( pixels, (barY - r)*canvasWidth, canvasWidth, 0, r, canvasWidth, 1, false );        // Down
				}
				// Paint the first row of the image into the rows of the bar.
				for( int r = 0 ; r < 20 ; r++ ) {
					// Overwrites the bar just filled with source row 0 repeated 20 times.
					g.drawRGB( pixels, 0, canvasWidth, 0, barY + r, canvasWidth, 1, false );
				}
			}
		}
		catch( Exception e ) {
			g.setGrayScale( 0 );
			g.drawString( Localization.getMessage("Error_drawing"), 20, 25, Graphics.TOP | Graphics.LEFT );
			g.drawString( e.toString(), 20, 40, Graphics.TOP | Graphics.LEFT );
		}
	}
	
	/* Attempt to hold a particular frame rate.
	 * The default frame rate is 8 frames per second.
	 */
	private void throttleFrame() {
		// Aims at 120 ms per frame, about 8 fps. If 45 ms passed since the last mark, it sleeps 75
		// ms. The mark is taken again after sleeping, so the sleep doesn't count toward the next
		// interval.
		long previousFrameTime = lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		long elapsedTime = lastFrameTime - previousFrameTime;
		if( elapsedTime < 120 ) {
			try { Thread.sleep( 120 - elapsedTime ); }
			catch( Exception e ) {}
		} else {
			Thread.yield();
		}
		lastFrameTime = System.currentTimeMillis();
	}
}
