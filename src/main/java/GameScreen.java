/*
 * Runs a canvas game shell: its own thread repaints about every 100 ms while the canvas is shown,
 * and advances the shared tick GameUtils.frameCounter that the animations read. Key events are
 * kept as bits in two masks, one for keys held and one for presses not yet read. The drawing
 * methods read those masks through checkKey and consumeKey and change screens through setState,
 * which also clears both masks. The menu and options screens share settings with the rest of the
 * game through static GameUtils fields, such as hardMode and the values set when a new game
 * starts.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base screen holding the state number, key latches, frame loop and shared menu drawing.
 * Subclasses supply releaseDialogAssets and releaseGameAssets.
 */
public abstract class GameScreen extends BaseCanvas implements CommandListener, Runnable {

    /**
     * Cleared by hideNotify; while it is false, the continue entry in handleSelection does
     * nothing.
     */
    public boolean active = false;
    public GameMIDlet midlet = null;
    public byte state = 0;
    public long lastFrameTime;
    /**
     * volatile so that run sees a new thread or null from startThread and stopThread at its next
     * loop check.
     */
    private volatile Thread thread;
    /**
     * Bit mask of the keys now held, one bit per key, as assigned in keyPressed.
     */
    public int keys = 0;
    /**
     * Copy of keys taken at each press. checkKey and consumeKey clear a bit here once they read
     * it, so each press is reported once, even if the key was released before the next frame.
     */
    public int pressedKeys = 0;
    private Image menuImage = null;
    public byte selectedIndex = 0;
    /**
     * Menu input is ignored while this is not 0; drawTitle sets it to 85.
     */
    public int waitTimer = 0;
    public byte loadStep = 0;
    public boolean loaded = false;
    public boolean pausedInDialog = false;
    public byte gameLevel = 0;
    public byte questionIndex = 0;
    public byte highlight = 1;
    public int[] roundErrors;
    public int[][] hitMarks;
    public int foundCount = 0;
    /**
     * setState refuses to enter state 3 while this is below 4.
     */
    public byte phase = 0;
    public Form helpForm = null;
    public Image background;
    public String[] menuItems = {"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f",
        "\u9009\u9879\u8bbe\u7f6e", "\u5e2e\u52a9\u8bf4\u660e", "\u9000\u51fa\u6e38\u620f"};

    public GameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.setState((byte) 18);
        GameUtils.hardMode = false;
        GameUtils.frameCounter = 0;
        // Off-screen buffer with the same 176x204 size that the screens below fill; its Graphics
        // is shared as GameUtils.screenGraphics.
        GameUtils.sharedImage = Image.createImage(176, 204);
        GameUtils.screenGraphics = GameUtils.sharedImage.getGraphics();
        // These GameUtils values match the branch in handleSelection taken when GameUtils.hardMode
        // is false, which is set just above.
        GameUtils.heartX = 123;
        GameUtils.tickInterval = 8;
        GameUtils.hitMargin = 2;
        GameUtils.errorCount = 3;
    }

    /**
     * Entering state 3 drops the background image and runs the garbage collector. Every accepted
     * change clears both key masks, so the press that caused the change is not read again by the
     * new state. A request for state 3 while phase is below 4 is ignored entirely, and the keys
     * stay as they are.
     */
    public final void setState(final byte newState) {
        if (newState == 3 && this.phase < 4) {
            return;
        }
        this.state = newState;
        switch (this.state) {
            case 3:
                releaseMemory();
                break;
        }
        clearKeys();
    }

    private void releaseBackground() {
        this.background = null;
        System.gc();
    }

    private void releaseMemory() {
        this.background = null;
        System.gc();
    }

    public abstract void releaseDialogAssets();

    public abstract void releaseGameAssets();

    /**
     * Each call starts a new thread and makes it the current one; an older thread sees the field
     * change at its next check in run and ends.
     */
    public final synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * The thread is not interrupted: it ends at its next loop test, which can come after the rest
     * of its current wait.
     */
    public final synchronized void stopThread() {
        this.thread = null;
    }

    public void run() {
        final Thread current = Thread.currentThread();
        while (current == this.thread) {
            try {
                // The tick runs 0..119. Because 120 is divisible by 2, 3, 4, 5, 6, 8 and 10,
                // frameCounter % n for those frame counts continues smoothly across the wrap.
                if (++GameUtils.frameCounter == 120) {
                    GameUtils.frameCounter = 0;
                }
                // The repaint is timed so that the wait below pads each frame to 100 ms; a 30 ms
                // repaint leaves a 70 ms wait.
                this.lastFrameTime = System.currentTimeMillis();
                // serviceRepaints blocks until paint has run, so the measured time includes
                // drawing. Nothing is drawn while another Displayable, such as the help form, is
                // on screen.
                if (this.isShown()) {
                    this.repaint();
                    this.serviceRepaints();
                }
                this.lastFrameTime = System.currentTimeMillis() - this.lastFrameTime;
                if (this.lastFrameTime < 100L) {
                    // wait needs this object's monitor, and the synchronized block provides it.
                    synchronized (this) {
                        this.wait(100L - this.lastFrameTime);
                    }
                } else {
                    // A frame that took 100 ms or more gets no wait, only a yield.
                    Thread.yield();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The absolute value is used, so a negative key code sets the same bits as its positive value.
     * Bits 0-9 are the digit keys, 15 is star, 16 is pound, 17 and 18 are codes 21 and 22, and
     * 10-14 are LEFT, UP, RIGHT, DOWN and FIRE. Both switches run, so a key that the device also
     * maps to a game action sets two bits.
     */
    public void keyPressed(final int keyCode) {
        final int absCode = Math.abs(keyCode);
        switch (absCode) {
            case KEY_NUM0:
                this.keys |= 0x1;
                break;
            case KEY_NUM1:
                this.keys |= 0x2;
                break;
            case KEY_NUM2:
                this.keys |= 0x4;
                break;
            case KEY_NUM3:
                this.keys |= 0x8;
                break;
            case KEY_NUM4:
                this.keys |= 0x10;
                break;
            case KEY_NUM5:
                this.keys |= 0x20;
                break;
            case KEY_NUM6:
                this.keys |= 0x40;
                break;
            case KEY_NUM7:
                this.keys |= 0x80;
                break;
            case KEY_NUM8:
                this.keys |= 0x100;
                break;
            case KEY_NUM9:
                this.keys |= 0x200;
                break;
            case KEY_STAR:
                this.keys |= 0x8000;
                break;
            case KEY_POUND:
                this.keys |= 0x10000;
                break;
            case 21:
                this.keys |= 0x20000;
                break;
            case 22:
                this.keys |= 0x40000;
                break;
        }
        switch (this.getGameAction(absCode)) {
            case LEFT:
                this.keys |= 0x400;
                break;
            case UP:
                this.keys |= 0x800;
                break;
            case RIGHT:
                this.keys |= 0x1000;
                break;
            case DOWN:
                this.keys |= 0x2000;
                break;
            case FIRE:
                this.keys |= 0x4000;
                break;
        }
        // Replaces the pending mask with every held key, so keys still held from earlier presses
        // become pending again.
        this.pressedKeys = this.keys;
    }

    /**
     * Each mask is the complement of the bit set in keyPressed; for example, -1025 is ~0x400 for
     * LEFT. pressedKeys is left alone, so a press released before the next frame is still reported
     * once.
     */
    public void keyReleased(final int keyCode) {
        final int absCode = Math.abs(keyCode);
        switch (absCode) {
            case KEY_NUM0:
                this.keys &= -2;
                break;
            case KEY_NUM1:
                this.keys &= -3;
                break;
            case KEY_NUM2:
                this.keys &= -5;
                break;
            case KEY_NUM3:
                this.keys &= -9;
                break;
            case KEY_NUM4:
                this.keys &= -17;
                break;
            case KEY_NUM5:
                this.keys &= -33;
                break;
            case KEY_NUM6:
                this.keys &= -65;
                break;
            case KEY_NUM7:
                this.keys &= -129;
                break;
            case KEY_NUM8:
                this.keys &= -257;
                break;
            case KEY_NUM9:
                this.keys &= -513;
                break;
            case KEY_STAR:
                this.keys &= -32769;
                break;
            case KEY_POUND:
                this.keys &= -65537;
                break;
            case 21:
                this.keys &= -131073;
                break;
            case 22:
                this.keys &= -262145;
                break;
        }
        switch (this.getGameAction(absCode)) {
            case LEFT:
                this.keys &= -1025;
                break;
            case UP:
                this.keys &= -2049;
                break;
            case RIGHT:
                this.keys &= -4097;
                break;
            case DOWN:
                this.keys &= -8193;
                break;
            case FIRE:
                this.keys &= -16385;
                break;
        }
    }

    /**
     * bit is a bit position, such as 14 for FIRE. The method returns true for a pending press,
     * which it clears from pressedKeys only, or for a key still held. So a held key keeps
     * returning true on every call after its press has been read.
     */
    public final boolean checkKey(final byte bit) {
        if ((this.pressedKeys >>> bit & 0x1) == 0x1) {
            this.pressedKeys &= ~(1 << bit);
            return true;
        }
        if ((this.keys >>> bit & 0x1) == 0x1) {
            return true;
        }
        return false;
    }

    /**
     * Only a pending press counts, and reading it also clears the held bit, so holding the key
     * does not trigger again until a new press sets both bits.
     */
    public final boolean consumeKey(final byte bit) {
        if ((this.pressedKeys >>> bit & 0x1) == 0x1) {
            this.pressedKeys &= ~(1 << bit);
            this.keys &= ~(1 << bit);
            return true;
        }
        return false;
    }

    public final void clearKeys() {
        this.pressedKeys = 0;
        this.keys = 0;
    }

    /**
     * The form is built on first use and discarded by commandAction, so each visit builds a new
     * one.
     */
    public final void showHelp() {
        if (this.helpForm == null) {
            this.helpForm = new Form(GameUtils.getLabel(5));
            this.helpForm.append(GameUtils.getLabel(8));
            this.helpForm.addCommand(new Command(GameUtils.getLabel(20), Command.OK, 1));
            this.helpForm.setCommandListener(this);
        }
        // The form replaces the canvas before setState runs, and setState ignores the request
        // while phase is below 4.
        this.midlet.display.setCurrent(this.helpForm);
        this.setState((byte) 3);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        // Only the OK command on the help form is handled; any other command or displayable is
        // ignored.
        if (displayable == this.helpForm && command.getCommandType() == Command.OK) {
            this.midlet.display.setCurrent(this);
            this.helpForm = null;
        }
    }

    /**
     * Leaving the display from state 4 moves to state 11, and leaving it from the menu (as Help
     * does) changes nothing. Any other state returns to state 3 and clears active, which turns off
     * the continue entry.
     */
    public void hideNotify() {
        if (this.state == 4) {
            this.setState((byte) 11);
        } else if (this.state != 3) {
            this.setState((byte) 3);
            this.active = false;
        }
    }

    public final void drawTitle(final Graphics graphics) {
        // Any key pressed since the last read leaves the title: it asks for the menu, delays menu
        // input by 85, and drops the title image so it can be freed.
        if (this.pressedKeys != 0) {
            this.setState((byte) 3);
            this.waitTimer = 85;
            this.menuImage = null;
            return;
        }
        if (this.menuImage == null) {
            // Loaded on the first draw and again after being dropped, so each return to the title
            // reloads it.
            this.menuImage = GameUtils.loadImage("/menu.png");
        }
        // 88,102 is the centre of the 176x204 area.
        graphics.drawImage(this.menuImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
        // Drawn only on even ticks, so at the loop's 100 ms pace the prompt blinks 100 ms on and
        // 100 ms off.
        if (GameUtils.frameCounter % 2 == 0) {
            GameUtils.drawOutlinedString(graphics, GameUtils.getLabel(11), 88, 174, 16776960, 16711680, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    public final void drawMenu(final Graphics graphics) {
        // After a selection other than continue, nothing is drawn this frame, and the new state
        // draws on the next one.
        if (this.handleMenuInput()) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        for (int i = 0; i < this.menuItems.length; ++i) {
            if (this.selectedIndex == i) {
                // The selected entry uses colour 255 and the others 0xFFFFFF. Baselines start at
                // 50 and step by 22, so the fifth entry sits at 138.
                graphics.setColor(255);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(this.menuItems[i], 88, 50 + i * 22, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    private boolean handleMenuInput() {
        boolean handled = false;
        // Nothing is read until waitTimer is 0, and a frame with no pending press returns at once.
        if (this.waitTimer == 0) {
            if (this.pressedKeys == 0) {
                return false;
            }
            // Bit 14 is FIRE and bit 17 is key code 21; bits 11 and 13 below are UP and DOWN.
            if (this.checkKey((byte) 14) || this.checkKey((byte) 17)) {
                this.handleSelection();
                if (this.selectedIndex != 1) {
                    handled = true;
                }
            } else if (this.checkKey((byte) 11)) {
                --this.selectedIndex;
                // Moving up from entry 0 wraps to the last index and moving down past it wraps to
                // 0, with GameUtils.menuLabelIds.length as the bound; a length of 5 makes UP from
                // 0 give 4.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = (byte) (GameUtils.menuLabelIds.length - 1);
                }
            } else if (this.checkKey((byte) 13)) {
                ++this.selectedIndex;
                if (this.selectedIndex == GameUtils.menuLabelIds.length) {
                    this.selectedIndex = 0;
                }
            }
            // Cleared after any press, recognised or not, so one press moves the selection at most
            // one step.
            this.clearKeys();
        }
        return handled;
    }

    private void handleSelection() {
        switch (this.selectedIndex) {
            // New game: frees the loaded assets, queues stages 0 to 6 in order in
            // GameUtils.pendingStages, resets the counters, and moves to state 12.
            case 0:
                this.releaseBackground();
                this.releaseGameAssets();
                this.releaseDialogAssets();
                this.gameLevel = 0;
                GameUtils.pendingStages.removeAllElements();
                for (byte stage = 0; stage < 7; ++stage) {
                    GameUtils.pendingStages.addElement(new Byte(stage));
                }
                GameUtils.heartX = 123;
                if (this.gameLevel == 2) {
                    this.questionIndex = 3;
                } else {
                    this.questionIndex = 0;
                }
                // GameUtils.hardMode selects the starting values. GameUtils.errorCount also sizes
                // roundErrors and hitMarks: 4 rows in hard mode, otherwise 3 rows, each of 4 ints.
                if (GameUtils.hardMode) {
                    GameUtils.tickInterval = 5;
                    GameUtils.hitMargin = 1;
                    GameUtils.errorCount = 4;
                } else {
                    GameUtils.tickInterval = 8;
                    GameUtils.hitMargin = 2;
                    GameUtils.errorCount = 3;
                }
                this.roundErrors = new int[GameUtils.errorCount];
                this.hitMarks = new int[GameUtils.errorCount][4];
                this.foundCount = 0;
                this.loaded = false;
                this.loadStep = 0;
                this.setState((byte) 12);
                break;
            case 1:
                // Continue only works while active is true. pausedInDialog routes to state 13
                // once, and is cleared so later continues go to state 4.
                if (this.active) {
                    this.releaseBackground();
                    if (this.pausedInDialog) {
                        this.setState((byte) 13);
                        this.pausedInDialog = false;
                    } else {
                        this.setState((byte) 4);
                    }
                    break;
                }
                break;
            // Entries 2 and 3 open states 7 and 6, and entry 4 ends the MIDlet through
            // GameMIDlet.exit, which also stops the frame thread.
            case 2:
                this.setState((byte) 7);
                break;
            case 3:
                this.setState((byte) 6);
                break;
            case 4:
                this.midlet.exit();
        }
    }

    public final void drawOptions(final Graphics graphics) {
        // Bits 17, 18 and 14 (key codes 21 and 22, and FIRE) return to state 3. The clearKeys call
        // still clears the keys when setState ignores that request.
        if (this.checkKey((byte) 17) || this.checkKey((byte) 18) || this.checkKey((byte) 14)) {
            this.setState((byte) 3);
            this.clearKeys();
            return;
        }
        // LEFT and RIGHT both just toggle, since there are only two choices.
        if (this.checkKey((byte) 10)) {
            GameUtils.hardMode = !GameUtils.hardMode;
        } else if (this.checkKey((byte) 12)) {
            GameUtils.hardMode = !GameUtils.hardMode;
        }
        // Keys are cleared on every frame, so holding an arrow toggles once per press rather than
        // once per frame.
        this.clearKeys();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        // highlight is not changed here; at its initial 1 the heading is drawn in 0xFF0000, and at
        // any other value in 0xFFFF00.
        graphics.setColor((this.highlight == 1) ? 16711680 : 16776960);
        graphics.drawString(GameUtils.getLabel(27), 88, 57, Graphics.HCENTER | Graphics.TOP);
        // The current choice is drawn white and the other grey; label 29 stands for hardMode
        // being true.
        graphics.setColor(GameUtils.hardMode ? 16777215 : 8947848);
        // The two choices sit 18 pixels on either side of the centre x of 88.
        graphics.drawString(GameUtils.getLabel(29), 70, 77, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(GameUtils.hardMode ? 8947848 : 16777215);
        graphics.drawString(GameUtils.getLabel(28), 106, 77, Graphics.HCENTER | Graphics.TOP);
    }
    
}
