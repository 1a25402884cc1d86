package unnamed;

import alnemex.wavelab.WaveMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu.
 */
public final class MainMenuCanvas extends Canvas implements CommandListener {

	/**
	 * The internal menu entries.
	 */
	private String[] menuEntries = {Localization
			.getMessage("MenuEntryStart"), Localization
			.getMessage("MenuEntrySettings"), Localization
			.getMessage("MenuEntryHelp"), Localization
			.getMessage("MenuEntryAbout"), Localization
			.getMessage("MenuEntryExit")};

	/**
	 * The left and right side margin in pixels
	 */
	public int leftMargin = 10;
	/**
	 * The horizontal text alignment in pixels relative to left and right side
	 * margin
	 */
	public int textInsetX = 10;
	/**
	 * The vertical text alignment to place the text in the center of each item
	 */
	public int textOffsetY = 1;

	/**
	 * Top margin in pixels
	 */
	public int topMargin = 10;
	/**
	 * The vertical pitch in pixels, i.e. the sum of the item height and the
	 * space between the items
	 */
	public int rowPitch = 20;

	/**
	 * The item height in pixels
	 */
	public int itemHeight;

	/**
	 * Height of the accent bar on the selected item
	 */
	public int accentBarHeight;

	/**
	 * Font height
	 */
	public int fontHeight;

	/**
	 * The selection border width in pixels
	 */
	public int focusBorderWidth = 1;

	/**
	 * Index of the currently highlighted menu entries
	 */
	public int selectedIndex = 0;

	/**
	 * The main background color
	 */
	public int backgroundColor = 0xffffff;
	/**
	 * The text color for non-selected menu items
	 */
	public int itemTextColor = 0x000000;
	/**
	 * The text color for the selected menu item
	 */
	public int selectedTextColor = 0xffffff;
	/**
	 * The main background color for the non-selected items
	 */
	public int itemBackgroundColor = 0xdddddd;
	/**
	 * The main background color for the selected item
	 */
	public int selectedBackgroundColor = 0x005ecf;
	/**
	 * Color of the bar drawn over the selected item
	 */
	public int accentColor = 0x5BA6FF;
	/**
	 * Color of the focus border (color for inner edge when the key is pressed)
	 */
	public int focusColor = 0x000044;

	/**
	 * Indicates whether a key is currently held down by the user
	 */
	public boolean keyHeld = false;

	/**
	 * Select Command (for Softkey)
	 */
	public javax.microedition.lcdui.Command selectCommand;

	/**
	 * The midlet to which menu items are bound
	 */
	public WaveMidlet midlet;

	/**
	 * Creates the main menu canvas.
	 * 
	 * @param midlet
	 *            the parent midlet.
	 */
	public MainMenuCanvas(final WaveMidlet midlet) {
		this.midlet = midlet;

		// Add title
		setTitle("Alnemex Wavelab");

		// Must run before any painting. It replaces the field defaults with sizes derived from the
		// font height.
		layout();
		// Create command listener
		try {
			setCommandListener(this);
			// Add Select command
			selectCommand = new Command(Localization
					.getMessage("SoftKeySelect"), Command.ITEM, 1);
			addCommand(selectCommand);
			// Add Exit command
			addCommand(new Command(Localization.getMessage("SoftKeyExit"),
					Command.EXIT, 1));
		} catch (Exception ex) {
			// A failure here is only printed. The canvas still shows, but the soft keys after the
			// failing step are missing.
			ex.printStackTrace();
		}
	}

	/**
	 * Compute the layout, proportional to the font height
	 */
	private void layout() {
		// Grab font height
		fontHeight = Font.getDefaultFont().getHeight();
		// Example with a font height of 15: itemHeight 19, accentBarHeight 3, textOffsetY 3,
		// rowPitch 22, leftMargin 7, topMargin 7. That leaves a 3 pixel gap between items.
		itemHeight = fontHeight * 13 / 10;
		// Integer division, so fonts shorter than 4 pixels give an item height under 5 and a
		// zero-height accent bar.
		accentBarHeight = itemHeight / 5;
		textOffsetY = fontHeight * 2 / 10;
		rowPitch = fontHeight * 15 / 10;
		leftMargin = fontHeight / 2;
		textInsetX = leftMargin;
		topMargin = fontHeight / 2;
	}

	/**
	 * Repaints the main menu.
	 * 
	 * @param graphics
	 *            the output graphics.
	 */
	public final void paint(final Graphics graphics) {
		// Set background color
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Paint all items
		for (int i = 0; i < menuEntries.length; i++) {
			paintItem(graphics, i);
		}
	}

	/**
	 * Invoked when a key is pressed.
	 * 
	 * @param keyCode
	 *            the code of the key.
	 */
	public final void keyPressed(final int keyCode) {
		int gameAction;

		// Translate the keyCode into a game action
		gameAction = getGameAction(keyCode);
		// Has a game action occurred?
		if (gameAction > 0) {
			// Record a selected key
			if (gameAction == FIRE) {
				// Show the outer focus border while the key is held
				keyHeld = true;
				// Activation waits for the release, so this press only changes the look of the
				// focus border.
				repaint();
			}
		}
	}

	/**
	 * Invoked when a key is released.
	 * 
	 * @param keyCode
	 *            the code of the key.
	 */
	public final void keyReleased(final int keyCode) {
		int gameAction;

		// Translate the keyCode into a game action
		gameAction = getGameAction(keyCode);
		// Has a game action occurred?
		if (gameAction > 0) {
			// What kind of action occured?
			switch (gameAction) {
				// Navigation acts on release and keyRepeated does nothing, so holding a direction
				// moves the selection by one step only.
				case UP:
					moveSelection(-1);
					repaint();
					break;
				case DOWN:
					moveSelection(1);
					repaint();
					break;
				case FIRE:
					// Cleared before activation so the next paint, if the menu stays visible, no
					// longer shows the pressed border.
					keyHeld = false;
					// Remove focus border and process the event
					activateSelected();
					break;
			}
		}
	}

	/**
	 * Invoked when a key is held down. This is a no-op.
	 * 
	 * @param keyCode
	 *            the code of the key.
	 */
	public final void keyRepeated(final int keyCode) {
	}

	/**
	 * @param x
	 *            x-coordinate of a point
	 * @param y
	 *            y-coordinate of a point
	 * @return index of the item that contains the location, or -1 if none
	 *         matches.
	 */
	private int indexAt(int x, int y) {
		// Points left or right of the items, or below the last one, match none. Any y below
		// topMargin plus one pitch maps by integer division.
		if (x < leftMargin || getWidth() - leftMargin <= x)
			return -1;
		// Example with topMargin 7 and rowPitch 22: y from 7 to 28 gives 0 and y from 29 to 50
		// gives 1. The gap below an item belongs to that item.
		int itemIndex = (y - topMargin) / rowPitch;
		if (menuEntries.length <= itemIndex)
			return -1;
		return itemIndex;
	}

	/**
	 * Called by the runtime system when a pointer (i.e. pen) is pressed at some
	 * coordinate
	 */
	public final void pointerPressed(int x, int y) {

		int itemIndex = indexAt(x, y);
		if (itemIndex == -1) {
			return;
		}
		// A tap first selects, and the release on the same item then activates it, so a single tap
		// triggers the entry.
		selectedIndex = itemIndex;
		repaint();
	}

	/**
	 * Called by the runtime system when the pointer (i.e. pen) is released
	 */
	public final void pointerReleased(int x, int y) {
		int itemIndex = indexAt(x, y);
		if (0 <= itemIndex) {
			// Releasing over a different item than the one pressed only moves the highlight
			// without activating.
			if (itemIndex == selectedIndex) {
				activateSelected();
			} else {
				// Highlight the tapped item
				selectedIndex = itemIndex;
				repaint();
			}
		}
	}

	/**
	 * Called by the runtime system when the pointer (i.e. pen) is dragged
	 * (press and move in combination). This is a no-op.
	 */
	public final void pointerDragged(int x, int y) {
	}

	/**
	 * Called by the runtime system when a command is invoked
	 */
	public final void commandAction(
			final javax.microedition.lcdui.Command command,
			final javax.microedition.lcdui.Displayable displayable) {
		// If the exit command has been invoked, exit
		if (command.getCommandType() == javax.microedition.lcdui.Command.EXIT)
			midlet.exitApp();

		// Select command (softkey-activated)
		if (command == selectCommand)
			activateSelected();
	}

	/**
	 * Paints the item with the given index.
	 * 
	 * @param graphics
	 *            the output graphics.
	 * @param index
	 *            the index.
	 */
	private void paintItem(final Graphics graphics, final int index) {
		int itemLeft;
		int itemTop;
		int itemWidth;
		int itemHeight;

		// Get positions
		itemLeft = this.leftMargin;
		itemWidth = getWidth() - 2 * this.leftMargin;
		itemTop = topMargin + index * rowPitch;
		itemHeight = this.itemHeight;
		// Paint order matters, because each fill covers part of the previous one.
		if (selectedIndex == index) {
			// Paint the selection border
			graphics.setColor(focusColor);
			// Shifted by the border width and then mostly covered by the background, so only a
			// strip along the right and bottom edges remains as a shadow.
			graphics.fillRect(itemLeft + focusBorderWidth, itemTop
					+ focusBorderWidth, itemWidth, itemHeight);
			// While FIRE is held, this larger rectangle leaves a frame of focusBorderWidth pixels
			// on all four sides.
			if (keyHeld) {
				// Paint the outer area of the focus border
				graphics.fillRect(itemLeft - focusBorderWidth, itemTop
						- focusBorderWidth, itemWidth + 2 * focusBorderWidth,
						itemHeight + 2 * focusBorderWidth);
			}
			// Paint the background
			graphics.setColor(selectedBackgroundColor);
			graphics.fillRect(itemLeft, itemTop, itemWidth, itemHeight);
			// Paint the item highlight bar
			graphics.setColor(accentColor);
			// The bar spans from one fifth to two fifths of the item height, measured from the
			// item top.
			graphics.fillRect(itemLeft, itemTop + accentBarHeight, itemWidth,
					accentBarHeight);
			graphics.setColor(selectedTextColor);
		} else {
			// Paint the background
			graphics.setColor(itemBackgroundColor);
			graphics.fillRect(itemLeft, itemTop, itemWidth, itemHeight);
			graphics.setColor(itemTextColor);
		}
		// Drawn last so the text lies over the background and the accent bar.
		graphics.drawString(menuEntries[index], itemLeft + textInsetX, itemTop
				+ textOffsetY, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Moves the selection by the given delta.
	 * 
	 * @param delta
	 *            the delta.
	 */
	private void moveSelection(final int delta) {
		// Clamped at both ends; the selection never wraps around.
		selectedIndex += delta;
		if (selectedIndex < 0) {
			// Reached top.
			selectedIndex = 0;
		} else if (menuEntries.length <= selectedIndex) {
			// Reached bottom.
			selectedIndex = menuEntries.length - 1;
		}
	}

	/**
	 * Activates the currently selected menu item.
	 */
	private void activateSelected() {
		// The indexes must follow the order of menuEntries; reorder both together.
		if (selectedIndex == 0) {
			// Start
			midlet.startPlayback();
		} else if (selectedIndex == 1) {
			// Settings
			midlet.openSettings();
		} else if (selectedIndex == 2) {
			// Help
			midlet.showHelp();
		} else if (selectedIndex == 3) {
			// About
			midlet.showAbout();
		} else if (selectedIndex == 4) {
			// Exit
			midlet.exitApp();
		}
	}
}
