import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the single GameplayScreen. The screen is built once, and its frame thread is stopped on
 * pause and on exit, and started again on each resume.
 */
public final class GameMIDlet extends MIDlet {
    public Display display = null;
    private GameplayScreen screen = null;

    public final void startApp() {
        display = Display.getDisplay(this);
        try {
            // startApp runs again after every resume, so the screen is kept and only its thread is
            // restarted.
            if (screen == null)
                screen = new GameplayScreen(this);
            screen.startThread();
            display.setCurrent(screen);
        } catch (Exception ex) {}
    }

    public final void pauseApp() {
        // Clearing the screen's thread reference ends its run loop; startApp starts a new thread
        // later.
        screen.stopThread();
    }

    public final void destroyApp(final boolean unconditional) {
        exit();
    }

    public final void exit() {
        screen.stopThread();
        notifyDestroyed();
    }
    
}
