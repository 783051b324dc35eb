/*
 * Drives the menu through GameDriver on a bought copy of the game. The tests check how the
 * selection wraps, how the difficulty page changes the rounds of the next new game, and how Help
 * swaps in an LCDUI Form and then gives the game screen back. Each test starts from
 * GameDriver.menu, which starts a fresh MIDlet and buys it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** The menu, its difficulty setting and its help page. */
public class MenuTest {

    @Test
    public void upAndDownWrapOverTheFiveItems() throws Exception {
        GameDriver game = GameDriver.menu();
        // From item 0, UP wraps to the last of the five items, and DOWN from there wraps back to
        // 0.
        game.press(GameDriver.UP);
        assertEquals(4, game.screen.selectedIndex);
        game.press(GameDriver.DOWN);
        assertEquals(0, game.screen.selectedIndex);
        game.press(GameDriver.DOWN);
        assertEquals(1, game.screen.selectedIndex);
        // Moving the selection keeps the screen in state 3, the menu.
        assertEquals(3, game.screen.state);
    }

    /**
     * Reads the settings a new game leaves in GameUtils' statics, together with the screen's list
     * of differences for the round; the two counts must agree.
     */
    private static void assertRound(GameDriver game, int differences, int timerStep, int margin) {
        assertEquals(differences, GameUtils.errorCount);
        assertEquals(differences, game.screen.roundErrors.length);
        assertEquals(timerStep, GameUtils.tickInterval);
        assertEquals(margin, GameUtils.hitMargin);
    }

    @Test
    public void difficultySetsTheNextNewGame() throws Exception {
        GameDriver game = GameDriver.menu();
        // Item 2 opens the difficulty page, state 7; RIGHT changes the setting and FIRE returns to
        // the menu.
        game.choose(2);
        assertEquals(7, game.screen.state);
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE);
        assertEquals(3, game.screen.state);
        game.newGame();
        // After RIGHT: four differences, the timer falling every 5 frames and a 1-pixel hit
        // margin.
        assertRound(game, 4, 5, 1);
        // SOFT_LEFT leaves the running round for the menu, so the setting can be changed again
        // before the next new game.
        game.press(GameDriver.SOFT_LEFT);
        game.choose(2);
        // After LEFT the next new game has three differences, a timer step of 8 frames and a
        // 2-pixel margin.
        game.press(GameDriver.LEFT);
        game.press(GameDriver.FIRE);
        game.newGame();
        assertRound(game, 3, 8, 2);
    }

    @Test
    public void helpShowsAFormWhoseOkCommandReturnsToTheMenuAndItsGame() throws Exception {
        GameDriver game = GameDriver.menu();
        game.newGame();
        // A game is started first, so that Continue, item 1, has a round to return to after Help.
        game.press(GameDriver.SOFT_LEFT);
        game.choose(3);
        // The runtime paints on its event thread, so Help's screen is shown after the frame.
        game.midlet.display.callSerially(game::frame);
        game.settle();
        Form help = (Form) game.midlet.display.getCurrent();
        // The form's first item holds the text of label 8.
        assertEquals(GameUtils.getLabel(8), ((StringItem) help.get(0)).getText());
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Vector commands = access.getCurrentUI().getCommandsUI();
        // The form carries exactly one command, and it is of type OK.
        assertEquals(1, commands.size());
        Command ok = ((CommandUI) commands.elementAt(0)).getCommand();
        assertEquals(Command.OK, ok.getCommandType());
        // Fires the command as the runtime would from a soft key; its handler must put the game
        // screen back on the menu.
        access.commandAction(ok, help);
        game.settle();
        assertSame(game.screen, game.midlet.display.getCurrent());
        assertEquals(3, game.screen.state);
        assertTrue(game.screen.isShown());
        // Back on the menu, Continue resumes the round that was started before Help, state 4.
        game.choose(1);
        assertEquals(4, game.screen.state);
    }
}
