/*
 * Plays the stories between rounds and checks the answers to their questions, the heart position
 * kept in GameUtils.heartX, and the branches and endings these choose. The heart starts at 123,
 * and each answer moves it 6 up when right or 6 down when wrong. Its value after the last story
 * picks the ending level. A wrong answer can switch gameLevel to a story of its own before play
 * returns to an earlier level's rounds. Pausing with the soft keys and by hiding the screen is
 * covered too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The story's questions and endings, pausing and continuing. */
public class StoryTest {

    /** Two won rounds, which finish levels 1 and 2, then the next story. */
    private static void winLevel(GameDriver game) {
        // Two wins finish a level's rounds, and until(13) then runs the loading into the next
        // story.
        game.win();
        game.win();
        game.until(13);
    }

    private static void nextQuestion(GameDriver game) {
        // Reads on until the story stops at a question, subState 1.
        while (game.screen.subState == 0) {
            game.press(GameDriver.FIRE);
        }
    }

    @Test
    public void aRightAnswerMovesTheHeartUpAndAWrongOneBranches() throws Exception {
        GameDriver game = GameDriver.levelOneStory();
        nextQuestion(game);
        int line = game.screen.dialogIndex;
        // DOWN selects the lower answer, index 1, which is the right one for question 0.
        game.press(GameDriver.DOWN);
        assertEquals(1, game.screen.answer);
        game.press(GameDriver.FIRE);
        // A right answer moves the heart from 123 to 129, and the story goes on to the next line,
        // still on level 1.
        assertEquals(129, GameUtils.heartX);
        assertEquals(line + 1, game.screen.dialogIndex);
        assertEquals(1, game.screen.gameLevel);
        nextQuestion(game);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        // A wrong answer moves the heart back to 123 and switches to story level 4 from its first
        // line; its round then plays as level 1.
        assertEquals(123, GameUtils.heartX);
        assertEquals(4, game.screen.gameLevel);
        assertEquals(0, game.screen.dialogIndex);
        game.read();
        game.until(4);
        assertEquals(1, game.screen.gameLevel);
    }

    @Test
    public void everyAnswerRightGivesTheFirstEndingAndItsPicture() throws Exception {
        GameDriver game = GameDriver.levelOneStory();
        game.read(true, true, true);
        winLevel(game);
        game.read(true);
        winLevel(game);
        // Four right answers, three and then one, give 123 + 4 * 6 = 147 and ending level 7.
        assertEquals(147, GameUtils.heartX);
        assertEquals(7, game.screen.gameLevel);
        game.read();
        // After the ending's last line the game shows state 15, which ignores FIRE for 40 frames
        // and then returns to a menu with nothing to continue.
        assertEquals(15, game.screen.state);
        game.frames(40);
        game.press(GameDriver.FIRE);
        assertEquals(3, game.screen.state);
        assertFalse(game.screen.active);
    }

    @Test
    public void theHeartPicksTheOtherEndings() throws Exception {
        // The last question wrong: the story branches to 6, whose rounds replay level 2.
        GameDriver game = GameDriver.levelOneStory();
        game.read(true, true, true);
        winLevel(game);
        game.read(false);
        game.until(4);
        assertEquals(2, game.screen.gameLevel);
        winLevel(game);
        // Three right answers and one wrong give 123 + 18 - 6 = 135 and ending level 8.
        assertEquals(135, GameUtils.heartX);
        assertEquals(8, game.screen.gameLevel);
        // The first question wrong skips the next two, and story 3's rounds replay level 1.
        game = GameDriver.levelOneStory();
        game.read(false);
        game.until(4);
        assertEquals(1, game.screen.gameLevel);
        winLevel(game);
        game.read(false);
        winLevel(game);
        // Two wrong answers give 123 - 12 = 111 and ending level 9.
        assertEquals(111, GameUtils.heartX);
        assertEquals(9, game.screen.gameLevel);
    }

    @Test
    public void pauseAndContinueResumeTheRoundOrTheStory() throws Exception {
        GameDriver game = GameDriver.levelOneStory();
        // SOFT_RIGHT pauses into state 11 and a second SOFT_RIGHT resumes the story. From the
        // pause, SOFT_LEFT goes to the menu with Continue, item 1, selected, and FIRE resumes.
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(11, game.screen.state);
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(13, game.screen.state);
        game.press(GameDriver.SOFT_LEFT);
        assertEquals(3, game.screen.state);
        assertEquals(1, game.screen.selectedIndex);
        game.press(GameDriver.FIRE);
        assertEquals(13, game.screen.state);
        game.read(true, true, true);
        game.until(4);
        // Pause and continue work the same way in a round, state 4.
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(11, game.screen.state);
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(4, game.screen.state);
        game.press(GameDriver.SOFT_LEFT);
        assertEquals(3, game.screen.state);
        game.press(GameDriver.FIRE);
        assertEquals(4, game.screen.state);
    }

    @Test
    public void hidingTheScreenPausesARoundAndLeavesAStoryOrItsLoadingForTheMenu() throws Exception {
        GameDriver game = GameDriver.menu();
        game.choose(0);
        // Hiding the screen during loading leaves for the menu. FIRE there still leads on to a
        // story whose question sprite and first background are loaded.
        game.frames(3);
        game.hide();
        assertEquals(3, game.screen.state);
        game.show();
        game.press(GameDriver.FIRE);
        game.until(13);
        assertNotNull(game.screen.askSprites[0]);
        assertNotNull(game.screen.dialogBackgrounds[0]);
        game = GameDriver.levelOneStory();
        // Hiding the screen during a story leaves for the menu, and the game is no longer active.
        game.hide();
        assertEquals(3, game.screen.state);
        assertFalse(game.screen.active);
        game.show();
        game = GameDriver.levelOneStory();
        game.read(true, true, true);
        game.until(4);
        // Hiding the screen during a round pauses it in state 11, and SOFT_RIGHT after the screen
        // is shown again resumes the round.
        game.hide();
        assertEquals(11, game.screen.state);
        game.show();
        assertTrue(game.screen.isShown());
        game.press(GameDriver.SOFT_RIGHT);
        assertEquals(4, game.screen.state);
    }
}
