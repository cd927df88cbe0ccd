/*
 * A non-selectable block of small bold system text, wrapped once at construction to the given
 * width and drawn one line per lineHeight. Its height is the line count times the font height.
 */
package Menu;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextItem extends MenuItem {
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Static so that every text item uses the same line spacing.
	 */
	static int lineHeight = font.getHeight();
	private String[] lines;
	private int width;

	final boolean isSelectable() {
		return false;
	}

	public TextItem(String item, String text, int width) {
		this.width = width;
		lines = Util.TextWrapper.wrapText(text, font, this.width);
	}

	final void draw(Graphics graphics, int width, int height, int offsetX, int offsetY) {
		graphics.setFont(font);
		for (int i = 0; i < lines.length; i++) {
			graphics.setColor(0);
			graphics.drawString(lines[i], offsetX, (offsetY + (i * lineHeight)), Graphics.TOP | Graphics.LEFT);
		}
	}

	final int getHeight() {
		// A text that wraps to no lines still reserves one line, so its height is lineHeight
		// rather than 0.
		return (Math.max(1, lines.length) * lineHeight);
	}
}
