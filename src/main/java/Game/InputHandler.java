package Game;

/**
 * Takes a key (the wrapped codes of TournamentScreen) and its state (0 pressed, 1 released);
 * returns whether the key was used.
 */
public interface InputHandler {

    /**
     * Called for every press and every release of a key, each with its own state.
     */
    public boolean handleInput(int key, int state);
}
