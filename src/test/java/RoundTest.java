/*
 * Plays rounds through GameDriver, stepping the frames by hand, and checks the cursor, hits and
 * misses, the timer, and how wins and losses move the level and the state. State 12 loads, 13
 * tells the story, 4 is a round, 14 ends a game after a loss and 3 is the menu. Within a round,
 * roundPhase starts at 0 and moves to 1 once play is open, to 3 when every difference is found and
 * to 2 when the timer runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game, its rounds and how wins and losses lead from level to level. */
public class RoundTest {

    @Test
    public void newGameLoadsTellsTheFirstStoryThenStartsARound() throws Exception {
        GameDriver game = GameDriver.menu();
        game.choose(0);
        // Choosing New game first shows the loading state, 12, and then the story of level 0.
        assertEquals(12, game.screen.state);
        game.until(13);
        assertEquals(0, game.screen.gameLevel);
        assertEquals(0, game.screen.dialogIndex);
        // Each FIRE in the story moves on one line.
        game.press(GameDriver.FIRE);
        assertEquals(1, game.screen.dialogIndex);
        game.read();
        game.until(4);
        // A round starts with the timer at 60 in phase 0, and 41 frames later it is in phase 1.
        assertEquals(60, GameUtils.gameTimer);
        assertEquals(0, game.screen.roundPhase);
        game.frames(41);
        assertEquals(1, game.screen.roundPhase);
    }

    @Test
    public void aRoundMovesTheCursorCountsHitsAndCostsMisses() throws Exception {
        GameDriver game = GameDriver.menu();
        game.newGame();
        game.frames(41);
        // One step each way moves the cursor six pixels, from its start at 34,119 to 40,125.
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.DOWN);
        assertEquals(40, game.screen.cursorX);
        assertEquals(125, game.screen.cursorY);
        int difference = game.screen.roundErrors[0];
        game.aimAt(difference);
        // A hit costs no time, counts one found difference and sets that difference's fifth field
        // to 1.
        assertEquals(0, game.fire());
        assertEquals(1, game.screen.foundCount);
        assertEquals(1, game.screen.errorRects[difference][4]);
        // FIRE at the same spot now costs 6 units and leaves the count at 1: a difference that is
        // already found no longer counts as a hit, and the miss starts an animation.
        assertEquals(6, game.fire());
        assertEquals(1, game.screen.foundCount);
        assertTrue(game.screen.animating);
        // Winning level 0's round moves the game to level 1.
        game.win();
        assertEquals(1, game.screen.gameLevel);
    }

    @Test
    public void theCursorStopsAtTheBoardsEdgesAndAMissElsewhereCostsTime() throws Exception {
        GameDriver game = GameDriver.menu();
        game.newGame();
        game.frames(41);
        // Twenty presses are more than the board needs, so x settles at 10 and y at 185, the same
        // bounds that aimAt searches.
        for (int i = 0; i < 20; i++) {
            game.press(GameDriver.LEFT);
            game.press(GameDriver.DOWN);
        }
        // One step may pass a bound, as the bounds are checked before the move.
        assertEquals(10, game.screen.cursorX);
        assertEquals(185, game.screen.cursorY);
        for (int i = 0; i < 20; i++) {
            game.press(GameDriver.UP);
        }
        // From 185, twenty UP presses stop at 95.
        assertEquals(95, game.screen.cursorY);
        // Fifteen DOWN steps of 6 take y from 95 back to 185, with x still at 10.
        for (int i = 0; i < 15; i++) {
            game.press(GameDriver.DOWN);
        }
        // No difference's box reaches the bottom left corner of the board.
        assertEquals(6, game.fire());
        assertEquals(0, game.screen.foundCount);
        // After a miss, input stays off and comes back within the next 15 frames.
        assertFalse(game.screen.inputEnabled);
        game.frames(15);
        assertTrue(game.screen.inputEnabled);
    }

    @Test
    public void theTimerFallsOnceEveryTimerStepFramesUntilTheRoundIsLost() throws Exception {
        GameDriver game = GameDriver.menu();
        // RIGHT on the difficulty page gives a timer step of 5 frames.
        game.choose(2);
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE);
        game.newGame();
        // Waits for a frame count that is a multiple of the step, so the next tickInterval frames
        // hold exactly one fall of the timer.
        while (GameUtils.frameCounter % GameUtils.tickInterval != 0) {
            game.frame();
        }
        int timer = GameUtils.gameTimer;
        game.frames(GameUtils.tickInterval);
        assertEquals(timer - 1, GameUtils.gameTimer);
        // Without play the round is lost, with the timer at 0 and one loss counted.
        while (game.screen.roundPhase != 2) {
            game.frame();
        }
        assertEquals(0, GameUtils.gameTimer);
        assertEquals(1, game.screen.loseCount);
    }

    @Test
    public void levelsOneAndTwoNeedTwoWins() throws Exception {
        GameDriver game = GameDriver.levelOneStory();
        // On level 1, the first win starts another round on the same level, and the second moves
        // to loading level 2.
        assertEquals(1, game.screen.gameLevel);
        game.read(true, true, true);
        game.win();
        assertEquals(4, game.screen.state);
        assertEquals(1, game.screen.gameLevel);
        game.win();
        assertEquals(12, game.screen.state);
        assertEquals(2, game.screen.gameLevel);
    }

    @Test
    public void aLossOnLevelZeroEndsTheGameAndTurnsContinueOff() throws Exception {
        GameDriver game = GameDriver.menu();
        game.newGame();
        game.lose();
        // A loss on level 0 ends the game in state 14. That state ignores FIRE until 40 frames
        // have passed and then goes to the menu.
        assertEquals(14, game.screen.state);
        game.press(GameDriver.FIRE);
        assertEquals(14, game.screen.state);
        game.frames(40);
        game.press(GameDriver.FIRE);
        assertEquals(3, game.screen.state);
        // The game is no longer active, so Continue, item 1, leaves the menu where it is.
        assertFalse(game.screen.active);
        game.choose(1);
        assertEquals(3, game.screen.state);
    }

    @Test
    public void laterLevelsEndAfterTheSecondLoss() throws Exception {
        GameDriver game = GameDriver.levelOneStory();
        game.read(true, true, true);
        game.lose();
        // On level 1 a first loss gives another round, and the second loss ends the game.
        assertEquals(4, game.screen.state);
        game.lose();
        assertEquals(14, game.screen.state);
    }
}
