/*
 * Base for every screen shown on the shared GameCanvas. Canvas key callbacks are queued as
 * Point(keyCode, type), with type 0 for a press or repeat and 1 for a release. The canvas frame
 * loop then calls processEvents, which replays the keys through onKey before onPaint runs, so
 * subclasses handle keys on the frame thread. show hands the screen to the canvas and makes the
 * canvas current. When the canvas is shown or hidden, the theme plays or stops.
 */
package Menu;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	Vector pendingEvents = new Vector();
	/**
	 * Every screen uses the same canvas; constructing the first screen creates it and starts its
	 * frame thread.
	 */
	GameCanvas canvas = GameCanvas.getInstance();
	public int selection = 0;
	public int scrollOffset = 0;

	public final void show(Display display) {
		this.canvas.setNextScreen(this);
		display.setCurrent(this.canvas);
	}

	public final int getWidth() {
		return this.canvas.getWidth();
	}

	public final int getHeight() {
		return this.canvas.getHeight();
	}

	public final void queueKeyPressed(int keyCode) {
		// Repeats are queued exactly like presses, so onKey cannot tell them apart.
		this.pendingEvents.addElement(new Point(keyCode, 0));
	}

	public final void queueKeyRepeated(int keyCode) {
		this.pendingEvents.addElement(new Point(keyCode, 0));
	}

	public final void queueKeyReleased(int keyCode) {
		this.pendingEvents.addElement(new Point(keyCode, 1));
	}

	protected abstract void onKey(int keyCode, int eventType);

	protected abstract void onPaint(Graphics graphics);

	protected void processEvents() {
		int i = 0;
		// size() is read on every pass, so events added during the loop are also handled. Only the
		// handled events are then removed, so a key that arrives right after the loop waits.
		while (i < this.pendingEvents.size()) {
			Point event = (Point) this.pendingEvents.elementAt(i);
			onKey(event.x, event.y);
			i++;
		}
		// Removes from the front as many events as were handled; i equals that count.
		while (i-- > 0) {
			this.pendingEvents.removeElementAt(0);
		}
	}

	public final int toGameAction(int key) {
		int result = 0;
		try {
			// Keys with no game-action mapping may make getGameAction throw; such keys yield 0.
			result = this.canvas.getGameAction(key);
		} catch (Exception exception) {
		}
		return result;
	}

	protected final void drawLeftLabel(Graphics graphics, String label) {
		graphics.setColor(0);
		if (label != null) {
			// Drawn 6 px from the left edge, with the baseline 4 px above the bottom.
			graphics.drawString(label, 6, getHeight() - 4, Graphics.LEFT | Graphics.BASELINE);
		}
	}

	protected final void drawRightLabel(Graphics graphics, String label) {
		graphics.setColor(0);
		if (label != null) {
			graphics.drawString(label, getWidth() - 6, getHeight() - 4, Graphics.RIGHT | Graphics.BASELINE);
		}
	}

	protected void onShow() {
		 Util.SoundManager.getInstance().playTheme();
	}

	protected void onHide() {
		Util.SoundManager.getInstance().stopAll();
	}

	/**
	 * Empty hooks; screens that support commands override them.
	 */
	public void setCommandListener(CommandListener listener) {
	}

	public void addCommand(Command command) {
	}
}
