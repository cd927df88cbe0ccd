/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager, which returns null for AMR
 * sound. MIDI still goes to MicroEmulator's own MIDI player; every other type gets a silent
 * player that keeps the Player states. Only createPlayer(InputStream, String) is called.
 * It stands ahead of MicroEmulator's class on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.BasicPlayer;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            // Without a sound device open prints why and the player stays silent.
            midi.open(stream, type);
            MIDletBridge.addMediaPlayer(midi);
            return midi;
        }
        // Unlike the real Manager, an unsupported type or a null stream throws nothing here.
        Player silent = new SilentPlayer(type);
        MIDletBridge.addMediaPlayer(silent);
        return silent;
    }

    private static final class SilentPlayer extends BasicPlayer {
        private final String type;

        SilentPlayer(String type) {
            this.type = type;
        }

        public void close() {
            setState(CLOSED);
        }

        public String getContentType() {
            return type;
        }

        public Control getControl(String name) {
            return null;
        }

        public Control[] getControls() {
            return new Control[0];
        }
    }
}
