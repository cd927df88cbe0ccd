package unnamed;

import Menu.MenuController;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet whose menu is built once; the started flag guards against a second MenuController on
 * repeated startApp calls.
 */
public class iMidlet extends MIDlet {

    /**
     * Set by every startApp, so exit() can be used only once startApp has run.
     */
    private static iMidlet instance;
    /**
     * True means the menu has not been built yet; the first startApp clears it.
     */
    private boolean started = true;
    
    public void startApp()throws MIDletStateChangeException {
        instance = this;
        // Only create the menu the first time this is called
        if(started) {
            started = false;
            // The controller receives this MIDlet's Display and the MIDlet itself.
            new MenuController(Display.getDisplay(this),this);
        }
        
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    // Ends the running MIDlet.
    public static void exit() {
        instance.notifyDestroyed();
    }


}
