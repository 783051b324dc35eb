/*
 * Exercises the title screen, the SMS purchase in front of the menu, and the ways the game ends.
 * Each purchase step is answered by the ResourceLoader held in the screen's gameSprite. By default
 * every step comes back unpaid, GameDriver's PaidLoader pays every step, and one test pays only
 * some. The step reached is read back from the record store named sms, and a restart checks that
 * it outlasts the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The title, the SMS purchase that guards the menu, and leaving the game. */
public class PurchaseGateTest {

    /**
     * Returns the saved purchase phase, the first byte of record 1, or -1 when no record has been
     * written. Opening with create set to true gives an empty store instead of an error.
     */
    private static byte savedPhase() throws Exception {
        RecordStore store = RecordStore.openRecordStore("sms", true);
        try {
            return store.getNumRecords() == 0 ? -1 : store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void startShowsTheTitle() throws Exception {
        GameDriver game = GameDriver.start();
        // A fresh start shows the title, state 18, with phase 0 and nothing bought.
        assertEquals(18, game.screen.state);
        assertEquals(0, game.screen.phase);
        assertTrue(game.screen.isShown());
    }

    @Test
    public void unpaidPurchaseReturnsToTheLockedTitle() throws Exception {
        GameDriver game = GameDriver.start();
        // FIRE on the title moves to state 19, where the purchase runs on the screen's intro
        // thread.
        game.press(GameDriver.FIRE);
        assertEquals(19, game.screen.state);
        game.buy();
        assertEquals(18, game.screen.state);
        assertEquals(0, game.screen.phase);
        // An unpaid first step leaves the store without a record.
        assertEquals(-1, savedPhase());
        // While phase is 0, a direct request for the menu is refused and the screen stays on the
        // title.
        game.screen.setState((byte) 3);
        assertEquals(18, game.screen.state);
        game.press(GameDriver.FIRE);
        assertEquals(19, game.screen.state);
    }

    @Test
    public void paidPurchaseUnlocksAndIsRemembered() throws Exception {
        GameDriver game = GameDriver.start();
        game.unlock();
        assertEquals(3, game.screen.state);
        assertEquals(4, game.screen.phase);
        // A full purchase reaches phase 4 and saves it. A new MIDlet on the same store then opens
        // on the title with phase 4, and FIRE goes straight to the menu.
        assertEquals(4, savedPhase());
        GameDriver again = GameDriver.restart();
        assertEquals(18, again.screen.state);
        assertEquals(4, again.screen.phase);
        again.press(GameDriver.FIRE);
        assertEquals(3, again.screen.state);
    }

    @Test
    public void purchaseStopsAtTheFirstUnpaidStepAndKeepsThePaidOnes() throws Exception {
        GameDriver game = GameDriver.start();
        game.screen.gameSprite = new ResourceLoader(game.midlet, "/game.png") {
            public boolean load(int step, boolean confirm) {
                // Pays every step up to 2 and refuses the rest; the purchase keeps phase 2, saves
                // it and returns to the title.
                return step <= 2;
            }
        };
        game.buy();
        assertEquals(18, game.screen.state);
        assertEquals(2, game.screen.phase);
        assertEquals(2, savedPhase());
    }

    @Test
    public void rightSoftKeyOnTheTitleTheMenusLastItemAndTheRuntimeEndTheGameAndItsFrames() throws Exception {
        GameDriver game = GameDriver.start();
        // The frame thread is restarted so that the soft key, sent through the runtime's events,
        // is handled as it is on the handset.
        Thread frames = game.resume();
        game.send(GameDriver.SOFT_RIGHT);
        assertTrue(game.stops(frames));
        assertTrue(game.ended());
        game = GameDriver.menu();
        assertFalse(game.ended());
        // The last item, 4, ends the MIDlet as soon as it is chosen.
        game.choose(4);
        assertTrue(game.ended());
        game = GameDriver.start();
        frames = game.resume();
        // Restarting the emulator replaces the running MIDlet, and that MIDlet's frame thread must
        // end as well.
        GameDriver.restart();
        assertTrue(game.stops(frames));
    }

    @Test
    public void rightSoftKeyDuringThePurchaseEndsTheGameAndItsFrames() throws Exception {
        GameDriver game = GameDriver.start();
        game.press(GameDriver.FIRE);
        // SOFT_RIGHT during the purchase ends the MIDlet. The intro thread is joined so that its
        // answer is in before the store is read.
        game.press(GameDriver.SOFT_RIGHT);
        assertTrue(game.stops(game.resume()));
        game.screen.introThread.join();
        assertTrue(game.ended());
        // Phase 0 is saved, so the store now holds a record even though nothing was bought.
        assertEquals(0, savedPhase());
    }
}
