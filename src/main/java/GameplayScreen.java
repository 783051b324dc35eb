/*
 * Runs a two-picture difference game with a branching story. Everything is painted from one state
 * switch that paint evaluates every frame. Loading states call loadAssets or loadResources once
 * per frame while loadStep climbs to 12, then hand over to play in state 4 or to dialogue in state
 * 13. A round goes from startRound through paintGame's countdown, play and result phases. paintWin
 * or paintLose then starts another round, moves gameLevel on to dialogue loading in state 12, or
 * ends the game in state 14. Dialogue follows the GameUtils tables indexed by gameLevel and
 * dialogIndex, answers shift GameUtils.heartX, which later picks ending level 7, 8 or 9, and the
 * title and intro states start a thread that raises phase through gameSprite.load and stores it in
 * the record store named sms.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameplayScreen extends GameScreen {
    /**
     * Its load method is called by the intro thread with phase + 1; a false result ends that
     * thread's loop and leaves phase as it was.
     */
    public ResourceLoader gameSprite;
    public Image boardBackImage = null;
    /**
     * Drawn last in updateCursor, so it sits above the hit marks and the miss animation.
     */
    public AnimatedSprite cursor;
    public int cursorX;
    public int cursorY;
    /**
     * Slot 0 plays after a miss in updateCursor and slot 1 draws the found marks in paintHits;
     * both are recreated at loading step 0 and released by releaseGameAssets.
     */
    public AnimatedSprite[] cursorFrames = new AnimatedSprite[2];
    public Image winImage = null;
    public Image shyImage = null;
    public Image smileImage = null;
    public AnimatedSprite blinkSprite = null;
    /**
     * One two-frame sprite per question; paintQuestion picks it by questionIndex and shows frame
     * answer, so questionIndex must stay within 0 to 3.
     */
    public AnimatedSprite[] askSprites = new AnimatedSprite[4];
    /**
     * Current choice on a question: 1 after key 13 and 0 after key 11. It is reset to 0 after each
     * confirmed answer.
     */
    public byte answer;
    /**
     * Rounds won in the current level. paintWin needs 2 in levels 1 and 2, and clears it whenever
     * it moves to a new level.
     */
    public byte winCount = 0;
    /**
     * Frames spent on the result banner, cleared by startRound; paintWin waits for 40 and
     * paintLose for 10 unless a key comes first.
     */
    public byte resultTimer = 0;
    /**
     * Counts losses across levels. startRound clears it only at gameLevel 0, where a single loss
     * already ends the game, so in levels 1 and 2 the second loss in total leads to state 14.
     */
    public byte loseCount = 0;
    /**
     * Frames of the start banner. paintStart shows the first label while it is above 15 and the
     * second from 15 down to 1, and starts play at 0.
     */
    public byte countdown = 0;
    /**
     * Set by countEndFrame once endFrames reaches 10; only then does paintGame move to the win or
     * loss phase.
     */
    public boolean ready = false;
    public Image heartImage = null;
    public Image heartCursorImage = null;
    public Image[] overImages = new Image[3];
    public Image loseImage = null;
    /**
     * Counts from 40 down to 0 on the game over screens. It is set back to 40 by startRound and by
     * the key that leaves those screens.
     */
    public byte fadeTimer = 0;
    public byte endFrames = 0;
    /**
     * One row per difference: x and y relative to boardX and boardY, width, height, and a found
     * flag that hitTest sets to 1. loadErrorRects replaces the whole array each round, so every
     * flag starts at 0.
     */
    public int[][] errorRects = new int[6][5];
    /**
     * Set by pickStageIndex. It builds the resource names /stageN.png and /errNM.png and picks the
     * rectangle table; only values 0 to 6 have a table.
     */
    public byte stageIndex = 0;
    public Image stageImage = null;
    public Image[] errorImages = new Image[6];
    /**
     * animating and animFrame drive the miss animation. inputEnabled stays false while that plays
     * and while countEndFrame runs at the end of a round.
     */
    public boolean animating = false;
    public byte animFrame = 0;
    public boolean inputEnabled = true;
    public Image timeFrameImage = null;
    public Image[] portraitImages = new Image[3];
    public Image[] dialogBackgrounds = new Image[4];
    /**
     * Position in the current gameLevel's dialogue tables; a wrong answer resets it to 0 under a
     * new gameLevel.
     */
    public byte dialogIndex;
    public String[] dialogLines = null;
    /**
     * Set when the lineLayouts entry after the current line is -1; the next confirm then leaves
     * the dialogue.
     */
    public boolean dialogEnd = false;
    public byte roundPhase = 0;
    /**
     * 0 shows narration and 1 shows a question. paintDialog sets 1 on layout code 8, and
     * updateDialog returns it to 0 after an answer.
     */
    public byte subState = 0;
    public Image moneyImage;
    /**
     * Shared by paint and wrapText, so the wrapped widths match the font that draws the text.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Thread introThread;
    /**
     * Set on the intro screen and polled by the loader thread, which then saves phase and exits
     * the MIDlet.
     */
    public boolean exitRequested = false;

    /**
     * Raised at the top of every paint. The title screen blinks on it, and handleTitleKeys sets it
     * to -10 to ask for the intro.
     */
    public int tick = 0;
    // Top-left corner of the left picture on the board
    public int boardX = 11;
    public int boardY = 98;
    /**
     * Text origin chosen per layout in paintDialog; layouts without a case keep the previous
     * values.
     */
    public int textX;
    public int textY;

    public GameplayScreen(GameMIDlet gameMidlet) {
        super(gameMidlet);
        setFullScreenMode(true);
        gameSprite = new ResourceLoader(gameMidlet, "/game.png");
        // phase must be read before the money image below is chosen from it.
        loadSaveData();
        try {
            background = Image.createImage("/menu.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (phase >= 4) {
                moneyImage = Image.createImage("/money1.png");
            } else {
                moneyImage = Image.createImage("/money0.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches one frame on state. Some states also free memory on every frame they are painted:
     * state 1 drops dialogue assets, 12 drops stage images and 15 drops all game assets, so later
     * loads start from null slots.
     */
    public final void paint(Graphics graphics) {
        tick++;
        try {
            graphics.setFont(font);
            graphics.setClip(0, 0, getWidth(), getHeight());
            switch (state) {
                case 1:
                    releaseDialogAssets();
                    paintLoading(graphics);
                    break;
                case 3:
                    drawMenu(graphics);
                    break;
                case 4:
                    paintGame(graphics);
                    break;
                case 6:
                    showHelp();
                    break;
                case 7:
                    drawOptions(graphics);
                    break;
                case 11:
                    paintPause(graphics);
                    break;
                case 12:
                    releaseStageImages();
                    paintLoadingDialog(graphics);
                    break;
                case 13:
                    paintDialog(graphics);
                    paintPortrait(graphics);
                    break;
                case 14:
                    paintGameOver(graphics);
                    break;
                case 15: {
                    releaseGameAssets();
                    paintGameOverWin(graphics);
                    break;
                }
                case 16:
                    drawTitle(graphics);
                    break;
                case 18:
                    // handleTitleKeys runs before any drawing. When it sets tick to -10, the test
                    // below is true in the same frame, so the intro text is wrapped and state 19
                    // begins without another key.
                    handleTitleKeys();
                    graphics.setClip(0, 0, getWidth(), getHeight());
                    graphics.drawImage(background, 0, 0, 0);
                    if (tick <= -1 && phase < 4) {
                        // Lines are wrapped to 176 pixels less twice the width of one sample
                        // glyph, and introY centres the block in 208 pixels. With 3 lines of
                        // height 14, introY is (208 - 42) >> 1 = 83.
                        introLines = wrapText("\u5c0f\u660e\u7834\u89e3\uff01", 176 - (font.stringWidth("\u6d4b") << 1));
                        introY = (208 - introLines.length * graphics.getFont().getHeight()) >> 1;
                        setState((byte) 19);
                    }
                    System.out.println(tick);
                    // Skipping every fourth tick makes the two lines blink: they are drawn on
                    // ticks 1, 2 and 3 and hidden on 4.
                    if (tick % 4 != 0) {
                        drawOutlinedText(graphics, "\u6309\u4efb\u610f\u952e\u786e\u5b9a", 88, 104, Graphics.HCENTER | Graphics.BASELINE, 16771590, 0xff);
                        drawOutlinedText(graphics, "\u5c0f\u660e\u7834\u89e3\uff01", 88, 104 + font.getHeight() + 2, Graphics.HCENTER | Graphics.BASELINE, 16771590, 0xff);
                    }
                    graphics.setClip(0, 0, getWidth(), getHeight());
                    graphics.drawImage(moneyImage, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                    break;
                case 19:
                    paintIntro(graphics);
                    // Key 18 here does not exit at once; it only asks the loader thread to stop,
                    // save phase and exit.
                    if (checkKey((byte) 18)) {
                        exitRequested = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        } finally {
            // Cleared after every frame, so a press is seen only by the paint that follows it, and
            // a handler must react in that frame.
            pressedKeys = 0;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        // Blacks out everything right of x 176 and below y 204, so only a 176 by 204 area shows on
        // larger screens.
        graphics.fillRect(176, 0, getWidth() - 176, getHeight());
        graphics.fillRect(0, 204, 176, getHeight() - 204);
    }

    /**
     * Key 18 exits. Any other key goes to the menu once phase has reached 4; before that it sets
     * tick to -10, which paint reads as the request to start the intro.
     */
    private void handleTitleKeys() {
        if (checkKey((byte) 18)) {
            midlet.exit();
            return;
        } else if (pressedKeys != 0) {
            if (phase >= 4) {
                setState((byte) 3);
                return;
            } else {
                tick = -10;
            }
        }
    }

    /**
     * Drops only the question sprites and dialogue backgrounds. Portraits and the heart and face
     * images stay loaded, since the board and the next dialogue use them.
     */
    public final void releaseDialogAssets() {
        for (byte slot = 0; slot < askSprites.length; slot++) {
            askSprites[slot] = null;
        }
        for (byte slot = 0; slot < dialogBackgrounds.length; slot++) {
            dialogBackgrounds[slot] = null;
        }
        System.gc();
    }

    /**
     * Called on every frame of state 15. It also frees the stage images and dialogue assets, while
     * the ending images stay loaded.
     */
    public final void releaseGameAssets() {
        releaseStageImages();
        releaseDialogAssets();
        cursor = null;
        cursorFrames[0] = null;
        cursorFrames[1] = null;
        boardBackImage = null;
        System.gc();
    }

    /**
     * Key 17 leaves for state 3 with menu entry 1 selected. Key 18 resumes the dialogue if the
     * pause began there, and play otherwise. The label blinks on even frameCounter values.
     */
    private void paintPause(Graphics graphics) {
        if (checkKey((byte) 17)) {
            setState((byte) 3);
            selectedIndex = 1;
        } else if (checkKey((byte) 18)) {
            if (pausedInDialog) {
                setState((byte) 13);
                pausedInDialog = false;
            } else {
                setState((byte) 4);
            }
        }
        clearKeys();
        graphics.setColor(0xffffff);
        graphics.fillRect(58, 62, 60, 20);
        graphics.fillRect(0, 185, 176, 1);
        graphics.setColor(0xbbbbbb);
        graphics.fillRect(0, 186, 176, 18);
        graphics.setColor(0);
        if (GameUtils.frameCounter % 2 == 0) {
            graphics.drawString("\u6682\u505c\u4e2d", 88, 64, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawString("\u9000\u51fa", 0, 204, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("\u7ee7\u7eed", 176, 204, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Resets the per-round state. pickStageIndex must run before shuffleErrors, because
     * shuffleErrors loads the rectangles and images for stageIndex. Win and loss counts survive
     * between rounds except at gameLevel 0.
     */
    private void startRound() {
        // The timer starts at 60, which is also the width in pixels of the bar that paintBoard
        // draws.
        GameUtils.gameTimer = 60;
        cursorX = 34;
        cursorY = 119;
        roundPhase = 0;
        // countdown and fadeTimer both start at 40; only the game over screens use fadeTimer.
        countdown = 40;
        fadeTimer = 40;
        resultTimer = 0;
        ready = false;
        inputEnabled = true;
        endFrames = 0;
        if (gameLevel == 0) {
            winCount = 0;
            loseCount = 0;
        }
        pickStageIndex();
        shuffleErrors();
    }

    /**
     * Draws a stage at random from pendingStages and removes it, so a stage is not repeated until
     * the list is refilled. The list must not be empty, because the modulo would divide by zero.
     */
    private void pickStageIndex() {
        int i = GameUtils.nextRandom() % GameUtils.pendingStages.size();
        stageIndex = ((Byte) GameUtils.pendingStages.elementAt(i)).byteValue();
        GameUtils.pendingStages.removeElementAt(i);
        // Levels 3, 4 and 5 map back to 1, and level 6 to 2, when the next round is picked, so
        // paintWin and paintBoard then see an ordinary level.
        switch (gameLevel) {
            case 3:
            case 4:
            case 5:
                gameLevel = 1;
                break;
            case 6:
                gameLevel = 2;
                break;
        }
    }

    /**
     * Fills roundErrors with distinct values drawn from 0..5, so each round shows roundErrors.length
     * of the six differences in random order. roundErrors.length must be at most 6.
     */
    private void shuffleErrors() {
        Vector v = new Vector();
        for (byte i = 0; i < 6; i++) {
            v.addElement(new Byte(i));
        }
        for (int i = 0; i < roundErrors.length; i++) {
            int rand = GameUtils.nextRandom() % v.size();
            roundErrors[i] = ((Byte) v.elementAt(rand)).byteValue();
            v.removeElementAt(rand);
        }
        loadErrorRects();
        loadStageImages();
    }

    /**
     * Each loading frame loads one group, chosen by loadStep. Steps 4 to 11 load nothing, so the
     * bar keeps filling, and step 12 ends loading.
     */
    private void loadAssets() {
        switch (loadStep) {
            case 0:
                // Unlike loadResources, these are created without a null check every time state 1
                // loads.
                cursor = new AnimatedSprite("/cur.png", 2, 0, 0, false);
                cursorFrames[0] = new AnimatedSprite("/curf.png", 4, 7, 7, false);
                cursorFrames[1] = new AnimatedSprite("/curt.png", 4, 9, 8, false);
                break;
            case 1:
                boardBackImage = GameUtils.loadImage("/findback.png");
                timeFrameImage = GameUtils.loadImage("/timeframe.png");
                break;
            case 2:
                break;
            case 3:
                break;
            case 12:
                // paintLoading reads loaded on the next frame, so step 12 is the 13th loading
                // frame and play begins on the 14th.
                loaded = true;
                break;
        }
    }

    /**
     * loaded stays true here, so updateDialog clears it before it returns to state 1.
     */
    private void paintLoading(Graphics graphics) {
        if (loaded) {
            loadStep = 0;
            // startRound runs here, before the first paintGame frame, so the board already has a
            // stage, rectangles and images.
            startRound();
            active = true;
            setState((byte) 4);
        } else {
            loadAssets();
            loadStep++;
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 176, 204);
            graphics.setColor(0x737373);
            // The bar is loadStep*10 + 46 pixels wide, capped at step 10. Step 3 gives 76 pixels
            // and the cap is 146.
            graphics.fillRect(15, 185, loadStep > 10 ? (10) * 10 + 46 : loadStep * 10 + 46, 4);
            // This second rect reaches one pixel further on each side over the middle two rows,
            // which gives the bar rounded ends.
            graphics.fillRect(14, 186, loadStep > 10 ? (10) * 10 + 48 : loadStep * 10 + 48, 2);
            GameUtils.drawOutlinedString(graphics, "\u8bfb\u53d6\u4e2d", 22, 169, 0x737373, 0xffffff, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Returns true when a soft key changed the state, so paintGame stops before drawing that
     * frame. Key 17 returns to state 3 with menu entry 1, and key 18 pauses in state 11.
     */
    private boolean handleSoftKeys() {
        if (pressedKeys == 0) {
            return false;
        }
        boolean handled = false;
        if (consumeKey((byte) 17)) {
            setState((byte) 3);
            selectedIndex = 1;
            handled = true;
        } else if (consumeKey((byte) 18)) {
            setState((byte) 11);
            handled = true;
        }
        return handled;
    }

    /**
     * Handles the soft keys like handleSoftKeys but does not return after them, so the narration
     * or answer handling below still runs in the same frame. The result reports only the soft
     * keys.
     */
    private boolean updateDialog() {
        if (pressedKeys == 0) {
            return false;
        }
        boolean handled = false;
        if (consumeKey((byte) 17)) {
            setState((byte) 3);
            selectedIndex = 1;
            handled = true;
        } else if (consumeKey((byte) 18)) {
            setState((byte) 11);
            handled = true;
        }
        // In narration, key 14 advances. The last line is reached when the next lineLayouts entry
        // is -1, so every dialogue's row must end with -1.
        if (subState == 0) {
            if (consumeKey((byte) 14)) {
                if (dialogEnd) {
                    // Dialogues of levels below 7 lead to another round through state 1; levels 7
                    // and above are endings and go to state 15.
                    if (gameLevel < 7) {
                        loaded = false;
                        setState((byte) 1);
                    } else {
                        setState((byte) 15);
                    }
                } else {
                    dialogIndex++;
                    dialogLines = GameUtils.splitString(GameUtils.getDialogueLine(gameLevel, dialogIndex),
                            GameUtils.wrapWidths[gameLevel][dialogIndex]);
                    if (GameUtils.lineLayouts[gameLevel][dialogIndex + 1] == -1) {
                        dialogEnd = true;
                    }
                }
            }
        } else {
            // Keys 13 and 11 only change the highlighted answer; key 14 confirms it.
            if (consumeKey((byte) 13)) {
                answer = 1;
            } else if (consumeKey((byte) 11)) {
                answer = 0;
            } else if (consumeKey((byte) 14)) {
                // Each answer moves the heart marker; a wrong one branches to another story line
                switch (questionIndex) {
                    case 0:
                        if (answer == 1) {
                            dialogIndex++;
                            GameUtils.heartX += 6;
                            questionIndex = 1;
                        } else {
                            gameLevel = 3;
                            dialogIndex = 0;
                            GameUtils.heartX -= 6;
                            questionIndex = 3;
                        }
                        break;
                    case 1:
                        if (answer == 0) {
                            dialogIndex++;
                            GameUtils.heartX += 6;
                            questionIndex = 2;
                        } else {
                            gameLevel = 4;
                            dialogIndex = 0;
                            GameUtils.heartX -= 6;
                            questionIndex = 3;
                        }
                        break;
                    case 2:
                        if (answer == 1) {
                            dialogIndex++;
                            GameUtils.heartX += 6;
                        } else {
                            gameLevel = 5;
                            dialogIndex = 0;
                            GameUtils.heartX -= 6;
                        }
                        questionIndex = 3;
                        break;
                    case 3:
                        if (answer == 0) {
                            dialogIndex++;
                            GameUtils.heartX += 6;
                        } else {
                            gameLevel = 6;
                            dialogIndex = 0;
                            GameUtils.heartX -= 6;
                        }
                        questionIndex = 0;
                        break;
                }
                // The line is rewrapped here because the answer path does not pass through the
                // narration branch that normally does it.
                dialogLines = GameUtils.splitString(GameUtils.getDialogueLine(gameLevel, dialogIndex),
                        GameUtils.wrapWidths[gameLevel][dialogIndex]);
                subState = 0;
                answer = 0;
            }
        }
        return handled;
    }

    /**
     * roundPhase is 0 for the countdown, 1 for play, 2 for a loss and 3 for a win.
     */
    private void paintGame(Graphics graphics) {
        if (handleSoftKeys()) {
            return;
        }
        // The board is drawn on every frame of every phase, before the overlays below.
        paintBoard(graphics);

        switch (roundPhase) {
            // There is no break, so during the countdown the play logic below also runs: hits,
            // cursor, end checks and the timer are active while the banner shows.
            case 0:
                paintStart(graphics);
            case 1:
                paintHits(graphics);
                updateCursor(graphics);
                // foundCount counts the differences found. Finishing or running out of time does
                // not switch at once: countEndFrame disables input and must be called on 10 frames
                // before ready is set.
                if (foundCount == GameUtils.errorCount) {
                    countEndFrame();
                    if (ready) {
                        // The result is counted only once ready is set, and the method returns so
                        // the banner starts on the next frame.
                        roundPhase = 3;
                        winCount++;
                        inputEnabled = true;
                        return;
                    }
                } else if (GameUtils.gameTimer <= 0) {
                    countEndFrame();
                    if (ready) {
                        roundPhase = 2;
                        loseCount++;
                        inputEnabled = true;
                        return;
                    }
                } else if (GameUtils.frameCounter % GameUtils.tickInterval == 0) {
                    GameUtils.gameTimer--;
                    return;
                }
                break;
            case 2:
                // foundCount is cleared on every result frame, before the next startRound reuses
                // hitMarks.
                foundCount = 0;
                paintLose(graphics);
                return;
            case 3:
                foundCount = 0;
                paintWin(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Level 2 rounds put portrait 2 behind the board and all others portrait 0. portraitImages are
     * filled by loadResources, not by loadAssets.
     */
    private void paintBoard(Graphics graphics) {
        switch (gameLevel) {
            case 2:
                GameUtils.screenGraphics.drawImage(portraitImages[2], 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                GameUtils.screenGraphics.drawImage(portraitImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
        }

        GameUtils.screenGraphics.drawImage(timeFrameImage, 111, 73, Graphics.LEFT | Graphics.TOP);
        GameUtils.screenGraphics.drawImage(boardBackImage, boardX - 2, boardY - 3, Graphics.LEFT | Graphics.TOP);
        GameUtils.screenGraphics.drawImage(stageImage, boardX, boardY, Graphics.LEFT | Graphics.TOP);
        // Each picture has the frame image behind it at the same offset. The right copy sits 83
        // pixels right of the left one, at x 94 with boardX 11.
        GameUtils.screenGraphics.drawImage(boardBackImage, 88 + boardX - 7, boardY - 3, Graphics.LEFT | Graphics.TOP);
        GameUtils.screenGraphics.drawImage(stageImage, 88 + boardX - 5, boardY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(GameUtils.sharedImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Difference images go only over the left picture at their rectangle offsets, so hitTest
        // and the cursor limits work on the left half.
        for (int i = 0; i < roundErrors.length; i++) {
            graphics.drawImage(errorImages[roundErrors[i]], (errorRects[roundErrors[i]][0] + boardX), (errorRects[roundErrors[i]][1] + boardY), Graphics.LEFT | Graphics.TOP);
        }
        // The bar is right-aligned at x 174 and its width equals gameTimer, so 60 spans x 114 to
        // 174. At 10 and below it turns red and the frame flashes on every fourth frame.
        if (GameUtils.gameTimer > 10) {
            graphics.setColor(0xffff00);
            graphics.fillRect(174 - GameUtils.gameTimer, 76, GameUtils.gameTimer, 4);
        } else {
            graphics.setColor(0xff0000);
            graphics.fillRect(174 - GameUtils.gameTimer, 76, GameUtils.gameTimer, 4);
            graphics.setColor(0xffff00);
            if (GameUtils.frameCounter % 4 == 0) {
                graphics.fillRect(111, 71, 67, 2);
                graphics.fillRect(111, 83, 67, 2);
                graphics.fillRect(109, 74, 2, 8);
            }
        }
        if (GameUtils.frameCounter % 40 == 0) {
            // The blink overlay is drawn on one frame in 40.
            blinkSprite.drawAnimatedWithSpeed(graphics, 24, 29, false, 4);
        }
    }

    /**
     * The cursor moves by 6 pixels only while strictly inside the limits, so from the start (34,
     * 119) x ranges from 10 to 82 and y from 95 to 185. Key 14 tests for a hit. A miss, or a press
     * on a difference already found, costs 6 timer units and blocks input until the miss animation
     * ends.
     */
    private void updateCursor(Graphics graphics) {
        if (inputEnabled) {
            if (checkKey((byte) 10)) {
                if (cursorX > boardX) {
                    cursorX -= 6;
                }
            } else if (checkKey((byte) 12)) {
                if (cursorX < 88 - boardX) {
                    cursorX += 6;
                }
            } else if (checkKey((byte) 11)) {
                if (cursorY > boardY) {
                    cursorY -= 6;
                }
            } else if (checkKey((byte) 13)) {
                if (cursorY < 182) {
                    cursorY += 6;
                }
            } else if (consumeKey((byte) 14)) {
                if (!hitTest(cursorX, cursorY)) {
                    inputEnabled = false;
                    animating = true;
                    GameUtils.gameTimer -= 6;
                }
            } else {
                consumeKey((byte) 7);
            }
        }
        // Each animation frame shows for 3 paints; animFrame 7 shows frame 2. Input returns once
        // animFrame / 3 passes frameCount.
        if (animating) {
            animFrame++;
            if (animFrame / 3 <= cursorFrames[0].frameCount) {
                cursorFrames[0].drawFrame(animFrame / 3, graphics, cursorX, cursorY, false);
            } else {
                animating = false;
                inputEnabled = true;
                animFrame = 0;
            }
        }
        cursor.drawAnimated(graphics, cursorX, cursorY, false);
    }

    /**
     * The hitMarks rows are {x, y, active, countdown}. Frame 4 - countdown plays frames 0 to 3,
     * then frame 3 is held once the countdown runs out.
     */
    private void paintHits(Graphics graphics) {
        for (int i = 0; i < foundCount; i++) {
            if (hitMarks[i][2] == 1) {
                if (hitMarks[i][3] > 0) {
                    cursorFrames[1].drawFrame(4 - hitMarks[i][3], graphics, hitMarks[i][0], hitMarks[i][1], false);
                } else {
                    hitMarks[i][3] = 0;
                    cursorFrames[1].drawFrame(3, graphics, hitMarks[i][0], hitMarks[i][1], false);
                }
                hitMarks[i][3]--;
            }
        }
    }

    /**
     * Widths and heights are stored as listed plus 1. Stage 0, row 0 is a 12 by 8 rectangle at
     * (32, 10), so its screen corner is (43, 108) with boardX 11 and boardY 98. A stageIndex
     * outside 0 to 6 leaves the previous array in place.
     */
    private void loadErrorRects() {
        switch (stageIndex) {
            case 0:
                errorRects = new int[][]{{32, 10, 11 + 1, 7 + 1, 0}, {25, 35, 10 + 1, 5 + 1, 0}, {23, 53, 11 + 1, 7 + 1, 0},
                {13, 61, 9 + 1, 9 + 1, 0}, {35, 70, 8 + 1, 6 + 1, 0}, {42, 87, 12 + 1, 8 + 1, 0}};
                break;
            case 1:
                errorRects = new int[][]{{30, 8, 15 + 1, 14 + 1, 0}, {55, 1, 13 + 1, 17 + 1, 0}, {27, 27, 12 + 1, 12 + 1, 0},
                {0, 35, 6 + 1, 13 + 1, 0}, {10, 55, 10 + 1, 11 + 1, 0}, {47, 88, 12 + 1, 7 + 1, 0}};
                break;
            case 2:
                errorRects = new int[][]{{0, 36, 13 + 1, 16 + 1, 0}, {10, 2, 18 + 1, 13 + 1, 0}, {25, 73, 12 + 1, 9 + 1, 0},
                {35, 52, 10 + 1, 9 + 1, 0}, {52, 33, 12 + 1, 13 + 1, 0}, {56, 0, 13 + 1, 18 + 1, 0}};
                break;
            case 3:
                errorRects = new int[][]{{36, 9, 19 + 1, 13 + 1, 0}, {42, 26, 15 + 1, 13 + 1, 0}, {60, 36, 8 + 1, 8 + 1, 0},
                {22, 50, 23 + 1, 10 + 1, 0}, {20, 71, 10 + 1, 10 + 1, 0}, {47, 86, 13 + 1, 7 + 1, 0}};
                break;
            case 4:
                errorRects = new int[][]{{24, 17, 11 + 1, 10 + 1, 0}, {44, 11, 13 + 1, 12 + 1, 0}, {1, 21, 13 + 1, 14 + 1, 0},
                {15, 84, 10 + 1, 7 + 1, 0}, {54, 71, 17 + 1, 16 + 1, 0}, {15, 40, 7 + 1, 8 + 1, 0}};
                break;
            case 5:
                errorRects = new int[][]{{28, 1, 16 + 1, 14 + 1, 0}, {62, 6, 7 + 1, 9 + 1, 0}, {5, 39, 12 + 1, 12 + 1, 0},
                {40, 47, 11 + 1, 8 + 1, 0}, {0, 55, 11 + 1, 16 + 1, 0}, {53, 72, 8 + 1, 8 + 1, 0}};
                break;
            case 6:
                errorRects = new int[][]{{42, 25, 12 + 1, 11 + 1, 0}, {8, 27, 10 + 1, 12 + 1, 0}, {23, 53, 11 + 1, 17 + 1, 0},
                {0, 49, 11 + 1, 13 + 1, 0}, {33, 82, 10 + 1, 10 + 1, 0}, {35, 63, 12 + 1, 10 + 1, 0}};
                break;
        }
    }

    /**
     * loadStageImages only fills null slots, so this must run before startRound starts a new
     * stage. Without it, the previous stage's pictures would stay on screen.
     */
    private void releaseStageImages() {
        stageImage = null;
        for (int i = 0; i < errorRects.length; i++) {
            errorImages[i] = null;
        }
    }

    /**
     * Names join stageIndex and the row index without a separator; stage 3, row 5 loads
     * /err35.png. Only null slots are filled, and all six rows are loaded even when roundErrors
     * uses fewer.
     */
    private void loadStageImages() {
        if (stageImage == null) {
            stageImage = GameUtils.loadImage("/stage" + stageIndex + ".png");
        }
        for (int i = 0; i < errorRects.length; i++) {
            if (errorImages[i] == null) {
                errorImages[i] = GameUtils.loadImage("/err" + stageIndex + i + ".png");
            }
        }
    }

    private void resetDialog() {
        dialogIndex = 0;
        dialogEnd = false;
        dialogLines = GameUtils.splitString(GameUtils.getDialogueLine(gameLevel, dialogIndex), GameUtils.wrapWidths[gameLevel][dialogIndex]);
        subState = 0;
    }

    /**
     * Same scheme as loadAssets. Slots that are already filled are kept, so assets survive between
     * dialogs. levelBackgrounds lists the backgrounds the level needs.
     */
    private void loadResources() {
        // Step 6 loads the ending images only for gameLevel 7 and above, and paintGameOverWin
        // needs them after the last dialogue.
        switch (loadStep) {
            case 0:
                for (byte slot = 0; slot < askSprites.length; slot++) {
                    if (askSprites[slot] == null) {
                        askSprites[slot] = new AnimatedSprite("/ask" + slot + ".png", 2, 0, 0, false);
                    }
                }
                break;
            case 1:
                // Backgrounds are loaded by the ids the level lists, not in slot order, so every
                // id must be below 4.
                for (int i = 0; i < GameUtils.levelBackgrounds[gameLevel].length; i++) {
                    byte background = GameUtils.levelBackgrounds[gameLevel][i];
                    if (dialogBackgrounds[background] == null) {
                        dialogBackgrounds[background] = GameUtils.loadImage("/spbg" + background + ".png");
                    }
                }
                break;
            case 2:
                for (byte slot = 0; slot < portraitImages.length; slot++) {
                    if (portraitImages[slot] == null) {
                        portraitImages[slot] = GameUtils.loadImage("/p" + slot + ".png");
                    }
                }
                break;
            case 3:
                if (winImage == null) {
                    winImage = GameUtils.loadImage("/fsp.png");
                }
                break;
            case 4:
                if (heartImage == null) {
                    heartImage = GameUtils.loadImage("/heart.png");
                }
                if (heartCursorImage == null) {
                    heartCursorImage = GameUtils.loadImage("/heartcur.png");
                }
                break;
            case 5:
                if (shyImage == null) {
                    shyImage = GameUtils.loadImage("/shy.png");
                }
                if (smileImage == null) {
                    smileImage = GameUtils.loadImage("/smile.png");
                }
                if (blinkSprite == null) {
                    blinkSprite = new AnimatedSprite("/blink.png", 2, 0, 0, false);
                }
                break;
            case 6:
                if (gameLevel >= 7) {
                    for (int i = 0; i < overImages.length; i++) {
                        if (overImages[i] == null) {
                            overImages[i] = GameUtils.loadImage("/over" + i + ".png");
                        }
                    }
                }
                break;
            case 12:
                loaded = true;
                break;
        }
    }

    /**
     * Mirrors paintLoading for the dialogue assets. On the frame after step 12 it resets the
     * dialogue and enters state 13.
     */
    private void paintLoadingDialog(Graphics graphics) {
        if (loaded) {
            loadStep = 0;
            resetDialog();
            active = true;
            // loaded is cleared so the next loading screen starts over from step 0.
            loaded = false;
            setState((byte) 13);
        } else {
            loadResources();
            loadStep++;
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 176, 204);
            graphics.setColor(0x737373);
            graphics.fillRect(15, 185, loadStep > 10 ? (10) * 10 + 46 : loadStep * 10 + 46, 4);
            graphics.fillRect(14, 186, loadStep > 10 ? (10) * 10 + 48 : loadStep * 10 + 48, 2);
            GameUtils.drawOutlinedString(graphics, "\u8bfb\u53d6\u4e2d", 22, 169, 0x737373, 0xffffff, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * If a soft key changed the state, pausedInDialog makes resuming from pause go back to the
     * dialog rather than to the game.
     */
    private void paintDialog(Graphics graphics) {
        if (updateDialog()) {
            pausedInDialog = true;
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        switch (subState) {
            case 0:
                // A -1 entry keeps the black fill as the background.
                if (GameUtils.lineBackgrounds[gameLevel][dialogIndex] != -1) {
                    graphics.drawImage(dialogBackgrounds[GameUtils.lineBackgrounds[gameLevel][dialogIndex]], 0, 0,
                            Graphics.LEFT | Graphics.TOP);
                }
                // The lineLayouts code picks the layout. 0 is a full blue screen with text near the
                // top and 1 is text at the bottom. Codes 2 to 4 draw portrait 0 to 2 with text on
                // the right. Codes 5 to 7 draw portrait 0 to 2 and then use layout 9. Code 8
                // switches to the question.
                switch (GameUtils.lineLayouts[gameLevel][dialogIndex]) {
                    case 0:
                        graphics.setColor(0x78c3ff);
                        graphics.fillRect(0, 0, 176, 204);
                        textX = 2;
                        textY = 40;
                        break;
                    case 1:
                        textX = 2;
                        textY = 145;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        graphics.drawImage(portraitImages[GameUtils.lineLayouts[gameLevel][dialogIndex] - 2], 0, 0, Graphics.LEFT | Graphics.TOP);
                        textX = 85;
                        textY = 25;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        graphics.drawImage(portraitImages[GameUtils.lineLayouts[gameLevel][dialogIndex] - 5], 0, 0, Graphics.LEFT | Graphics.TOP);
                    case 9:
                        textX = 10;
                        textY = 145;
                        break;
                    case 8:
                        subState = 1;
                        break;
                    default:
                        break;
                }
                setTextColor(graphics);
                // Lines are 18 pixels apart. Layout 0 draws outlined text, and the others draw
                // plain text in the colour from setTextColor.
                for (byte line = 0; line < dialogLines.length; line++) {
                    if (GameUtils.lineLayouts[gameLevel][dialogIndex] == 0) {
                        GameUtils.drawOutlinedString(graphics, dialogLines[line], textX, textY + 18 * line - 2 - 10, 0xffffff, 0x00306b,
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawString(dialogLines[line], textX, textY + 9 + 2 + 18 * line - 10, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // The speaker name is looked up by the layout code and drawn 25 pixels above
                // textY.
                graphics.drawString(GameUtils.speakerNames[GameUtils.lineLayouts[gameLevel][dialogIndex]], textX, textY - 18 - 5 - 2,
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                paintQuestion(graphics);
                break;
            default:
                break;
        }
        // Every layout except 0 shows the heart bar, with its marker at GameUtils.heartX.
        if (GameUtils.lineLayouts[gameLevel][dialogIndex] != 0) {
            graphics.drawImage(heartImage, 83, 0, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(heartCursorImage, GameUtils.heartX, 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Adds face overlays on top of paintDialog: the blink over portrait layouts 2 to 4 every 15th
     * frame, and smile or shy images on fixed lines of levels 1, 2, 7 and 8.
     */
    private void paintPortrait(Graphics graphics) {
        if ((GameUtils.lineLayouts[gameLevel][dialogIndex] == 2 || GameUtils.lineLayouts[gameLevel][dialogIndex] == 3 || GameUtils.lineLayouts[gameLevel][dialogIndex] == 4)
                && GameUtils.frameCounter % 15 == 0) {
            blinkSprite.drawAnimatedWithSpeed(graphics, 24, 29, false, 4);
        }
        switch (gameLevel) {
            case 1:
                switch (dialogIndex) {
                    case 29:
                    case 40:
                        graphics.drawImage(smileImage, 24, 29, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 38:
                        graphics.drawImage(shyImage, 25, 35, Graphics.LEFT | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (dialogIndex) {
                    case 6:
                    case 19:
                        graphics.drawImage(shyImage, 25, 35, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 8:
                    case 13:
                        graphics.drawImage(smileImage, 24, 29, Graphics.LEFT | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (dialogIndex) {
                    case 2:
                    case 6:
                        graphics.drawImage(shyImage, 25, 35, Graphics.LEFT | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (dialogIndex) {
                    case 1:
                    case 3:
                        graphics.drawImage(shyImage, 25, 35, Graphics.LEFT | Graphics.TOP);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Layouts 2 to 4 use black and 9 uses yellow; every other code, including the listed 6 to 8,
     * uses white.
     */
    private void setTextColor(Graphics graphics) {
        switch (GameUtils.lineLayouts[gameLevel][dialogIndex]) {
            case 2:
            case 3:
            case 4:
                graphics.setColor(0);
                break;
            case 6:
            case 7:
            case 8:
            default:
                graphics.setColor(0xffffff);
                break;
            case 9:
                graphics.setColor(0xffff00);
                break;
        }
    }

    /**
     * Grows each rectangle in use by hitMargin on every side. On the first unfound one that
     * contains the point, it records a mark at the rectangle's centre with a 4-frame countdown.
     * Stage 0, row 0 gives a centre of (32 + 11 + 6, 10 + 98 + 4) = (49, 112). A point on a
     * difference already found keeps searching and can return false.
     */
    private boolean hitTest(int x, int y) {
        for (int i = 0; i < roundErrors.length; i++) {
            if (GameUtils.isPointInRect(errorRects[roundErrors[i]][0] + boardX - GameUtils.hitMargin, errorRects[roundErrors[i]][1] + boardY - GameUtils.hitMargin,
                    errorRects[roundErrors[i]][2] + 2 * GameUtils.hitMargin, errorRects[roundErrors[i]][3] + 2 * GameUtils.hitMargin, x, y)) {
                if (errorRects[roundErrors[i]][4] == 0) {
                    hitMarks[foundCount][0] = errorRects[roundErrors[i]][0] + boardX + errorRects[roundErrors[i]][2] / 2;
                    hitMarks[foundCount][1] = errorRects[roundErrors[i]][1] + boardY + errorRects[roundErrors[i]][3] / 2;
                    errorRects[roundErrors[i]][4] = 1;
                    hitMarks[foundCount][2] = 1;
                    hitMarks[foundCount][3] = 4;
                    foundCount++;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Questions 0 and 1 use background 2 with portrait 1, and questions 2 and 3 use background 1
     * with portrait 0. The ask sprite shows frame answer, one frame per choice.
     */
    private void paintQuestion(Graphics graphics) {
        switch (questionIndex) {
            case 0:
            case 1:
                graphics.drawImage(dialogBackgrounds[2], 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(portraitImages[1], 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
            case 3:
                graphics.drawImage(dialogBackgrounds[1], 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(portraitImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
                break;
        }
        graphics.setColor(0xffffff);
        graphics.drawString(GameUtils.speakerNames[1], 10, 136, Graphics.LEFT | Graphics.TOP);
        askSprites[questionIndex].drawFrame(answer, graphics, 6, 162, false);
    }

    /**
     * From countdown 40 the first label shows for 25 frames and the second for 15. Play begins on
     * the 41st frame, when countdown reaches 0.
     */
    private void paintStart(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 82, 176, 40);
        graphics.setColor(0xffffff);
        graphics.fillRect(88, 82, 88, 1);
        graphics.fillRect(0, 122, 88, 1);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        if (countdown > 15) {
            GameUtils.drawOutlinedString(graphics, "\u9884\u5907", 88, 93, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
        } else if (countdown > 0) {
            GameUtils.drawOutlinedString(graphics, "\u5f00\u59cb", 88, 93, 0xffff00, 0xff0000, Graphics.HCENTER | Graphics.TOP);
        } else if (countdown == 0) {
            roundPhase = 1;
        }
        countdown--;
    }

    /**
     * Level 0 needs one win, and levels 1 and 2 need two. Every level change goes through dialogue
     * loading in state 12 with loaded cleared. A win that does not finish the level frees the
     * stage images and starts another round.
     */
    private void paintWin(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 82, 176, 40);
        graphics.setColor(0xffffff);
        graphics.fillRect(88, 82, 88, 1);
        graphics.fillRect(0, 122, 88, 1);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        GameUtils.drawOutlinedString(graphics, "\u80dc\u5229", 88, 93, 0xffff00, 0xff0000, Graphics.HCENTER | Graphics.TOP);
        if (gameLevel != 0) {
            graphics.drawImage(smileImage, 24, 29, Graphics.LEFT | Graphics.TOP);
        }
        // The result stays for 40 frames or until any key. resultTimer is reset by
        // startRound.
        if (resultTimer == 40 || pressedKeys != 0 || keys != 0) {
            switch (gameLevel) {
                case 0:
                    gameLevel++;
                    setState((byte) 12);
                    loaded = false;
                    winCount = 0;
                    break;
                case 1:
                    if (winCount == 2) {
                        gameLevel++;
                        setState((byte) 12);
                        loaded = false;
                        winCount = 0;
                    } else {
                        releaseStageImages();
                        startRound();
                    }
                    break;
                case 2:
                    if (winCount == 2) {
                        // The ending depends on where the heart marker ended up
                        switch (GameUtils.heartX) {
                            // heartX 147 gives level 7, 130 gives level 8, and 120 or less gives
                            // level 9.
                            case 147:
                                gameLevel = 7;
                                break;
                            default:
                                if (GameUtils.heartX > 120) {
                                    gameLevel = 8;
                                } else {
                                    gameLevel = 9;
                                }
                                break;
                        }
                        setState((byte) 12);
                        loaded = false;
                        winCount = 0;
                    } else {
                        releaseStageImages();
                        startRound();
                    }
                    break;
                default:
                    break;
            }
        }
        resultTimer++;
    }

    /**
     * Level 0 ends the game on the first loss; other levels start a new round until loseCount
     * reaches 2. clearKeys runs on every result frame.
     */
    private void paintLose(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 82, 176, 40);
        graphics.setColor(0xffffff);
        graphics.fillRect(88, 82, 88, 1);
        graphics.fillRect(0, 122, 88, 1);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        GameUtils.drawOutlinedString(graphics, "\u5931\u8d25", 88, 93, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
        if (resultTimer == 10 || pressedKeys != 0 || keys != 0) {
            switch (gameLevel) {
                case 0:
                    setState((byte) 14);
                    loaded = false;
                    loseCount = 0;
                    break;
                default:
                    if (loseCount == 2) {
                        setState((byte) 14);
                        loaded = false;
                        loseCount = 0;
                    } else {
                        releaseStageImages();
                        startRound();
                    }
                    break;
            }
        }
        clearKeys();
        resultTimer++;
    }

    /**
     * The image is drawn only on the first frame, when fadeTimer is 40, and label 12 on the 40th,
     * when fadeTimer reaches 1. From the next frame, any key returns to the menu at gameLevel 0
     * and frees the lose image.
     */
    private void paintGameOver(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        if (loseImage == null) {
            loseImage = GameUtils.loadImage("/lose.png");
        }
        active = false;
        if (fadeTimer == 40) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(loseImage, 88, 102, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (fadeTimer > 0) {
            fadeTimer--;
        }
        if (fadeTimer == 0) {
            if (pressedKeys != 0) {
                gameLevel = 0;
                setState((byte) 3);
                selectedIndex = 0;
                loseImage = null;
                fadeTimer = 40;
            }
        } else if (fadeTimer == 1) {
            GameUtils.drawOutlinedString(graphics, GameUtils.getLabel(12), 88, 164, 0xffffff, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Same timing as paintGameOver, with a blue background and the ending image for level 7, 8 or
     * 9; level 9 paints black over the blue.
     */
    private void paintGameOverWin(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        active = false;
        if (fadeTimer == 40) {
            graphics.setColor(0x7face3);
            graphics.fillRect(0, 0, 176, 204);
            switch (gameLevel) {
                case 7:
                    graphics.drawImage(overImages[0], 88, 102, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 8:
                    graphics.drawImage(overImages[1], 88, 102, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 9:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.drawImage(overImages[2], 88, 102, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                default:
                    break;
            }
        }
        if (fadeTimer > 0) {
            fadeTimer--;
        }
        if (fadeTimer == 0) {
            if (pressedKeys != 0) {
                gameLevel = 0;
                setState((byte) 3);
                selectedIndex = 0;
                fadeTimer = 40;
            }
        } else if (fadeTimer == 1) {
            GameUtils.drawOutlinedString(graphics, GameUtils.getLabel(12), 88, 164, 0xffff00, 0xff0000, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Called on each frame after the round is decided. endFrames stops at 10, and ready stays true
     * until startRound clears both.
     */
    private void countEndFrame() {
        inputEnabled = false;
        if (endFrames < 10) {
            endFrames++;
        }
        if (endFrames == 10) {
            ready = true;
        }
    }

    /**
     * Reads record 1 of the sms store and uses only its first byte. Without a record, phase keeps
     * its inherited value.
     */
    private synchronized void loadSaveData() {
        byte[] data;
        if ((data = accessRecord(true, null, "sms")) != null) {
            phase = data[0];
        }
    }

    /**
     * Writes phase as a one-byte record to the sms store. The loader thread calls it after each
     * phase increase and before exiting.
     */
    public final synchronized void releaseBackground() {
        accessRecord(false, new byte[]{phase}, "sms");
    }

    /**
     * Draws the text four times, shifted one pixel in each direction, in outlineColor, then once
     * in textColor on top, within a 176 by 208 clip.
     */
    private static void drawOutlinedText(Graphics graphics,
        String text, int x, int y, int anchor, int outlineColor, int textColor) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Counts frames in state 19; -1 marks that the loader thread has been started.
     */
    public int introTimer = 0;

    private void paintIntro(Graphics graphics) {

        graphics.setFont(font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        // Because of the post-increment, the thread starts on the 12th frame: the test sees 0 to
        // 11 and only 11 passes. Setting -1 keeps later frames from starting another thread.
        if (introTimer > -1 && introTimer++ > 10) {
            introTimer = -1;
            // The loads run on a new thread, so paint keeps drawing the intro text while they
            // proceed.
            introThread = new Thread(){
                public final synchronized void run() {
                    try {
                        // Unlock the remaining levels one by one, stopping at the first failure
                        while (phase < 4 && !exitRequested) {
                            boolean loaded = gameSprite.load(phase + 1, true);
                            if (!loaded) {
                                throw new Exception();
                            }
                            phase++;
                            // Saving after every step keeps the phase reached if a later load
                            // fails or the app exits.
                            releaseBackground();
                        }
                    } catch (Exception ex) {
                    }
                    // An exit request takes priority over the outcome and saves once more before
                    // leaving.
                    if (exitRequested) {
                        releaseBackground();
                        midlet.exit();
                        return;
                    }
                    if (phase >= 4) {
                        setState((byte) 3);
                        System.gc();
                        return;
                    } else {
                        // After a failure the title returns with tick and introTimer at 0, so a
                        // new key press can start the loader again.
                        setState((byte) 18);
                        tick = 0;
                        introTimer = 0;
                        System.gc();
                    }
                }
            };
            introThread.start();
        }
        graphics.setColor(0xff, 0xff, 0xff);
        // Lines are spaced by the font height plus 2, starting at introY.
        for (int i = 0; i < introLines.length; i++) {
            graphics.drawString(introLines[i], 88, introY + i * (font.getHeight() + 2),
                    Graphics.HCENTER | Graphics.BASELINE);
        }

    }

    private String[] introLines;
    private int introY;

    // Splits text into lines no wider than maxWidth; '|' forces a line break
    private static String[] wrapText(String text, int maxWidth) {
        String[] strings = null;
        Vector v = new Vector();
        StringBuffer stringBuffer = new StringBuffer();
        // Greedy per character: a character that would overflow closes the line and starts the
        // next. "ab|cd" gives "ab" and "cd", and "a||b" gives "a", "" and "b". Empty text gives
        // one empty line, and a first character wider than maxWidth yields an empty line before
        // it.
        for (int i = 0; i < text.length(); i++) {
            if (font.stringWidth(stringBuffer.toString() + text.charAt(i)) <= maxWidth
                      && text.charAt(i) != '|') {
                stringBuffer.append(text.charAt(i));
            } else {
                v.addElement(stringBuffer.toString());
                stringBuffer.delete(0, stringBuffer.length());
                if (text.charAt(i) != '|') {
                    stringBuffer.append(text.charAt(i));
                }
            }
        }
        v.addElement(stringBuffer.toString());
        strings = new String[v.size()];
        v.copyInto(strings);
        return strings;
    }

    /**
     * Write mode (read false) needs data and deletes the store first, so the reopen creates it
     * empty and addRecord stores the data as record 1; setRecord runs only if that delete failed
     * and the store still had records. Read mode returns record 1, or null when the store is
     * empty, was just created, or any step throws.
     */
    private static byte[] accessRecord(boolean read, byte[] data, String name) {
        byte[] result = null;
        if (data == null && !read) {
            return null;
        }
        if (!read) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(name);
            } catch (Exception ex) {
            }
        }
        try {
            javax.microedition.rms.RecordStore recordStore;
            if ((recordStore = javax.microedition.rms.RecordStore.openRecordStore(
                    name, true)).getNumRecords() == 0) {
                if (!read) {
                    recordStore.addRecord(data, 0, data.length);
                }

            } else if (read) {
                result = recordStore.getRecord(1);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
        return result;
    }
}
