/*
 * Plays whole games through a fresh Phone per test, which reaches the menu or starts a game, sends
 * MIDP key codes (48 to 57 are the digit keys, 42 star, 35 pound), runs frames or clock time and
 * reads or sets private fields by name with get, getShort and set. Most tests go from a key press
 * to the state it must leave behind: the board's score, moves, timer, state and title, the menu's
 * menuStart and selectedItem, the current Displayable and the high-score record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of a game, from NEW GAME to the name in the high-score table.
 */
public class GameTest {

    private final Phone phone = new Phone();

    @Test
    public void poundStartsAGameAtTheDifficultySetInSettings() {
        phone.toMenu();
        // SETTINGS, MODE, HARD, back
        phone.press(-2, -5, -2, -5, -2, -2, -5);
        assertEquals(2, phone.menu.settingsScreen.difficulty);
        // With no game yet, the Controller's pound and -7 shortcut builds the GameScreen from
        // settingsScreen.difficulty and sets menuStart to 0, which the asserts below check.
        phone.press(-7, 35);
        GameScreen board = phone.board();
        assertSame(board, phone.current());
        assertEquals(2, board.difficulty);
        // Difficulty 2 gives a maxTimer of 80; the last test shows difficulty 1 giving 100.
        assertEquals(80, Phone.getShort(board, "maxTimer"));
        assertEquals(0, phone.menu.menuStart);
        // The shared RepaintTask must now drive the board instead of the menu, or the game would
        // never be painted.
        assertSame(board, Phone.get(phone.menu.frameTask, "target"));
        phone.frames(3);
    }

    @Test
    public void cursorStaysOnTheGridAndKeysTurnTheTileUnderIt() {
        GameScreen board = phone.newGame();
        // Keys 4 and 2 and the codes -3 and -1 move left and up; one press of each already reaches
        // a corner, so the second proves the cursor stops at 0,0.
        phone.press(52, 50, -3, -1);
        assertEquals(0, Phone.getShort(board, "cursorCol"));
        assertEquals(0, Phone.getShort(board, "cursorRow"));
        // Five right moves (6 four times, then -4) stop at column 4, and four down moves (8 three
        // times, then -2) stop at row 3, so both edges clamp.
        phone.press(54, 54, 54, 54, -4, 56, 56, 56, -2);
        assertEquals(4, Phone.getShort(board, "cursorCol"));
        assertEquals(3, Phone.getShort(board, "cursorRow"));

        // The tile under the cursor at column 4, row 3 is reached as tile(4, 4).
        WireTile tile = phone.tile(4, 4);
        // Key 3 turns the tile to rotation 1, where it links up and down.
        phone.press(51);
        assertEquals(1, tile.rotation);
        assertTrue(tile.linkUp && tile.linkDown);
        // Key 5 and select leave the rotation as it was, so only keys 1 and 3 turn tiles.
        phone.press(53, -5);
        assertEquals(1, tile.rotation);
        // Key 1 turns the other way, back to rotation 0 with left and right links.
        phone.press(49);
        assertEquals(0, tile.rotation);
        assertTrue(tile.linkLeft && tile.linkRight && !tile.linkUp);
        phone.frames(3);
    }

    @Test
    public void aLitFuseScoresClearsItsTilesRaisesTheCurtainAndUsesAMove() {
        GameScreen board = phone.newGame();
        WireTile top = phone.tile(2, 1);
        Curtain curtain = (Curtain) phone.piece(2, 0);
        phone.lightColumn(2);
        // The score rises by 100 + 4 * 5 and one move is used, leaving 9.
        assertEquals(100 + 4 * 5, board.score);
        assertEquals(9, Phone.getShort(board, "movesLeft"));
        phone.finishRound();
        assertEquals(0, Phone.getShort(board, "state"));
        // The curtain at the top of column 2 has risen above -3 * 18.
        assertTrue(curtain.posY < -3 * 18);
        // a firework was launched over the curtain
        assertNotNull(((FireworkSlot[]) Phone.get(board, "rockets"))[0].animation);
        // the lit tile slid in again at the left of its lane, fresh
        assertSame(top, phone.tile(0, 1));
        assertFalse(top.lit);
        assertEquals("9", Phone.get(board, "movesText"));
    }

    @Test
    public void coinBlinkAndBombPiecesOnALitFuse() {
        GameScreen board = phone.newGame();
        // Three tiles of column 2 get special phase values before the fuse is lit, so coins, an
        // explosion and a pause of the clock all come from one lit lane.
        phone.tile(2, 4).phase = 5;
        phone.tile(2, 1).phase = 101;
        phone.tile(2, 3).phase = 100;
        phone.lightColumn(2);
        assertEquals(5, board.coins);
        phone.finishRound();
        assertNotNull(board.explosion);
        assertFalse(board.explosion.visible);
        // The explosion has played to frame 6 and is hidden again.
        assertEquals(6, board.explosion.frame);
        // the six tiles around the bomb off the fuse, and the lit one below it, cleared
        assertEquals(7 * 5, board.pendingScore);
        short time = Phone.getShort(board, "timer");
        // While blinkTicks counts below 10 the timer does not move, even over 2.5 s of play.
        phone.play(2500);
        assertEquals(time, Phone.getShort(board, "timer"));
        assertTrue(Phone.getShort(board, "blinkTicks") < 10);
    }

    @Test
    public void theLastMoveEndsTheLevelAndCoinsBecomePoints() {
        GameScreen board = phone.newGame();
        // With a single move left, this lit lane is the last move of the level.
        Phone.set(board, "movesLeft", (short) 1);
        board.coins = 7;
        phone.lightColumn(2);
        phone.finishRound();
        phone.frames(1);
        assertEquals(6, Phone.getShort(board, "state"));
        assertEquals("LEVEL 2", board.title);
        // The score is the 120 from the lit lane plus 2 * 1500 for coins, which drop from 7 to 1.
        assertEquals(120 + 2 * 1500, board.score);
        assertEquals("" + board.score, board.scoreText);
        assertEquals(1, board.coins);
        assertEquals(11, Phone.getShort(board, "movesLeft"));
        // Pound leaves the level screen (state 6) and play goes on in state 0 with 11 moves.
        phone.press(35);
        assertEquals(0, Phone.getShort(board, "state"));
        phone.frames(3);
        assertEquals("11", Phone.get(board, "movesText"));
    }

    @Test
    public void poundPausesAndStarGoesToTheMenuWhereResumeReturns() {
        GameScreen board = phone.newGame();
        // Pound pauses: state 3 paints the level title and the timer stays still for 1.5 s, until
        // a second pound resumes.
        phone.press(35);
        phone.frames(1);
        assertEquals(3, Phone.getShort(board, "state"));
        assertTrue(board.drawn);
        assertEquals("LEVEL 1", board.title);
        short time = Phone.getShort(board, "timer");
        phone.play(1500);
        assertEquals(time, Phone.getShort(board, "timer"));
        phone.press(35);
        assertEquals(0, Phone.getShort(board, "state"));

        // Star opens the menu with a game in progress, so RESUME is shown and selected (menuStart
        // 0, selectedItem 0).
        phone.press(42);
        assertSame(phone.menu, phone.current());
        assertEquals(0, phone.menu.menuStart);
        assertEquals(0, phone.menu.selectedItem);
        phone.frames(3);
        phone.press(-5);
        assertSame(board, phone.current());
        assertEquals(0, Phone.getShort(board, "state"));
        // After select resumes play, the timer must fall within 3 s.
        for (int i = 0; i < 30 && Phone.getShort(board, "timer") == time; i++) {
            phone.play(100);
        }
        assertTrue(Phone.getShort(board, "timer") < time);
    }

    /** Lets the clock run out: the levers go out one by one, then GAME OVER is painted. */
    private GameScreen gameOver(int score) {
        GameScreen board = phone.newGame();
        board.score = score;
        // A timer of 1 makes the clock run out at once; play continues until state 5, by which
        // time every lever bar in row 5 is hidden.
        Phone.set(board, "timer", (short) 1);
        for (int i = 0; i < 100 && Phone.getShort(board, "state") != 5; i++) {
            phone.play(100);
        }
        for (int col = 0; col < 5; col++) {
            Lever lever = (Lever) phone.piece(col, 5);
            assertFalse(lever.bar.visible);
        }
        phone.frames(1);
        assertEquals("GAME OVER", board.title);
        assertEquals("" + score, board.scoreText);
        return board;
    }

    @Test
    public void timeUpEndsTheGameAndALowScoreReturnsToTheMenu() {
        gameOver(0);
        // A score of 0 earns no name entry: -6 goes back to the menu as if no game existed, hiding
        // RESUME and selecting NEW GAME.
        phone.press(-6);
        assertSame(phone.menu, phone.current());
        assertEquals(1, phone.menu.menuStart);
        assertEquals(1, phone.menu.selectedItem);
    }

    @Test
    public void aTopScoreAsksForANameAndStoresIt() throws Exception {
        gameOver(5000);
        phone.press(42);
        HiscoreEntryForm form = (HiscoreEntryForm) phone.current();
        Command ok = (Command) Phone.get(form, "okCommand");
        // OK with the name field still empty leaves the form on screen.
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(ok, form);
        assertSame(form, phone.current());

        ((TextField) Phone.get(form, "nameField")).setString("ann");
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(ok, form);
        HighScoreCanvas scores = (HighScoreCanvas) phone.current();
        assertEquals("ann", scores.scores[0].label);
        assertEquals(5000, scores.scores[0].score);
        // Records 1 and 2 hold the new name and score; record 3 holds the label of the entry
        // pushed to second place.
        RecordStore store = RecordStore.openRecordStore("HiScoreMOF", false);
        assertEquals("ann", new String(store.getRecord(1)));
        assertEquals("5000", new String(store.getRecord(2)));
        assertEquals("team0", new String(store.getRecord(3)));
        store.closeRecordStore();
        phone.frames(2);
    }

    @Test
    public void soundOffPlaysNoClip() {
        GameScreen board = phone.newGame();
        // Key 3 turns a tile and plays clip 7; emptying that slot lets the test see whether the
        // clip gets loaded again.
        phone.press(51);
        assertEquals(7, phone.menu.currentSound);
        phone.menu.soundClips[7] = null;
        // SETTINGS, SOUND, OFF
        phone.press(42, -2, -2, -5, -5, -2, -5);
        assertFalse(phone.menu.soundEnabled);
        // Two presses of -7 lead back from the settings screen to the paused board.
        phone.press(-7, -7);
        assertSame(board, phone.current());
        phone.press(51);
        // With sound off, playSound loads no clip, so slot 7 stays empty.
        assertNull(phone.menu.soundClips[7]);
    }

    @Test
    public void changingModeMidGameAsksFirstAndNewGameStartsAFreshBoard() {
        GameScreen board = phone.newGame();
        board.score = 700;
        phone.play(1200);
        // menu, SETTINGS, MODE, MEDIUM
        phone.press(42, -2, -2, -5, -2, -5, -2, -5);
        // Changing the mode while a game exists asks for confirmation first.
        ConfirmScreen confirm = (ConfirmScreen) phone.current();
        phone.frames(2);
        // Down and select decline, so the mode stays at 0.
        phone.press(-2, -5);
        assertTrue(phone.current() instanceof SettingsCanvas);
        assertEquals(0, phone.menu.settingsScreen.difficulty);

        phone.frames(1);
        phone.press(-5, -2, -5);
        assertTrue(phone.current() instanceof ConfirmScreen);
        assertFalse(confirm == phone.current());
        phone.frames(1);
        // Confirming goes straight to the menu with difficulty 1 and the game dropped (menuStart
        // 1).
        phone.press(-5);
        assertSame(phone.menu, phone.current());
        assertEquals(1, phone.menu.settingsScreen.difficulty);
        assertEquals(1, phone.menu.menuStart);

        phone.frames(2);
        // Select on NEW GAME reuses the same GameScreen, and startGame resets it to score 0 with
        // the new difficulty's maxTimer of 100.
        phone.press(-5);
        assertSame(board, phone.board());
        assertSame(board, phone.current());
        assertSame(board, Phone.get(phone.menu.frameTask, "target"));
        assertEquals(0, board.score);
        assertEquals(1, board.difficulty);
        assertEquals(100, Phone.getShort(board, "maxTimer"));
        assertTrue(Phone.getShort(board, "timer") <= 100);
        assertEquals(0, Phone.getShort(board, "state"));
    }
}
