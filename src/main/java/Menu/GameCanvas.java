/*
 * Runs the single full-screen canvas that drives whichever Screen is current. Key callbacks are
 * queued onto that screen. A low-priority thread, started in the constructor, loops frame by
 * frame: it swaps in the pending screen, lets it process queued keys, repaints, and sleeps so each
 * frame lasts about 70 ms. Screens hand themselves over through setNextScreen, and the swap
 * happens only at the top of a frame, so the current screen never changes during an update or a
 * paint.
 */
package Menu;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

final class GameCanvas extends FullCanvas implements Runnable {
	private Screen current;
	private Screen pending;
	private static GameCanvas instance = null;

	/**
	 * Lazily creates the one instance; the first call also starts the frame thread.
	 */
	static final GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	private GameCanvas() {
		this.current = null;
		this.pending = null;
		Thread thread = new Thread(this);
		thread.setPriority(1);
		thread.start();
	}

	/**
	 * Only records the screen; the frame loop adopts it at the start of its next frame.
	 */
	final void setNextScreen(Screen screen) {
		this.pending = screen;
	}

	public final void keyPressed(int keyCode) {
		if (this.current != null) {
			this.current.queueKeyPressed(keyCode);
		}
	}

	public final void keyRepeated(int keyCode) {
		if (this.current != null) {
			this.current.queueKeyRepeated(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		if (this.current != null) {
			this.current.queueKeyReleased(keyCode);
		}
	}

	protected final void updateScreen() {
		if (this.current != null) {
			this.current.processEvents();
		}
	}

	public final void paint(Graphics graphics) {
		if (this.current != null) {
			this.current.onPaint(graphics);
		}
	}

	protected final void showNotify() {
		if (this.current != null) {
			this.current.onShow();
		}
	}

	protected final void hideNotify() {
		if (this.current != null) {
			this.current.onHide();
		}
	}

	public final void run() {
		while (true) {
			try {
				while (true) {
					long startTime = System.currentTimeMillis();
					if (this.pending != null) {
						this.current = this.pending;
						this.pending = null;
					}
					updateScreen();
					repaint();
					// serviceRepaints waits for paint to finish, so the measured frame time
					// includes drawing.
					serviceRepaints();
					long sleepMs;
					// A frame that took 25 ms sleeps 45 ms; one that took 70 ms or more does not
					// sleep. The cap stops a clock that jumps backwards from causing a sleep
					// longer than one frame.
					if ((sleepMs = 70L - (System.currentTimeMillis() - startTime)) > 0L) {
						if (sleepMs > 70L) {
							sleepMs = 70L;
						}
						Thread.sleep(sleepMs);
					}
				}
			} catch (Exception exception) {
				// The outer loop catches the exception and re-enters the frame loop, so one
				// failing frame does not stop the thread.
				exception.printStackTrace();
			}
		}
	}
}
