/*
 * Checks the menu and the screens it opens, through a fresh Phone per test: splash timing,
 * wrapping selection, scroll limits of the help and about screens, the default score table and
 * quitting. Private fields such as splashPhase and scrollOffset are read by name through Phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of the menu and the screens it opens.
 */
public class MenuTest {

    private final Phone phone = new Phone();

    private byte splashPhase() {
        // splashPhase is a private byte, so it comes back boxed as a Byte.
        return ((Byte) Phone.get(phone.menu, "splashPhase")).byteValue();
    }

    @Test
    public void twoSplashScreensThenTheMenuWithNewGameSelected() {
        assertSame(phone.menu, phone.current());
        assertEquals(1, splashPhase());
        // Any key skips the first splash; the second then ends by itself after about 2 s.
        phone.press(48);
        assertEquals(2, splashPhase());
        // the second splash times out by itself
        for (int i = 0; i < 50 && splashPhase() != 0; i++) {
            Phone.sleep(100);
        }
        assertEquals(0, splashPhase());
        phone.frames(2);
        assertEquals(1, phone.menu.menuStart);
        assertEquals(1, phone.menu.selectedItem);
        // RESUME is hidden, so up from NEW GAME wraps to QUIT and down from QUIT wraps back to
        // item 1.
        phone.press(-1);
        assertEquals(6, phone.menu.selectedItem);
        phone.press(-2);
        assertEquals(1, phone.menu.selectedItem);
        phone.press(56, 56);
        assertEquals(3, phone.menu.selectedItem);
        phone.press(50);
        assertEquals(2, phone.menu.selectedItem);
    }

    @Test
    public void helpScrollsWithinItsLinesAndOpensAtTheTopNextTime() {
        phone.toMenu();
        // Two downs from NEW GAME reach HELP.
        phone.press(-2, -2, -5);
        HelpCanvas help = (HelpCanvas) phone.current();
        phone.press(-1);
        assertEquals(0, Phone.getShort(help, "scrollOffset"));
        for (int i = 0; i < 30; i++) {
            phone.press(56);
        }
        // Thirty downs stop the offset at 36 - 9, and one up gives 36 - 10.
        assertEquals(36 - 9, Phone.getShort(help, "scrollOffset"));
        phone.press(50);
        assertEquals(36 - 10, Phone.getShort(help, "scrollOffset"));
        phone.frames(1);
        phone.press(35);
        assertSame(phone.menu, phone.current());
        // Leaving with pound resets the offset, so help opens at the top next time.
        assertEquals(0, Phone.getShort(help, "scrollOffset"));
    }

    @Test
    public void aboutScrollsWithinItsLines() {
        phone.toMenu();
        // Up from NEW GAME wraps to QUIT, and a second up reaches ABOUT.
        phone.press(-1, -1, -5);
        AboutCanvas about = (AboutCanvas) phone.current();
        phone.press(-1);
        assertEquals(0, Phone.getShort(about, "scrollOffset"));
        for (int i = 0; i < 10; i++) {
            phone.press(-2);
        }
        assertEquals(16 - 9, Phone.getShort(about, "scrollOffset"));
        phone.press(-1);
        assertEquals(16 - 10, Phone.getShort(about, "scrollOffset"));
        phone.frames(1);
        phone.press(-7);
        assertSame(phone.menu, phone.current());
    }

    @Test
    public void scoresShowTheTableOfANewStoreAndBackReturnsToTheMenu() throws Exception {
        phone.toMenu();
        // Three downs from NEW GAME reach SCORES.
        phone.press(-2, -2, -2, -5);
        HighScoreCanvas scores = (HighScoreCanvas) phone.current();
        for (int i = 0; i < 3; i++) {
            assertEquals("team0", scores.scores[i].label);
            assertEquals(1000, scores.scores[i].score);
        }
        RecordStore store = RecordStore.openRecordStore("HiScoreMOF", false);
        // A new store holds six records, a label and a score for each of the three entries.
        assertEquals(6, store.getNumRecords());
        store.closeRecordStore();
        phone.frames(1);
        phone.press(-7);
        assertSame(phone.menu, phone.current());
    }

    @Test
    public void quitEndsTheMidlet() {
        phone.toMenu();
        phone.press(-1);
        // Select on QUIT goes straight through the display access; the loop then waits up to 5 s
        // for the MIDlet to be replaced.
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(-5);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == phone.midlet; i++) {
            Phone.sleep(100);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
