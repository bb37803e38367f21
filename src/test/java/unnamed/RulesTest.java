/*
 * Tests of the game's rules run on a MIDlet that Phone starts headless, reading and writing the
 * board, the menu and the high-score table through their fields. Tile and signal tests replace the
 * menu's random source so that dealt tiles are predictable, then let a painted frame update the
 * board. Scoring and level tests set board fields on the event thread before calling scoreRound or
 * nextLevel, so the paint loop never sees a half-set board. The store tests write the score table
 * to the record store and read it back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules that the jobs rest on, run on the board and screens of a started MIDlet.
 */
public class RulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts its own Phone and
     * MIDlet.
     */
    private final Phone phone = new Phone();

    /**
     * Sides are listed in the order up, right, down, left, and frame is turnSetting plus rotation;
     * for example, a tile open up and down with setting 1 and rotation 1 gives "UD frame 2".
     */
    private String links(WireTile t) {
        return (t.linkUp ? "U" : "") + (t.linkRight ? "R" : "") + (t.linkDown ? "D" : "")
                + (t.linkLeft ? "L" : "") + " frame " + (t.turnSetting + t.rotation);
    }

    /** A tile as loadWires deals it when every random pick is value % max. */
    private WireTile dealt(final int value) {
        // The menu keeps this random source after the call, so any later deal in the same test
        // uses this value too.
        Phone.set(phone.menu, "random", new Random() {
            public int nextInt() {
                return value;
            }
        });
        return new WireTile(phone.board(), (short) 0, (short) 1);
    }

    /** The first random value that deals a tile of this setting at this rotation. */
    private WireTile dealt(int turnSetting, int rotation) {
        // There is no upper bound, so this returns only once some value deals that exact setting
        // and rotation.
        for (int v = 0; ; v++) {
            WireTile t = dealt(v);
            if (t.turnSetting == turnSetting && t.rotation == rotation) {
                return t;
            }
        }
    }

    @Test
    public void aTurnKeepsTheLinksAndTheFrameInStep() {
        phone.newGame();
        // Each pair is a turnSetting and the number of rotations the test steps through before
        // wrapping back to 0.
        int[][] kinds = {{0, 1}, {1, 2}, {3, 4}, {7, 4}};
        for (int[] kind : kinds) {
            for (int r = 0; r < kind[1]; r++) {
                WireTile t = dealt(kind[0], r);
                // The expected links come from a fresh tile at the next rotation; for setting 1 at
                // rotation 1 that is rotation 0.
                String next = links(dealt(kind[0], (r + 1) % kind[1]));
                t.rotateRight();
                assertEquals("setting " + kind[0] + " from " + r, next, links(t));
                t.rotateLeft();
                assertEquals(links(dealt(kind[0], r)), links(t));
            }
        }
    }

    @Test
    public void theSignalPassesOnlyBetweenSidesOpenTowardEachOther() {
        phone.newGame();
        // Row 4 sits next to the lever at row 5, so a vertical straight there takes the signal.
        phone.vertical(0, 4);
        assertEquals(1, phone.tile(0, 4).state);
        // the horizontal tile above is not open downward, nor the one beside open to it
        assertEquals(0, phone.tile(0, 3).state);
        assertEquals(0, phone.tile(1, 4).state);

        // turned into a corner open right and down, it takes the signal and hands it on
        final WireTile corner = phone.tile(0, 3);
        // This runs on the event thread so that no paint sees the tile with only some of its links
        // changed.
        phone.onEventThread(() -> {
            corner.turnSetting = 3;
            corner.rotation = 3;
            corner.linkLeft = false;
            corner.linkDown = true;
            return null;
        });
        // With no rows given, this only marks the board for a redraw and paints one frame, so the
        // board settles with the corner in place.
        phone.vertical(0);
        assertEquals(1, corner.state);
        assertEquals(1, phone.tile(1, 3).state);
        // The signal runs along the row of horizontal straights all the way to column 4, while row
        // 2 above stays unlit.
        assertEquals(1, phone.tile(4, 3).state);
        assertEquals(0, phone.tile(1, 2).state);
    }

    private int round(final int difficulty, final int lines, final int moves, final boolean base) {
        final GameScreen board = phone.board();
        return ((Integer) phone.onEventThread(() -> {
            for (int i = 0; i < 5; i++) {
                // A state of 1 marks the curtains in the first lines columns as lit lines, and 2
                // marks the rest.
                phone.piece(i, 0).state = (short) (i < lines ? 1 : 2);
            }
            board.difficulty = (short) difficulty;
            Phone.set(board, "movesLeft", (short) moves);
            board.scoringEnabled = base;
            board.score = 0;
            board.lineCount = 0;
            board.pendingScore = 40;
            board.scoreRound();
            assertEquals(0, board.pendingScore);
            return board.score;
        })).intValue();
    }

    @Test
    public void theRoundScoresByDifficultyOverdraftAndFiveLines() {
        phone.newGame();
        // Worked numbers: 40 × 3 lines gives 120; difficulty 1 scales this to 180 and difficulty 2
        // to 240; with moves at -2, two lines give 80 + 2 × 500 = 1080; five lines with base
        // scoring give 2000 + 200 + 1000 = 3200.
        assertEquals(40 * 3, round(0, 3, 5, false));
        assertEquals(40 * 3 * 3 / 2, round(1, 3, 5, false));
        assertEquals(40 * 3 * 2, round(2, 3, 5, false));
        assertEquals(0, round(1, 0, 5, false));
        assertEquals(40 * 2 + 2 * 500, round(0, 2, -2, false));
        assertEquals(2000 + 40 * 5 + 1000, round(0, 5, 5, true));
    }

    private String speedsAfterLevel(final int coins, final int startSpeed) {
        final GameScreen board = phone.board();
        return (String) phone.onEventThread(() -> {
            short[] speeds = new short[5];
            for (int i = 0; i < 5; i++) {
                ((Curtain) phone.piece(i, 0)).speed = (short) startSpeed;
            }
            Phone.set(board, "movesLeft", (short) 0);
            board.coins = (short) coins;
            board.score = 0;
            board.nextLevel();
            // For example, 7 coins are two threes: they give 3000 points and leave 1 coin.
            assertEquals(coins / 3 * 1500, board.score);
            assertEquals(coins % 3, board.coins);
            for (int i = 0; i < 5; i++) {
                speeds[i] = ((Curtain) phone.piece(i, 0)).speed;
            }
            return Arrays.toString(speeds);
        });
    }

    @Test
    public void everyThreeCoinsSpeedUpTheNextCurtainUntilTheFirstIsAtFive() {
        phone.newGame();
        assertEquals("[1, 1, 2, 2, 1]", speedsAfterLevel(7, 1));
        // Fifteen coins give five speed-ups, one for each curtain.
        assertEquals("[2, 2, 2, 2, 2]", speedsAfterLevel(15, 1));
        assertEquals("[5, 5, 5, 5, 5]", speedsAfterLevel(3, 5));
    }

    @Test
    public void aScorePlacesBelowAnEqualOneAndShiftsTheLowerOnesDown() {
        HighScoreCanvas table = (HighScoreCanvas) Phone.get(phone.menu, "scoresScreen");
        String[] names = {"a", "b", "c"};
        int[] values = {1000, 500, 200};
        for (int i = 0; i < 3; i++) {
            table.scores[i].label = names[i];
            table.scores[i].score = values[i];
        }
        // A score of 200 ties the third entry, so it is placed below it at 3, which is past the
        // end of a three-entry table.
        assertEquals(3, table.addScore(200));
        assertEquals(1, table.addScore(600));
        // The entries below the new place shift down, but the label at the new place is left as it
        // was, which gives "a b b".
        assertEquals("a b b", table.scores[0].label + " " + table.scores[1].label + " " + table.scores[2].label);
        assertEquals(1000 + 600 + 500, table.scores[0].score + table.scores[1].score + table.scores[2].score);
        assertEquals(2, table.addScore(600));
        assertEquals(600, table.scores[2].score);
    }

    @Test
    public void theStoreHoldsEachEntryAsALabelRecordThenAScoreRecord() throws Exception {
        HighScoreCanvas table = (HighScoreCanvas) Phone.get(phone.menu, "scoresScreen");
        table.scores[1].label = "bob";
        table.scores[1].score = 900;
        table.saveScores();
        RecordStore store = RecordStore.openRecordStore("HiScoreMOF", false);
        // Each of the three entries takes two records, a label and then its score, with ids
        // counted from 1.
        assertEquals(6, store.getNumRecords());
        assertEquals("bob", new String(store.getRecord(3)));
        assertEquals("900", new String(store.getRecord(4)));
        // Record 6 is the third entry's score, stored as decimal text.
        store.setRecord(6, "42".getBytes(), 0, 2);
        store.closeRecordStore();
        table.loadScores();
        assertEquals("bob", table.scores[1].label);
        assertEquals(42, table.scores[2].score);
        assertSame(table, Phone.get(phone.menu, "scoresScreen"));
    }

    @Test
    public void aStoreThatFailsToLoadIsClosedAgain() throws Exception {
        HighScoreCanvas table = (HighScoreCanvas) Phone.get(phone.menu, "scoresScreen");
        RecordStore store = RecordStore.openRecordStore("HiScoreMOF", false);
        // Without record 6, the third entry has no score record, so loadScores fails partway
        // through.
        store.deleteRecord(6);
        store.closeRecordStore();
        table.loadScores();
        // In MIDP, deleteRecordStore throws while the store is still open, so this line succeeds
        // only if loadScores closed the store on its failure path.
        RecordStore.deleteRecordStore("HiScoreMOF");
    }
}
