package unnamed;

import Menu.MenuController;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet whose menu is built once; the started flag guards against a second MenuController on
 * repeated startGame calls.
 */
public class GameMidlet extends MIDlet {

    private boolean started = true;
    
    public void startGame()throws MIDletStateChangeException {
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


}
