import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the game's SMS billing component, which is not part of this source. It sends
 * nothing, never reads the resource it is handed, and answers every step unpaid.
 */
public class ResourceLoader {

    public ResourceLoader(MIDlet midlet, String resource) {
    }

    /**
     * Asks to pay for the given step; the stand-in always answers unpaid.
     */
    public boolean load(int step, boolean confirm) {
        return false;
    }
}
