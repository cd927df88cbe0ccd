/*
 * Stand-in for the Nokia UI API's FullCanvas, which MicroEmulator does not have: a Canvas in
 * full-screen mode, whose soft keys arrive as key codes -6 (left) and -7 (right).
 * Loaded by MicroEmulator's MIDlet class loader, so it names only java.* and javax.microedition.*.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks the KEY_SOFTKEY constants that Nokia's FullCanvas defines.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
