/*
 * Draws a horizontal slider as a fixed-size form item and keeps value between minValue and
 * maxValue. Left and right change value by one, through traverse while focused or through released
 * game-action keys. A pointer press jumps to the value under the pointer. paint draws the
 * background and track first, then the thumb at a position scaled from value.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SliderItem extends CustomItem {
	// A horizontal slider between minValue and maxValue
	public int value;
	public int minValue;
	public int maxValue;
	
	public int itemHeight;
	public int contentWidth;
	private Font font;
	private int margin;
	private int trackY;  // the offset of the slider track
	private int thumbWidth;
	private int backgroundColor;
	private int focusColor;
	private int trackColor;
	
	public boolean focused = false;
	
	public SliderItem(String label) {
		super(label);
		contentWidth = 100;
		itemHeight = 20;
	}
	
	public final void init(int width) {
		contentWidth = width;
		font = Font.getDefaultFont();
		itemHeight = font.getHeight();
		margin = itemHeight/2;
		trackY = itemHeight/3;
		// With a font height of 16, margin is 8, and the track starts at y 5 and is also 5 high,
		// since trackY serves as both. The thumb is 4 wide.
		thumbWidth = itemHeight/4;
		backgroundColor = 0x00eeeeee;
		focusColor = 0x00ffffdd;
		trackColor = 0x00000033;		
	}
	
	/* A SlideItem is a form item with a constant size. */
	
	public final int getMinContentWidth() {
		return contentWidth;
	}
	public final int getMinContentHeight() {
		return itemHeight;
	}
	public final int getPrefContentWidth(int width) {
		return contentWidth;				
	}
	public final int getPrefContentHeight(int height) {
		return itemHeight;
	}
	
	private void paintBackground(Graphics g) {
		if (focused) {
			g.setColor( focusColor );
		} else {
			g.setColor( backgroundColor );			
		}	
		g.fillRect(0, 0, contentWidth, itemHeight);
		g.setColor(trackColor);
		g.fillRect(margin, trackY, contentWidth-2*margin, trackY);		
	}	
	
	
	private void paintThumb(Graphics g) {
		g.setColor(trackColor);
		int thumbFloat = contentWidth - 2*margin - thumbWidth;
		// With contentWidth 100 and height 16, thumbFloat is 100-16-4 = 80, so value 40 of 5..40
		// gives offset 80 and the thumb ends at x 92, the track's right end.
		int thumbOffsetX = thumbFloat * (value-minValue) / (maxValue-minValue);
		g.fillRect(margin+thumbOffsetX, 0, thumbWidth, itemHeight);		
	}
	
	public final void paint(final Graphics g, final int w, final int h) {
		paintBackground(g);
		paintThumb(g);
	}

	private void moveBy(int delta) {
		value += delta;
		if (value < minValue) { value = minValue; } 
		if (value > maxValue) { value = maxValue; }		
	}
	
	/* wir wollen reagieren auf tastendruck, aber nicht auf speichern(enter druck) */
	public final void keyReleased(final int keyCode) {
		int gameAction = this.getGameAction(keyCode);	
		if (gameAction == Canvas.LEFT) {
			// The limit checks make repeated releases stop at the ends.
			if ( value > minValue )
				value--;
		}
		if (gameAction == Canvas.RIGHT) {
			if ( value < maxValue )
				value++;
		}
		super.keyReleased(keyCode);
		repaint();
	}
	
	public final boolean traverse(final int dir, final int viewportWidth, final int viewportHeight, final int[] visOut) {		
		// The first traversal into the item only takes focus; later left or right traversals move
		// value.
		if (!focused) {
			focused = true;
			return true;
		}
		if (dir == Canvas.LEFT) {
			// subtract
			if (focused)
				moveBy(-1);
			focused = true;
			return true;
		}
		if (dir == Canvas.RIGHT) {
			// add
			if (focused)
				moveBy(1);
			focused = true;
			return true;
		}
		// Up and down return false, so the form moves focus on and traverseOut clears focused.
		return false;
	}
	
	public final void traverseOut() {
		// traversal out of this item has occurred
		focused = false;
	}

	private int valueAt(int x_coord) {
        // Presses in either margin snap to the limits. With contentWidth 100, margin 8 and range
        // 5..40, x 50 gives 5 + 42*35/84 = 22.
        if (x_coord < margin) {
        	return minValue;
        }
        if (contentWidth - margin < x_coord) {
        	return maxValue;
        }
        int start = x_coord - margin;
		int range = maxValue - minValue;
		int denominator = contentWidth - 2*margin;
		return minValue + (start * range / denominator);
	}
	
	/* Pressing on the slider sets the value at that position. */
	public final void pointerPressed(int x, int y) {
		value = valueAt(x);
		super.pointerPressed(x, y);
		repaint();
	}	
	
}
