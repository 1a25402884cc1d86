/*
 * Runs the application's screen flow. startApp creates one shared WaveSimulation and shows the
 * main menu, and the menu, settings form and canvas call the public methods here to switch
 * screens. Playback creates the WaveCanvas once and starts its thread, while settings, pause and
 * destroy stop that thread. Each start or stop happens under the MIDlet's lock together with a
 * change of playing, so these methods agree on whether a thread runs.
 */
package alnemex.wavelab;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

import unnamed.Localization;
import unnamed.MainMenuCanvas;
import unnamed.SettingsForm;
import unnamed.TextScreenFactory;
import unnamed.WaveCanvas;
import unnamed.WaveSimulation;

public class WaveMidlet extends MIDlet implements CommandListener {	
	private Display display;
	
	private WaveCanvas canvas;
	private WaveSimulation simulation;	
	/**
	 * Run state of the canvas thread. Each change replaces the Boolean instance rather than
	 * mutating it, and it is changed only together with startThread or stopThread, under the
	 * MIDlet's own lock.
	 */
	private Boolean playing = new Boolean(false);
	
	private Command playCommand = new Command("Play", Command.OK, 2);
	private Command pauseCommand = new Command("Pause", Command.OK, 3);	
	private Command exitCommand = new Command( Localization.getMessage("Exit"), Command.EXIT, 2);

	private Command settingsCommand = new Command("\u00c4ndern", Command.SCREEN, 1);
	private Command okCommand = new Command( "OK", Command.OK, 1);
	
	private SettingsForm settingsForm;
	private MainMenuCanvas menuScreen;
	
	public void startApp() {
		display = Display.getDisplay( this );
		if(simulation == null)
			simulation = new WaveSimulation();
		
		showMenu();
	}

	private void showMenu() {
		if(menuScreen == null)
			menuScreen = new MainMenuCanvas(this);
		display.setCurrent(menuScreen);			
	}

	private void showSettings() {
		// The thread is stopped first because the new form reads the simulation and its OK writes
		// to it; stopThread waits for the current frame to finish.
		synchronized(this)	{
			if (playing && null != canvas) {
				canvas.stopThread();
				playing = new Boolean(false);
			}
		}
		// force redraw Einstellungen
			settingsForm = new SettingsForm(this, simulation);
		display.setCurrent(settingsForm);			
	}

	private void showCanvas() {
		// Only the first call creates and shows the canvas; later calls do nothing, which is why
		// startPlayback sets the display itself.
		if(canvas == null) 
			{
				canvas = new WaveCanvas(this, simulation);
				display.setCurrent( canvas );			
			}
	}

	public synchronized void pauseApp() {
		// playing becomes true only in startPlayback after showCanvas, so canvas is not null here.
		if (playing) {
			canvas.stopThread();
			playing = new Boolean(false);
		}
	}

	public void destroyApp(boolean cond) {
		synchronized(this)	{
			if (playing) {
				canvas.stopThread();
				playing = new Boolean(false);
			}
		}
		notifyDestroyed();
	}

	/*Aktionen, die bewirkt werden, wenn das Commandobjekt */
	public void commandAction(Command com, Displayable disp) {
		/*Play-Command*/
		if( com == playCommand ) {
			startPlayback();
		} else if (com == pauseCommand ) {
			System.out.println("Pause pressed");
		} else if (com == settingsCommand ) {
			showSettings();
		} else if( com == exitCommand || com.getCommandType() == Command.EXIT) {
			System.out.println("Exit pressed");
			destroyApp(true);
		} else if( com == okCommand ) {
			returnToMenu();
		} 
	}

	public final void exitApp() {
		System.out.println("Exit pressed");
		destroyApp(true);
	}
	
	public final void startPlayback() {
		showCanvas();
		synchronized(this)	{			
			// Keeps a second Play from starting another thread.
			if( !playing ) {
			    canvas.startThread();
			    playing = new Boolean(true);
			}
		}
		display.setCurrent( canvas );
	}

	public final void openSettings() {
		showSettings();		
	}

	public final void showHelp() {
		String helpfileName = Localization.getMessage("Helpfilename");
		Screen helpScreen = TextScreenFactory.createTextScreen(helpfileName, Localization.getMessage("ScreenTitleHelp"), this);		
		helpScreen.addCommand(okCommand);
		display.setCurrent(helpScreen);			
	}
		
	public final void showAbout() {
		Alert alert = new Alert( Localization.getMessage("ScreenTitleAbout"), Localization.getMessage("About_Text") , null , AlertType.INFO );
		alert.setTimeout( Alert.FOREVER );
		// The alert waits for the user, then the display returns to the screen shown before it.
		Displayable returnTo = display.getCurrent();
		display.setCurrent(alert, returnTo); 					
	}
	
	public final void returnToMenu()  {
		showMenu();
	}
	
}
