/*
 * Base row type for list screens: draws at an offset and reports its height; focus and key
 * handling default to doing nothing.
 */
package Menu;

import javax.microedition.lcdui.Graphics;

abstract class MenuItem {
	abstract void draw(Graphics graphics, int width, int height, int x, int y);

	abstract boolean isSelectable();

	void setFocused(boolean flag) {}

	boolean handleKey(int key) {
		return false;
	}

	abstract int getHeight();
}
