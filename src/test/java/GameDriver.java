import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet the way the handset does, in MicroEmulator's headless host with the handset
 * profile, then stops its frame thread so that the tests step the frames and press the keys.
 */
public class GameDriver {
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5;
    private static boolean hosted;

    final GameMIDlet midlet;
    final GameplayScreen screen;
    private final Graphics graphics = Image.createImage(176, 220).getGraphics();
    private int frameCount;

    /** The billing answer for a paid step; it lives in the tests alone. */
    static class PaidLoader extends ResourceLoader {
        PaidLoader(MIDlet midlet) {
            super(midlet, "/game.png");
        }

        public boolean load(int step, boolean confirm) {
            return true;
        }
    }

    private GameDriver() throws Exception {
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        settle();
        screen = (GameplayScreen) midlet.display.getCurrent();
        Thread frames = frameThread();
        screen.stopThread();
        synchronized (screen) {
            screen.notifyAll();
        }
        frames.join();
        settle();
    }

    private Thread frameThread() throws Exception {
        Field field = GameScreen.class.getDeclaredField("thread");
        field.setAccessible(true);
        return (Thread) field.get(screen);
    }

    /** Starts the frame thread again, as a resume does, and returns it. */
    Thread resume() throws Exception {
        screen.startThread();
        return frameThread();
    }

    /**
     * Whether the frame thread ends within five seconds. Once the MIDlet has ended, the thread is
     * interrupted, as the runtime interrupts the threads of a MIDlet it has destroyed.
     */
    boolean stops(Thread frames) throws InterruptedException {
        for (int i = 0; i < 50 && frames.isAlive(); i++) {
            if (ended()) {
                frames.interrupt();
            }
            frames.join(100);
        }
        return !frames.isAlive();
    }

    /** A key pressed and released through the runtime's events, for the frame thread to read. */
    void send(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    /** A new MIDlet on an empty record store. */
    static GameDriver start() throws Exception {
        if (!hosted) {
            hosted = true;
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--device", "org/microemu/device/default/handset.xml", "GameMIDlet"});
            return new GameDriver();
        }
        try {
            RecordStore.deleteRecordStore("sms");
        } catch (RecordStoreException e) {
        }
        return restart();
    }

    /** A new MIDlet on the record store as the last one left it. */
    static GameDriver restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new GameDriver();
    }

    /** A new MIDlet bought with a paid answer, on its menu. */
    static GameDriver menu() throws Exception {
        GameDriver game = start();
        game.unlock();
        return game;
    }

    /** A new game won up to the level-1 story. */
    static GameDriver levelOneStory() throws Exception {
        GameDriver game = menu();
        game.newGame();
        game.win();
        game.until(13);
        return game;
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Waits until the display has handled the events queued so far, and those they queue. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            midlet.display.callSerially(done::countDown);
            done.await();
        }
    }

    /** Another screen takes the display, as a call does on a phone. */
    void hide() throws InterruptedException {
        midlet.display.setCurrent(new Form(""));
        settle();
    }

    void show() throws InterruptedException {
        midlet.display.setCurrent(screen);
        settle();
    }

    /** One frame, as the frame thread runs it. */
    void frame() {
        if (++frameCount > 20000) {
            throw new AssertionError("stuck in state " + screen.state);
        }
        if (++GameUtils.frameCounter == 120) {
            GameUtils.frameCounter = 0;
        }
        screen.paint(graphics);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** A key pressed and released before the next frame. */
    void press(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        frame();
    }

    /** FIRE on a frame where the round's timer does not fall; returns the timer units it cost. */
    int fire() {
        while ((GameUtils.frameCounter + 1) % GameUtils.tickInterval == 0) {
            frame();
        }
        int timer = GameUtils.gameTimer;
        press(FIRE);
        return timer - GameUtils.gameTimer;
    }

    void until(int state) {
        while (screen.state != state) {
            frame();
        }
    }

    /** A key on the title, then the frames of the intro until its purchase has answered. */
    void buy() throws InterruptedException {
        Thread before = screen.introThread;
        press(FIRE);
        while (screen.introThread == before) {
            frame();
        }
        screen.introThread.join();
    }

    /** Buys the game with a paid answer, which leaves the menu on screen. */
    void unlock() throws InterruptedException {
        screen.gameSprite = new PaidLoader(midlet);
        buy();
    }

    /** Moves the menu selection down to the item and selects it. */
    void choose(int item) {
        while (screen.selectedIndex != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the menu, a new game up to its first round. */
    void newGame() {
        choose(0);
        until(13);
        read();
        until(4);
    }

    /** Reads the story on until it ends, giving the answers to its questions in turn. */
    void read(boolean... right) {
        int asked = 0;
        while (screen.state == 13) {
            if (screen.subState == 1) {
                // The right answer is the lower one for questions 0 and 2, the upper for 1 and 3.
                press(right[asked++] == (screen.questionIndex % 2 == 0) ? DOWN : UP);
            }
            press(FIRE);
        }
    }

    /** Whether the difference's box, widened by the hit margin, holds the point. */
    boolean covers(int difference, int x, int y) {
        int[] box = screen.errorRects[difference];
        int left = box[0] + screen.boardX - GameUtils.hitMargin;
        int top = box[1] + screen.boardY - GameUtils.hitMargin;
        return GameUtils.isPointInRect(left, top, box[2] + 2 * GameUtils.hitMargin, box[3] + 2 * GameUtils.hitMargin, x, y);
    }

    /**
     * Moves the cursor, six pixels a key from where a round puts it, to a point that lies in this
     * difference's box and in no other box of the picture.
     */
    void aimAt(int difference) {
        for (int x = 10; x <= 82; x += 6) {
            for (int y = 95; y <= 185; y += 6) {
                int boxes = 0;
                for (int other = 0; other < 6; other++) {
                    boxes += covers(other, x, y) ? 1 : 0;
                }
                if (boxes == 1 && covers(difference, x, y)) {
                    while (screen.cursorX != x) press(screen.cursorX < x ? RIGHT : LEFT);
                    while (screen.cursorY != y) press(screen.cursorY < y ? DOWN : UP);
                    return;
                }
            }
        }
        throw new AssertionError("no point for difference " + difference);
    }

    /** Finds every difference of the next round, then a key leaves its result. */
    void win() {
        until(4);
        for (int i = 0; i < screen.roundErrors.length; i++) {
            aimAt(screen.roundErrors[i]);
            press(FIRE);
        }
        while (screen.roundPhase != 3) {
            frame();
        }
        press(FIRE);
    }

    /** Lets the next round's time run out, then a key leaves its result. */
    void lose() {
        until(4);
        while (screen.roundPhase != 2) {
            frame();
        }
        press(FIRE);
    }
}
