/*
 * Shows the simulation's adjustable parameters as a form and writes them back on OK. The
 * constructor fills the items from the current WaveSimulation fields. On OK, commandAction calls
 * applySettings and then returns to the menu. Exit ends the MIDlet without applying anything.
 */
package unnamed;

import alnemex.wavelab.WaveMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class SettingsForm extends Form implements CommandListener {
	public WaveMidlet midlet;
	public WaveSimulation simulation;
	
	public SliderItem wavelengthSlider;
	public SliderItem speedSlider;
	public ChoiceGroup colorChoice;
	public ChoiceGroup sourceChoice;
	
	public Command okCommand;
	public Command exitCommand;
	
	public SettingsForm(WaveMidlet midlet, WaveSimulation simulation) {
		super( Localization.getMessage("ScreenTitleParameter") );
		this.midlet = midlet;
		this.simulation = simulation;
		buildItems();
		
		okCommand = new Command( Localization.getMessage("SoftKeyOK"), Command.OK, 2 );
		addCommand(okCommand);
		exitCommand = new Command( Localization.getMessage("SoftKeyExit"), Command.EXIT, 1 );
		addCommand(exitCommand);
		setCommandListener(this);
	}

	private void buildItems() {
		wavelengthSlider = new SliderItem( Localization.getMessage("LabelWavelength") );
		// These bounds equal the simulation's wavelength limits, so setWavelength accepts every
		// value the slider can reach.
		wavelengthSlider.minValue = 5; // wavelength
		wavelengthSlider.maxValue = 40;		
		// Sizes the item to the form's width and the default font's height before the form lays it
		// out.
		wavelengthSlider.init( getWidth() );
		wavelengthSlider.value = simulation.wavelength;
		append(wavelengthSlider);

		speedSlider = new SliderItem( Localization.getMessage("LabelSpeed") );
		// 3 to 60 lies inside the 1 to 90 that setSpeed accepts, so moving the slider never makes
		// setSpeed throw.
		speedSlider.minValue = 3; // speed
		speedSlider.maxValue = 60;		
		speedSlider.init( getWidth() );
		speedSlider.value = simulation.speed;
		append(speedSlider);		
		
		int sourceIdx = 0;
		final String[] sourceNames = { Localization.getMessage("Label_srcA"), Localization.getMessage("Label_srcB"), Localization.getMessage("label_srcA_+_B") };
		boolean sourceAEnabled = simulation.sourceAEnabled;
		boolean sourceBEnabled = simulation.sourceBEnabled;
		
		sourceChoice = new ChoiceGroup( Localization.getMessage("Label_Wavesources"), Choice.POPUP, sourceNames , null );
        // Index order 0 = A only, 1 = B only, 2 = both, matching applySettings. If neither source
        // is enabled, no index is set and the popup keeps its first entry selected.
        if (sourceAEnabled && sourceBEnabled) {
        	sourceIdx = 2;
        	sourceChoice.setSelectedIndex(sourceIdx, true);        	
        } else if (sourceAEnabled) {
        	sourceIdx = 0;
        	sourceChoice.setSelectedIndex(sourceIdx, true);
        } else if (sourceBEnabled) {     	
        	sourceIdx = 1;
        	sourceChoice.setSelectedIndex(sourceIdx, true);
        }
		append(sourceChoice);
		
		final String[] colorNames = { Localization.getMessage("LabelStyleFire"), Localization.getMessage("LabelStyleOcean"), Localization.getMessage("LabelStyleForest"), Localization.getMessage("LabelStyleRainbow"), Localization.getMessage("LabelStyleGrey") };
		String[] colorImages = simulation.paletteImagePaths;
		colorChoice = new ChoiceGroup( Localization.getMessage("LabelColorStyles"), Choice.POPUP );
		for(int i=0; i < colorNames.length; i++) {
			Image iconImage = null;
			// A missing image only prints a stack trace; the name is still appended, without an
			// icon.
			try { iconImage = Image.createImage( colorImages[i] ); }
			catch (IOException e) { e.printStackTrace(); }
			colorChoice.append( colorNames[i], iconImage );
		}
        // selektiere Element  colorStyle in der ChoiceGroup		
		colorChoice.setSelectedIndex(simulation.colorStyle, true);
		append(colorChoice);		
	}

	public final void commandAction (Command c, Displayable s) {
		if ( c == okCommand ) {
			applySettings();
			midlet.returnToMenu();
		} else if (c == exitCommand) {
			midlet.exitApp();
		}		
	}

	private void applySettings() {
		int sourceIdx = sourceChoice.getSelectedIndex();
		
		if (sourceIdx == 0) {
			simulation.sourceAEnabled = true;
			simulation.sourceBEnabled = false;			
		} else if (sourceIdx == 1 ) {
			simulation.sourceAEnabled = false;
			simulation.sourceBEnabled = true;						
		} else if (sourceIdx == 2 ) {
			simulation.sourceAEnabled = true;
			simulation.sourceBEnabled = true;						
		}		
		
		// setWavelength ignores values outside 5 to 40. selectPalette reloads the image only if
		// the style changed or no palette was loaded yet.
		simulation.setWavelength( wavelengthSlider.value );
		
		simulation.setSpeed( speedSlider.value );
				
		simulation.selectPalette( colorChoice.getSelectedIndex() );
	}
}
