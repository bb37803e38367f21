/*
 * Runs the play screen of a board game on a 128 by 160 canvas. The board is a 5 by 6 grid of
 * pieces: curtains in the top row, levers in the bottom row and rotatable wire tiles in the four
 * rows between. Key presses move a cursor and turn tiles, and a turn that touches a tile not in
 * state 0 calls settle. settle resets the wire tiles, pulls the levers, triggers the curtains and,
 * when a round is flagged, scores it and enters the clear state. paint follows a small state
 * machine (run, clear, slide, pause, time up, game over, level end) and repaints only the wire
 * tiles whose packed look code changed, except on a full redraw. After a clear, removed tiles drop
 * back into column 0, bonus pieces and rockets appear, and a countdown timer and a move count end
 * the level or the game.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {

    public Controller game;
    /**
     * Set only by the left soft key before going to the menu, and cleared by setPaused(false).
     * While it is true, the pause-screen branch of paint is skipped and the board keeps drawing.
     */
    private boolean paused;
    /**
     * Makes the game over, level end and pause screens draw only once. Each branch sets it after
     * drawing, and nextLevel, paintTimer and setPaused clear it when they enter those states.
     */
    public boolean drawn;
    /**
     * Texts last shown on the game over, level end and pause screens; each is rebuilt just before
     * it is drawn.
     */
    public String title;
    public String scoreLabel;
    public String scoreText;
    // ...number of timer ticks the blinking lasts
    public final short blinkLength = 10;

    /**
     * Pieces indexed [column][row]: five columns and rows 0 to 5, with Curtain in row 0, Lever in
     * row 5 and WireTile in rows 1 to 4. Every cast in this class relies on that layout.
     */
    private Piece[][] tiles;
    public boolean needsClearCheck = false; // set when a round has to be scored
    /**
     * Running total; scoreRound adds to it, and each level end adds 1500 per three coins spent.
     */
    public int score;
    /**
     * Points gathered during a clear, 5 for each tile floodClear removes. scoreRound multiplies
     * them by the line count, adds them to score and then zeroes them.
     */
    public int pendingScore;
    /**
     * Counts down once per timer second while the bonus blinks, and the time stays frozen while it
     * is non-zero. A level end zeroes it.
     */
    private short blinkTicks;
    /**
     * Number of curtains in state 1, counted by scoreRound; settle and nextLevel zero it.
     * paintRound launches lineCount + 2 rockets, and dropRemoved places a bonus piece when it is
     * above 1.
     */
    public short lineCount;
    /**
     * Gates the 2000 base points in scoreRound; pauseScoring clears it and dropRemoved sets it
     * again.
     */
    public boolean scoringEnabled;
    public boolean tutorialMode;

    /**
     * State to return to when a pause ends; setPaused turns a saved level end into run.
     */
    private short savedState;
    // ...previous and current look of the wire tiles, used to repaint only what changed
    private short[][] prevGrid;
    /**
     * Entry [i][j] packs the look of wire tile [i][j + 1]. Writing -1 into an entry marks that
     * tile for repainting: after swapGrids the -1 sits in prevGrid and is compared with a freshly
     * computed code.
     */
    private short[][] grid;

    /**
     * 0, 1 or 2. It picks the starting time and the score multiplier.
     */
    public short difficulty;
    /**
     * Starts at 1. nextLevel raises it and sets movesLeft to 9 + level, so level 2 gets 11 moves.
     */
    private short level;
    private String movesText;
    /**
     * penalizeStuck takes one move per curtain in state 1 on each settle. At 0 or below, nextLevel
     * ends the level, and a negative count earns 500 points per move below zero in scoreRound.
     */
    private short movesLeft;
    /**
     * Seconds left, lowered once per tick in paintTimer. When it reaches 0 it becomes -1 as the
     * time up state starts.
     */
    private short timer;

    private final short timeEasy = 120;
    private final short timeMedium = 100;
    private final short timeHard = 80;
    private short maxTimer;    // full time of the level, set by the difficulty

    public boolean redraw;
    public boolean explosionActive;
    public String coinsText;
    public short coins;
    /**
     * Phase of the bonus piece dropRemoved places, indexed by lineCount - 2: 2 lines give 1, 3
     * give 2, 4 give 5 and 5 give 10. floodClear pays phases 2 to 14 out as that many coins.
     */
    private final short[] levelBonus = {1, 2, 5, 10};

    /**
     * Cursor position among the wire tiles: column 0 to 4 and row 0 to 3, where the row maps to
     * board row cursorRow + 1.
     */
    private short cursorCol = 0;
    private short cursorRow = 0;

    public boolean dirty;
    /**
     * Four Scrollers animated in the slide state; a lane in state 1 or 2 is still moving.
     */
    public Scroller[] lanes;
    /**
     * Eight reusable firework slots. A round uses the first lineCount + 2 of them, and since
     * lineCount counts at most five curtains that is at most 7.
     */
    private FireworkSlot[] rockets;
    /**
     * Holds one of the state constants below; paint, paintTimer, keyPressed and the round methods
     * read and change it.
     */
    private short state;

    public Image pressImage;
    public Image downPartImage;
    public Sprite lightSprite;
    public Image fullRetImage;
    public Image ropeFrames[][];
    public Sprite greenSaluteSprite;
    public Sprite blueSaluteSprite;
    public Sprite yellowSaluteSprite;
    public Sprite redSaluteSprite;
    public Sprite bonusSprite;
    public Sprite rocketSprite;
    private Image fullRetDownImage;
    public Image cursorImage;
    private Image planetImage;
    private Image rightPartImage;
    public Image linePartImage;
    public Image coinImage;
    public Image rocketImage;
    public Image dropImage;

    public Animation explosion;
    public RocketPool particles;
    /**
     * Number of slots the current rocket show uses. While it is non-zero, paint calls
     * paintRockets, which sets it back to 0 once no slot is flying.
     */
    private short activeRockets;

    /**
     * Run takes input, clear plays the particles and the explosion, slide waits for the lanes, and
     * the other four states show their own screens.
     */
    private final short stateRun = 0;
    private final short stateClear = 1;
    private final short stateSlide = 2;
    private final short statePause = 3;
    private final short stateTimeUp = 4;
    private final short stateGameOver = 5;
    private final short stateLevelEnd = 6;

    /**
     * Millisecond timestamps paintTimer uses for one-second ticks and 200 ms lever-bar steps.
     * paint keeps resetting lastTime while paused, so paused time is not counted.
     */
    private long lastTime;
    private long currentTime;

    // ...one in this many rounds places a red control or a bonus piece
    private final short bombOdds = 25;
    private final short blinkOdds = 20;

    /**
     * Images and rocket slots are built once here. startGame resets everything else and is public.
     */
    public GameScreen(Controller controller, short modeset) {
        game = controller;
        paused = false;
        movesText = "";
        coinsText = "";
        title = "";
        scoreLabel = "";
        scoreText = "";
        loadImages();
        rockets = new FireworkSlot[8];
        for (int i = 0; i < rockets.length; i++) {
            rockets[i] = new FireworkSlot(this, 0, 0, 0);
        }
        startGame(modeset);
    }

    /**
     * Resets every per-game value, rebuilds the board with new pieces and random lever values, and
     * sets the timer from the difficulty. maxTimer is copied afterwards, so the timer bar starts
     * full. The last step hands this screen to the controller's frame task once all state is
     * ready.
     */
    public void startGame(short diff) {
        drawn = false;
        difficulty = diff;
        redraw = true;
        coins = 0;
        score = 0;
        pendingScore = 0;
        blinkTicks = 0;
        lineCount = 0;
        level = 1;
        movesLeft = 10;
        scoringEnabled = true;
        dirty = true;
        activeRockets = 0;
        prevGrid = new short[5][4];
        grid = new short[5][4];
        tiles = new Piece[5][6];
        // ...row 0 holds the curtains, row 5 the levers, the rest the wire tiles
        for (short i = 0; i < 5; i++) {
            for (short j = 0; j < 6; j++) {
                if (j == 0) {
                    tiles[i][j] = new Curtain(this, i, j);
                } else if (j == 5) {
                    tiles[i][j] = new Lever(this, i, j, (short) game.randomInt(4));
                } else {
                    tiles[i][j] = new WireTile(this, i, j);
                }
            }
        }
        // Fills grid now, so the first paintChanged compares real codes rather than zeros.
        computeGrid();
        lanes = new Scroller[4];
        particles = new RocketPool(this, (byte) 15);
        for (short a = 0; a < 4; a++) {
            lanes[a] = new Scroller((short) (a + 1), (short) 0, this);
        }
        switch (difficulty) {
            case 0:
                timer = timeEasy;
                break;
            case 1:
                timer = timeMedium;
                break;
            case 2:
                timer = timeHard;
                break;
        }

        lastTime = System.currentTimeMillis();
        currentTime = lastTime;
        maxTimer = timer;
        state = stateRun;

        movesText = "" + movesLeft;
        coinsText = "" + coins;
        Controller.gcAndPause();
        game.frameTask.setTarget(this);
    }

    /**
     * Packs each wire tile's look into one short as turnSetting + state + rotation * 16. For
     * example, rotation 2, state 1 and turnSetting 3 give 36.
     */
    private void computeGrid() {
        for (short i = 0; i < 5; i++) {
            for (short j = 0; j < 4; j++) {
                grid[i][j] = (short) ((((WireTile) tileAt(i, (short) (j + 1))).turnSetting +
                        ((WireTile) tileAt(i, (short) (j + 1))).state +
                        ((WireTile) tileAt(i, (short) (j + 1))).rotation * 16));
            }
        }
    }

    /**
     * Swaps the arrays instead of copying them. The old codes, including any -1 marks, end up in
     * prevGrid, and grid is recomputed in place.
     */
    private void swapGrids() {
        final short[][] pg = grid;
        grid = prevGrid;
        prevGrid = pg;
        computeGrid();
    }

    /**
     * Screens that draw once (game over, level end, and pause unless the paused flag is set)
     * return early. Otherwise the board is rebuilt if redraw is set, changed tiles are repainted,
     * and the current state adds its layer. Levers, rockets, timer and HUD are drawn last, on top.
     */
    public void paint(Graphics g) {
        final int OFFSET = 36;

        // ...every 10 s put the backlight on again
        if (System.currentTimeMillis() - game.lastBacklightTime > 10000) {
            game.keepBacklightOn();
            game.lastBacklightTime = System.currentTimeMillis();
        }

        if (state == stateTimeUp) {
            if (fullRetDownImage != null) {
                g.drawImage(fullRetDownImage, 128, 139, Graphics.TOP | Graphics.RIGHT);
            }
        }

        // Drawn once per entry. Because the images and the sound share the try, a failed image
        // load also skips the game over sound; the text is drawn either way.
        if (state == stateGameOver) {
            if (!drawn) {
                try {
                    g.drawImage(Image.createImage("/icons/downPart.png"), 0, 139, Graphics.TOP | Graphics.LEFT);

                    if (game.wordImages[0] != null) {
                        g.drawImage(game.wordImages[0], 0, 160, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (game.topBanner == null) {
                        game.topBanner = Image.createImage("/icons/menufone.png");
                    }
                    g.drawImage(game.topBanner, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (fullRetDownImage != null) {
                        g.drawImage(fullRetDownImage, 19, 139, Graphics.TOP | Graphics.LEFT);
                    }
                    if (game.currentSound != 5) {
                        game.playSound((short) 5);
                    }

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                g.setFont(game.boldFont);
                g.setColor(0xffed8b);
                title = "GAME OVER";
                g.drawString(title, 62, 50, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x6dcff6);
                scoreLabel = "score";
                g.drawString(scoreLabel, 62, 70, Graphics.TOP | Graphics.HCENTER);
                scoreText = "" + score;
                g.drawString(scoreText, 62, 90, Graphics.TOP | Graphics.HCENTER);
                drawn = true;
            }
            return;
        }

        // The same one-shot drawing as game over, showing the level number. A failed image load is
        // ignored here, and the text and sound still follow.
        if (state == stateLevelEnd) {
            if (!drawn) {
                try {
                    if (game.topBanner == null) {
                        game.topBanner = Image.createImage("/icons/menufone.png");
                    }
                    g.drawImage(game.topBanner, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Image.createImage("/icons/downPart.png"), 0, 139, Graphics.TOP | Graphics.LEFT);

                    if (game.wordImages[0] != null) {
                        g.drawImage(game.wordImages[0], 0, 160, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (game.wordImages[3] != null) {
                        g.drawImage(game.wordImages[3], 92, 160, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } catch (IOException ioe) {
                }
                g.setFont(game.boldFont);
                g.setColor(0xffed8b);
                title = "LEVEL " + level;
                g.drawString(title, 62, 50, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x6dcff6);
                scoreLabel = "score";
                g.drawString(scoreLabel, 62, 70, Graphics.TOP | Graphics.HCENTER);
                scoreText = "" + score;
                g.drawString(scoreText, 62, 90, Graphics.TOP | Graphics.HCENTER);
                if (game.currentSound != 4) {
                    game.playSound((short) 4);
                }
                drawn = true;
            }
            return;
        }

        // After a left-soft-key pause the paused flag is set and this branch falls through, so the
        // board keeps drawing. The pause screen appears only for a pause entered through
        // setPaused.
        if (state == statePause) {
            if (!paused) {
                if (!drawn) {

                    try {
                        g.drawImage(Image.createImage("/icons/menufone.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(Image.createImage("/icons/downPart.png"), 0, 139, Graphics.TOP | Graphics.LEFT);

                        if (game.wordImages[0] != null) {
                            g.drawImage(game.wordImages[0], 0, 160, Graphics.BOTTOM | Graphics.LEFT);
                        }
                        if (game.wordImages[4] != null) {
                            g.drawImage(game.wordImages[4], 92, 160, Graphics.BOTTOM | Graphics.LEFT);
                        }
                    } catch (IOException ioe) {
                    }

                    g.setFont(game.boldFont);
                    g.setColor(0xffed8b);
                    title = "LEVEL " + level;
                    g.drawString(title, 62, 50, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0x6dcff6);
                    scoreLabel = "score";
                    g.drawString(scoreLabel, 62, 70, Graphics.TOP | Graphics.HCENTER);
                    scoreText = "" + score;
                    g.drawString(scoreText, 62, 90, Graphics.TOP | Graphics.HCENTER);
                    drawn = true;
                }
                return;
            }
        }

        // Full rebuild of background, frame parts, timer bar, lanes, curtains and every wire tile.
        // settle runs inside it, so a fresh board, or one coming back from the level end, is
        // settled before its first input.
        if (redraw) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 128, 160);
            if (planetImage != null) {
                g.drawImage(planetImage, 14, -1, Graphics.TOP | Graphics.LEFT);
            }
            if (downPartImage != null) {
                g.drawImage(downPartImage, 0, 139, Graphics.TOP | Graphics.LEFT);
            }
            if (game.wordImages[4] != null) {
                g.drawImage(game.wordImages[4], 92, 160, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (game.wordImages[0] != null) {
                g.drawImage(game.wordImages[0], 0, 160, Graphics.BOTTOM | Graphics.LEFT);
            }

            if (rightPartImage != null) {
                g.drawImage(rightPartImage, 112, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The clip top moves down as time runs out. With maxTimer 120 and timer 60 it is 36 +
            // 104 * 60 / 120 = 88, so only the lower part of fullRet shows; at timer -1 it is 36 +
            // 104 = 140.
            g.setClip(18, OFFSET + 104 * (maxTimer - timer) / maxTimer, 110, 120);
            if (fullRetImage != null) {
                g.drawImage(fullRetImage, 116 - 1, 36, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, 128, 160);
            // A full redraw during slide ends the slide at once: the lanes go to state 0 and the
            // state returns to run.
            if (state == stateSlide) {
                for (int i = 0; i < lanes.length; i++) {
                    lanes[i].state = 0;
                }
                state = stateRun;
            }

            for (int i = 0; i < lanes.length; i++) {
                lanes[i].paint(g);
                g.drawImage(linePartImage, 16, 53 + i * 18, Graphics.TOP | Graphics.LEFT);
            }
            if (dropImage != null) {
                g.drawImage(dropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < 5; i++) {
                ((Curtain) tiles[i][0]).setFrame();
                ((Curtain) tiles[i][0]).body.draw(g);
            }

            settle();
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 4; j++) {
                    ((WireTile) tiles[i][j + 1]).paint(g);
                }
            }
            redraw = false;
        }
        // Tiles are not compared during slide. The end of the slide marks every grid entry -1, so
        // all of them repaint afterwards.
        if (state != stateSlide) {
            paintChanged(g);
        }
        switch (state) {
            case stateRun:
                paintCursor(g);
                break;
            // paintParticles may switch to slide and start the round. The rest redraws the
            // curtains, playing the falling sound once per curtain in phase 1, and runs the
            // explosion over a rebuilt board while it is visible.
            case stateClear:

                paintParticles(g);
                if (planetImage != null) {
                    g.drawImage(planetImage, 14, -1, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < 5; i++) {
                    Curtain col = (Curtain) tiles[i][0];
                    if (col.phase == 1) {
                        // ...sound only once per falling curtain
                        if (col.visible) {
                            game.playSound((short) 6);
                            col.visible = false;
                        }
                        col.paint(g);

                    } else {
                        col.body.draw(g);
                    }

                }
                // While an explosion shows, the board under it is repainted every frame, which
                // wipes the previous explosion frame.
                if (explosion != null && explosion.visible) {

                    if (rightPartImage != null) {
                        g.drawImage(rightPartImage, 112, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    // ...timer
                    g.setClip(18, OFFSET + 104 * (maxTimer - timer) / maxTimer, 110, 120);
                    if (fullRetImage != null) {
                        g.drawImage(fullRetImage, 116 - 1, 36, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(0, 0, 128, 160);
                    for (int i = 0; i < lanes.length; i++) {
                        lanes[i].paint(g);
                        g.setColor(0x000000);
                        g.fillRect(16, 53 + i * 18 + 2, 2, 16); // clean the edges
                        g.fillRect(110 - 2, 53 + i * 18 + 2, 4, 16); // clean the edges
                        // Lane line y is (row + 2) * 18. Lane 0 is built with row 1, which gives
                        // 54 - 1 = 53, the same y the full redraw uses (53 + i * 18).
                        int line = (lanes[i].row + 2) * 18;
                        g.drawImage(linePartImage, 16, line - 1, Graphics.TOP | Graphics.LEFT);

                    }
                    for (int i = 0; i < 5; i++) {
                        for (int j = 1; j < 5; j++) {
                            ((WireTile) tiles[i][j]).paint(g);
                        }
                    }

                    if (dropImage != null) {
                        g.drawImage(dropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    // Frame 6 counts as the end; the break leaves the switch without drawing that
                    // frame.
                    if (explosion.frame == 6) {
                        explosion.visible = false;
                        explosionActive = false;
                        explosion.stop();
                        break;
                    }
                    paintExplosion(g);
                }
                break;

            // Only lanes still in state 1 or 2 are painted. When none is left, the board settles
            // again and every grid entry is set to -1 so each tile repaints on the next frame.
            case stateSlide:

                boolean sliding = false;
                for (int i = 0; i < lanes.length; i++) {
                    if (lanes[i].state == 2 || lanes[i].state == 1) {
                        sliding = true;

                        lanes[i].paint(g);
                    }
                }

                if (dropImage != null) {
                    g.drawImage(dropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                paintHud(g);
                if (!sliding) {
                    state = stateRun;
                    settle();
                    for (int i = 0; i < 5; i++) {
                        ((Curtain) tiles[i][0]).body.draw(g);
                    }

                    for (int j = 0; j < 4; j++) {
                        for (int i = 0; i < 5; i++) {
                            grid[i][j] = -1;
                        }
                    }
                }
                break;
        }

        if (activeRockets != 0) {
            paintRockets(g);
        }
        // Blanks the lever strip (x 16 to 110, y 127 to 137) before the levers repaint.
        g.setColor(0x000000);
        g.fillRect(17 - 1, 127, 95, 11);
        for (int i = 0; i < 5; i++) {
            ((Lever) tiles[i][5]).paint(g);
        }
        if (dropImage != null) {
            g.drawImage(dropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (rocketImage != null) {
            g.drawImage(rocketImage, 15, 0, Graphics.TOP | Graphics.LEFT);
        }
        // paintTimer also drives time up and game over, so it runs in every state except pause.
        if (state != statePause) {
            paintTimer(g);
        } else {
            // ...while paused the timer does not run
            lastTime = System.currentTimeMillis();
        }
        if (state != stateLevelEnd) {
            paintHud(g);
        }
        if (coinImage != null) {
            g.drawImage(coinImage, 103, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the cursor; the cursor row is shifted to the screen rows.
     */
    private void paintCursor(Graphics g) {
        // Example: column 2, row 1 puts the bottom-left corner at (54, 90).
        if (cursorImage != null) {
            g.drawImage(cursorImage, (cursorCol + 1) * 18, (cursorRow + 4) * 18, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Starts the next round after a clear. It hides leftover rocket animations, resets the lanes
     * and drops removed tiles into column 0, which may place bonus pieces. It then sets every lane
     * to state 1 so the slide state animates it, paints the lane cells not in state 4, and
     * launches the rockets. Example: 3 lines give 5 rockets.
     */
    private void paintRound(Graphics g) {
        activeRockets = (short) (lineCount + 2);

        for (int i = 0; i < rockets.length; i++) {
            if (rockets[i].active) {
                rockets[i].animation.visible = false;
            }
        }

        for (int i = 0; i < lanes.length; i++) {
            lanes[i].init();
        }
        dropRemoved();
        for (int i = 0; i < lanes.length; i++) {
            lanes[i].refresh();
            lanes[i].state = 1;
            for (int j = 0; j < 5; j++) {
                if (lanes[i].cells[j].state != 4) {
                    lanes[i].cells[j].paint(g);
                }
            }

        }
        spawnRockets();
    }

    /**
     * Gives each slot in use a random kind and a position with x offset by 36, then launches only
     * the first; paintRockets launches the rest one after another.
     */
    private void spawnRockets() {
        for (int i = 0; i < activeRockets; i++) {
            rockets[i].kind = game.randomInt(4);
            rockets[i].posX = 36 + game.randomInt(60);
            rockets[i].posY = game.randomInt(9);
            rockets[i].selectSprite();
        }
        rockets[0].launch();
    }

    /**
     * Redraws the planet and curtain bodies behind the rockets every frame, then advances the
     * chain.
     */
    private void paintRockets(Graphics g) {
        if (planetImage != null) {
            g.drawImage(planetImage, 14, -1, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 5; i++) {

            ((Curtain) tiles[i][0]).body.draw(g);
        }

        // Tracks whether any slot in use is still flying. When none is, activeRockets drops to 0
        // and paint stops calling this method.
        boolean aRocketIsActive = false;
        for (int i = 0; i < activeRockets; i++) {
            if (rockets[i].active) {
                rockets[i].animation.draw(g);
                // ...launch sound is played here
                if (rockets[i].started) {
                    game.playSound((short) 8);
                    rockets[i].started = false;
                }
                if (rockets[i].active) {
                    // A rocket stops itself at frame 7 or later.
                    if (rockets[i].animation.frame >= 7) {
                        rockets[i].stop();
                    }
                }
                aRocketIsActive = true;
            } else {
                // ...the next rocket starts when the previous one reaches frame 5
                if (i != 0) {
                    // Chain example: rocket 1 launches in the frame where rocket 0's animation
                    // shows frame 5, rocket 2 in the frame where rocket 1 does, and so on.
                    if (rockets[i - 1].animation != null && rockets[i - 1].animation.frame == 5) {
                        rockets[i].launch();
                    }
                }
            }
        }
        if (!aRocketIsActive) {
            activeRockets = 0;
        }
    }

    /**
     * Paints the wire tiles whose look changed since the last frame.
     */
    private void paintChanged(Graphics g) {
        // After the swap, prevGrid holds last frame's codes and grid the current ones. Only
        // entries that differ are painted, entry [i][j] being tile [i][j + 1].
        swapGrids();
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                if (prevGrid[i][j] != grid[i][j]) {
                    ((WireTile) tiles[i][j + 1]).paint(g);
                }
            }
        }
    }

    /**
     * The move count goes at the top left. The coin count is redrawn over the right part image,
     * clipped to x 112 on and the top 30 px, so the old digits are covered first.
     */
    public void paintHud(Graphics g) {
        g.setFont(game.boldFont);
        g.setColor(0, 0, 0);
        g.drawString(movesText, 8, 12, Graphics.TOP | Graphics.HCENTER);
        g.setClip(112, 0, 20, 30);
        if (rightPartImage != null) {
            g.drawImage(rightPartImage, 112, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 128, 160);
        g.drawString(coinsText, 120, 12, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Does three jobs: it turns timer 0 into time up, it runs the one-second countdown and bar
     * redraw in run, and it steps the time-up lever bars every 200 ms until game over.
     */
    public void paintTimer(Graphics g) {
        final int OFFSET = 36;

        // ...time is up: start the game over animation
        if (timer == 0) {
            state = stateTimeUp;
            // Setting -1 keeps the time-up block above from running again, and lastTime restarts
            // the step clock for the bar hiding below.
            timer = -1;
            lastTime = currentTime;
        }
        if (state == stateRun) {

            // When free memory is below 10000 bytes, the controller collects garbage with a short
            // pause.
            if (Runtime.getRuntime().freeMemory() < 10000) {
                Controller.gcAndShortPause();
            }

            currentTime = System.currentTimeMillis();

            // More than 1000 ms since the last tick counts as one tick, so a longer stall still
            // costs only one second.
            if (currentTime - lastTime > 1000) {
                lastTime = currentTime;
                currentTime = System.currentTimeMillis();

                // While the bonus blinks, each one-second tick uses up a blink tick instead of a
                // second of time. Even counts cover the bar with the right part image and odd
                // counts draw it again. With blinkLength 10, that freezes the timer for about 10 s.
                if (blinkTicks != 0) {
                    // ...while blinking the timer is stopped
                    blinkTicks--;
                    if (blinkTicks % 2 == 0) {
                        if (rightPartImage != null) {
                            g.drawImage(rightPartImage, 112, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (blinkTicks % 2 == 1) {
                        g.setClip(18, OFFSET + 104 * (maxTimer - timer) / maxTimer, 110, 120);
                        g.drawImage(fullRetImage, 116 - 1, 36, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 128, 160);
                    }
                } else {
                    timer--;
                    // The bar is redrawn by covering it with the right part and then drawing
                    // fullRet under a clip one step lower.
                    if (rightPartImage != null) {
                        g.drawImage(rightPartImage, 112, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(18, OFFSET + 104 * (maxTimer - timer) / maxTimer, 110, 120);
                    g.drawImage(fullRetImage, 116 - 1, 36, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 128, 160);
                }
            }
        }

        // ...hides the lever bars one by one before game over
        if (state == stateTimeUp) {
            final short column = 0;
            final short leverRow = 5;
            // Column 0 is hidden last because the loop below runs from column 4 down; once its bar
            // is gone, the game is over.
            if (!((Lever) tileAt(column, leverRow)).bar.visible) {
                drawn = false;
                state = stateGameOver;
            } else {
                currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 200) {
                    lastTime = currentTime;
                    // Hides one bar per 200 ms step, the highest column still showing, then
                    // returns. Five bars take about one second.
                    for (short i = 4; i >= 0; i--) {
                        if (((Lever) tileAt(i, leverRow)).bar.visible) {

                            ((Lever) tileAt(i, leverRow)).bar.visible = false;
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws the particle pool each frame in clear, and checks the curtains only once drawActive
     * returns false.
     */
    public void paintParticles(Graphics g) {
        if (!particles.drawActive(g)) {
            // The round animation starts only after the particles are done and no curtain is still
            // falling. A negative move count is shown as 0.
            boolean falling = false; // check for a curtain still falling
            for (int i = 0; i < 5; i++) {
                if (((Curtain) tiles[i][0]).phase == 1) {
                    falling = true;
                }
            }
            if (!falling) {
                if (movesLeft >= 0) {
                    movesText = "" + movesLeft;
                } else {
                    movesText = "0";
                }
                coinsText = "" + coins;

                // Puts the curtain bodies back at y = (row + 1) * 18, which is 18 for row 0.
                for (int i = 0; i < 5; i++) {

                    ((Curtain) tiles[i][0]).body.posY = (((Curtain) tiles[i][0]).row + 1) * 18;
                }
                // Switching to stateSlide before paintRound lets paint keep drawing the lanes that
                // paintRound sets to state 1 until all of them are done.
                state = stateSlide;
                for (int j = 0; j < lanes.length; j++) {
                    lanes[j].paint(g);
                    g.drawImage(linePartImage, 16, 53 + j * 18, Graphics.TOP | Graphics.LEFT);
                }

                paintRound(g);
            }
        }
    }

    /**
     * Acts only in run. It resets the curtains to state 2 and every wire tile to state 0 with
     * cleared flags and neighbour links, so the later passes rebuild connections from scratch. If
     * the move count ends the level, nextLevel takes over. Otherwise the levers are pulled,
     * curtains triggered and stuck curtains cost moves, then a repaint is requested and any
     * flagged round is scored.
     */
    private void settle() {
        if (state == stateRun) {
            for (int i = 0; i < 5; i++) {
                ((Curtain) tiles[i][0]).setState((short) 2);

                for (int j = 1; j < 5; j++) {
                    tiles[i][j].setState((short) 0);
                    tiles[i][j].setFlags((short) -1);
                    tiles[i][j].neighbors[0] = null;
                    tiles[i][j].neighbors[1] = null;
                    tiles[i][j].neighbors[2] = null;
                    tiles[i][j].neighbors[3] = null;
                }
            }
            lineCount = 0;
            if (!nextLevel()) {
                pullLevers();
                triggerCurtains();
                penalizeStuck();
                repaint();
                checkClear();
            }
        }
    }

    /**
     * Sets every lever to state 1, then moves each wire tile in state 4 to column 0 of its row.
     * The tiles to its left shift one column right and the removed tile is reset at column 0.
     * Example: removing column 3 of row 2 moves columns 0, 1 and 2 to 1, 2 and 3. With two or more
     * lines it then places a bonus piece and may add a red control or a blink piece.
     */
    private void dropRemoved() {

        scoringEnabled = true;

        for (short i = 0; i < 5; i++) {
            tileAt(i, (short) 5).setState((short) 1);
        }

        for (short row = 1; row < 5; row++) {
            for (short col = 0; col < 5; col++) {
                WireTile subject = (WireTile) tileAt(col, row);

                if (subject.state == 4) {
                    // ...shift the tiles left of the removed one down by one place
                    for (short i = col; i > 0; i--) {
                        tiles[i][row] = tiles[i - 1][row];
                        tiles[i][row].setCol(i);
                        tiles[i][row].setRow(row);
                    }

                    // ...the removed tile comes back fresh at the top
                    subject.setCol((short) 0);
                    subject.setRow(row);
                    subject.phase = 0;
                    subject.reset();
                    tiles[0][row] = subject;
                    // Only the removed tile's old cell is marked. The shifted cells repaint
                    // whenever their computed code differs from before.
                    grid[col][row - 1] = -1;
                }
            }
        }

        // scoreRound set lineCount earlier in the round. A level end zeroes it first, so no bonus
        // is placed on that path.
        if (lineCount > 1) {
            placeTile(levelBonus[lineCount - 2]);

            // Each roll keeps the remainder of game.randomInt(5556): bombOdds 25 for a red control
            // (phase 100) and blinkOdds 20 for a blink piece (phase 101). Both can happen in one
            // round.
            int bombRoll = game.randomInt(5556) % bombOdds;
            int blinkRoll = game.randomInt(5556) % blinkOdds;
            if (bombRoll == 0) {
                placeTile((short) 100);
            }
            if (blinkRoll == 0) {
                placeTile((short) 101);
            }
        }
    }

    /**
     * Takes one move per curtain in state 1, the same condition scoreRound counts as a line. With
     * 2 such curtains, 10 moves drop to 8.
     */
    private void penalizeStuck() {
        for (short i = 0; i < 5; i++) {
            if (((Curtain) tileAt(i, (short) 0)).getState() == 1) {
                movesLeft--;
            }
        }
    }

    // ...null outside the board
    public Piece tileAt(short x, short y) {
        // Bounds are columns 0 to 4 and rows 0 to 5. keyPressed passes column ± 1 and relies on
        // null at -1 and 5, while rows ± 1 from wire rows 1 to 4 stay inside 0 to 5.
        if (x >= 5 || x < 0 || y >= 6 || y < 0) {
            return null;
        }
        return tiles[x][y];
    }

    public void pullLevers() {
        for (short i = 0; i < 5; i++) {
            ((Lever) tileAt(i, (short) 5)).pullUp();
        }
    }

    public void triggerCurtains() {
        for (short i = 0; i < 5; i++) {
            ((Curtain) tileAt(i, (short) 0)).tryTrigger();
        }
    }

    /**
     * Acts once per flag. For each lever in state 2, it connects the wire tile above it in row 4
     * by connectFrom(2), then scores the round and starts the clear.
     */
    public void checkClear() {
        if (needsClearCheck) {

            for (short i = 0; i < 5; i++) {
                if (tileAt(i, (short) 5).getState() == 2) {
                    ((WireTile) tileAt(i, (short) 4)).connectFrom((short) 2);
                }
            }

            needsClearCheck = false;
            scoreRound();
            dirty = true;
            enterClear();
        }
    }

    /**
     * Runs after checkClear has read the lever states, then releases every lever in state 2.
     */
    public void enterClear() {
        state = stateClear;
        for (short i = 0; i < 5; i++) {
            if (((Lever) tiles[i][5]).state == 2) {
                ((Lever) tiles[i][5]).release();
            }
        }
    }

    /**
     * Soft keys work in every state, and board keys only in run. By the cases below, -1, -2, -3
     * and -4 move up, down, left and right, and -5 turns the tile. -6 and -7 are the left and
     * right soft keys, and the number keys repeat the same actions.
     */
    public void keyPressed(int keyCode) {
        // ...left soft key or '*'
        if (keyCode == -6 || keyCode == Canvas.KEY_STAR) {
            // Outside game over, this saves the state once (a second press while paused keeps the
            // first), sets the paused flag and returns to the menu. In game over it opens name
            // entry instead.
            if (state != stateGameOver) {
                if (state != statePause) {
                    savedState = state;
                    state = statePause;
                    paused = true;
                }
                game.selectedItem = 0;
                game.returnToMenu();
            }
            if (state == stateGameOver) {
                game.showNameEntry((short) 1);
            }
        }
        // ...right soft key or '#'
        if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {
            // Leaves the level end screen: the state goes to run and a full redraw follows, and
            // that redraw settles the new board.
            if (state == stateLevelEnd) {
                settle();
                state = stateRun;
                game.topBanner = null;
                Controller.gcAndPause();
                redraw = true;
                return;
            }
            // Otherwise the key toggles pause in any state except game over.
            if (state != stateGameOver) {
                if (state == statePause) {
                    setPaused(false);
                } else {
                    setPaused(true);
                }
            }
        }
        if (state == stateRun) {
            switch (keyCode) {
                // Turns the tile under the cursor. It settles at once if the tile is not in state
                // 0; otherwise it settles for each linked side whose neighbour is not in state 0.
                // Several settles can follow, but a later one does nothing once an earlier one has
                // left run. Up and down neighbours always exist, so only left and right are
                // null-checked.
                case -5:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM5: {
                    game.playSound((short) 7);
                    dirty = true;
                    WireTile tile = (WireTile) tiles[cursorCol][cursorRow + 1];
                    tile.rotateRight();
                    if (tile.getState() != 0) {
                        settle();
                        break;
                    }
                    if (tile.linkUp && tileAt(tile.getCol(), (short) (tile.getRow() - 1)).getState() != 0) {
                        settle();
                    }
                    if (tile.linkRight && tileAt((short) (tile.getCol() + 1), tile.getRow()) != null
                            && tileAt((short) (tile.getCol() + 1), tile.getRow()).getState() != 0) {
                        settle();
                    }
                    if (tile.linkLeft && tileAt((short) (tile.getCol() - 1), tile.getRow()) != null
                            && tileAt((short) (tile.getCol() - 1), tile.getRow()).getState() != 0) {
                        settle();
                    }
                    if (tile.linkDown && tileAt(tile.getCol(), (short) (tile.getRow() + 1)).getState() != 0) {
                        settle();
                    }
                    break;
                }
                // Each cursor move marks the old cell -1, so the tile there repaints on the next
                // frame.
                case -4:
                case Canvas.KEY_NUM6:
                    if (cursorCol < 4) {
                        grid[cursorCol][cursorRow] = -1;
                        cursorCol++;
                    }
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    if (cursorCol > 0) {
                        grid[cursorCol][cursorRow] = -1;
                        cursorCol--;
                    }
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    if (cursorRow < 3) {
                        grid[cursorCol][cursorRow] = -1;
                        cursorRow++;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    if (cursorRow > 0) {
                        grid[cursorCol][cursorRow] = -1;
                        cursorRow--;
                    }
                    break;
                // Turns left. Unlike the right turn, it settles directly only for tile states 1
                // and 2, and otherwise uses the same linked-neighbour checks.
                case Canvas.KEY_NUM1: {
                    game.playSound((short) 7);
                    dirty = true;
                    WireTile tile = (WireTile) tiles[cursorCol][cursorRow + 1];
                    tile.rotateLeft();
                    if (tile.getState() != 1 && tile.getState() != 2) {
                        if (tile.linkUp && tileAt(tile.getCol(), (short) (tile.getRow() - 1)).getState() != 0) {
                            settle();
                        }
                        if (tile.linkRight && tileAt((short) (tile.getCol() + 1), tile.getRow()) != null
                                && tileAt((short) (tile.getCol() + 1), tile.getRow()).getState() != 0) {
                            settle();
                        }
                        if (tile.linkLeft && tileAt((short) (tile.getCol() - 1), tile.getRow()) != null
                                && tileAt((short) (tile.getCol() - 1), tile.getRow()).getState() != 0) {
                            settle();
                        }
                        if (tile.linkDown && tileAt(tile.getCol(), (short) (tile.getRow() + 1)).getState() != 0) {
                            settle();
                        }
                        break;
                    }
                    settle();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Puts a piece phase on a random empty wire tile (phase 0). When the chosen tile is taken it
     * recurses and tries another random cell. A red control (100) is refused while one is already
     * on the board.
     */
    public void placeTile(short phase) {

        // ...there cannot be more than one red control at the same time
        if (phase == 100) {
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 4; j++) {
                    if (((WireTile) tiles[i][j + 1]).phase == 100) {
                        return;
                    }
                }
            }
        }

        // ry is a wire-row index, so the tile is at board row ry + 1 and its grid entry at
        // [rx][ry]. That entry is marked -1 and dirty is set even when the tile is taken and the
        // retry moves on.
        int rx = game.randomInt(5);
        int ry = game.randomInt(4);
        WireTile wtile = (WireTile) tileAt((short) rx, (short) (ry + 1));

        grid[rx][ry] = -1;
        dirty = true;
        // ...only an empty tile takes the piece, else try another place
        if (wtile != null) {
            if (wtile.phase == 0) {
                game.playSound((short) 1);
                wtile.phase = phase;
                wtile.currentImage();
            } else {
                placeTile(phase);
            }
        }
    }

    public void addCoins(short amount) {
        coins += amount;
    }

    public void addPendingScore(int points) {
        pendingScore += points;
    }

    /**
     * Adds 2000 unless scoring was paused, counts lines as curtains in state 1, then scales
     * pendingScore: easy × lines, medium × lines × 3 / 2, hard × lines × 2. Example: 40 pending
     * points with 3 lines on medium give 40 * 3 * 3 / 2 = 180. The moves-below-zero points are
     * added after scaling, so they are not multiplied, and all five lines add another 1000.
     */
    public void scoreRound() {
        if (scoringEnabled) {
            score += 2000;
        }

        for (short i = 0; i < 5; i++) {
            if (tileAt(i, (short) 0).state == 1) {
                lineCount++;
            }
        }

        // With no lines, the scaled pending score is 0 on every difficulty.
        switch (difficulty) {
            case 0:
                pendingScore *= lineCount;
                break;
            case 1:
                pendingScore = (pendingScore * lineCount * 3) / 2;
                break;
            case 2:
                pendingScore *= lineCount;
                pendingScore *= 2;
                break;
        }
        if (movesLeft < 0) {
            addPendingScore(500 * Math.abs(movesLeft));
        }
        score += pendingScore;

        if (lineCount == 5) {
            score += 1000;
        }
        pendingScore = 0;
    }

    /**
     * Restarts the blink at 10 ticks even if one is already running.
     */
    public void startBlink() {
        blinkTicks = blinkLength;
    }

    // ...starts the explosion on a tile marked by the flood clear
    private void checkExplosions() {
        // Only one Animation exists, so when several tiles are marked each restarts it, and the
        // last one found (columns first, then rows) sets the position. Example: column 2, row 3
        // centres it at (3 * 18 + 9, 5 * 18 + 9) = (63, 99).
        for (short i = 0; i < 5; i++) {
            for (short j = 1; j < 5; j++) {
                WireTile subject = (WireTile) tileAt(i, j);
                if (subject.phase == -100) {
                    subject.phase = 0;
                    if (explosion == null) {
                        // Created on first use and kept afterwards.
                        explosion = new Animation(new Sprite("/icons/explos.png", 7, 0));
                    }
                    explosion.posX = (i + 1) * 18 + 9;
                    explosion.posY = (j + 2) * 18 + 9;
                    explosion.anchor = Graphics.HCENTER | Graphics.VCENTER;
                    explosion.playFromFrame(0);
                    explosion.visible = true;
                    explosionActive = true;
                }
            }
        }
    }

    /**
     * Called each frame of clear while the explosion is visible. explosionActive doubles as a flag
     * that plays the sound once.
     */
    public void paintExplosion(Graphics g) {
        explosion.advanceFrame();
        explosion.draw(g);
        if (explosionActive) {
            game.playSound((short) 3);
            explosionActive = false;
        }
    }

    // ...removes the tiles around a red control
    public void floodClear(short x, short y) {
        WireTile tile = (WireTile) tileAt(x, y);
        // Marking the centre before the loop stops the recursion below from coming back into
        // this control. Two neighbouring red controls clear each other's ground once each, and the
        // chain ends because every control it visits is re-marked to -100.
        tile.phase = -100; // marked for the explosion
        // Scans the 3 by 3 block around the control, clipped to columns 0 to 4 and wire rows 1 to
        // 4, and clears the centre too. A control at column 0, row 1 keeps only 4 cells, which
        // adds 20 pending points. Tiles in state 3 are left alone.
        for (int i = x - 1; i <= x + 1; i++) {
            for (int j = y - 1; j <= y + 1; j++) {
                if (j > 0 && j < 5 && i >= 0 && i < 5) {
                    tile = (WireTile) tileAt((short) i, (short) j);
                    if (tile != null && tile.state != 3) {
                        tile.state = 4;
                        tile.drawer.visible = false;

                        addPendingScore(5);
                        // Coin pieces of phase 2 to 14 pay their phase as coins; phases 0 and 1
                        // and the special values pay none.
                        if (tile.phase > 1 && tile.phase < 15) {
                            addCoins(tile.phase);
                        }
                        // ...another red control clears its own surroundings too
                        if (tile.phase == 100) {
                            floodClear((short) i, (short) j);
                        }

                        // A blink piece becomes blank and starts the blink.
                        if (tile.phase == 101) {
                            tile.phase = 0;
                            startBlink();
                        }
                    }
                }
            }
        }
        // Explosions start once the chain reaches this point. Nested calls run checkExplosions as
        // well, which clears each -100 mark it handles.
        checkExplosions();
    }

    /**
     * Turns off the 2000 base points for the next scoreRound, until dropRemoved turns them on
     * again.
     */
    public void pauseScoring() {
        scoringEnabled = false;
    }

    /**
     * Each image loads only if it is still null. All loads share one try, so a failed load leaves
     * that image and every later one null, which the null checks in paint allow for. ropeFrames is
     * sized 11 by 4 before buildRopeFrames fills it.
     */
    private void loadImages() {
        try {
            if (downPartImage == null) {
                downPartImage = Image.createImage("/icons/downPart.png");
            }
            if (pressImage == null) {
                pressImage = Image.createImage("/icons/press.png");
            }
            if (lightSprite == null) {
                lightSprite = new Sprite("/icons/light.png", 5, 0);
            }
            if (rocketSprite == null) {
                rocketSprite = new Sprite("/icons/rocket.png", 5, 0);
            }

            if (bonusSprite == null) {
                bonusSprite = new Sprite("/icons/bonus.png", 7, 0);
            }

            if (rightPartImage == null) {
                rightPartImage = Image.createImage("/icons/rightPart.png");
            }

            if (linePartImage == null) {
                linePartImage = Image.createImage("/icons/linePart.png");
            }
            if (planetImage == null) {
                planetImage = Image.createImage("/icons/planet.png");
            }
            if (coinImage == null) {
                coinImage = Image.createImage("/icons/coinC.png");
            }

            if (rocketImage == null) {
                rocketImage = Image.createImage("/icons/rocketC.png");
            }
            if (cursorImage == null) {
                cursorImage = Image.createImage("/icons/currsor.png");
            }

            if (dropImage == null) {
                dropImage = Image.createImage("/icons/drop.png");
            }
            if (fullRetImage == null) {
                fullRetImage = Image.createImage("/icons/fullRet.png");
            }
            if (fullRetDownImage == null) {
                fullRetDownImage = Image.createImage("/icons/fullRetDown.png");
            }

            if (ropeFrames == null) {
                ropeFrames = new Image[11][4];
                buildRopeFrames();
            }

        } catch (IOException ioe) {
        }
    }

    /**
     * Ends the level when movesLeft is 0 or less: it shows the level end screen, resets the timer
     * for the difficulty, raises the level, turns coins into curtain speed and points, and clears
     * the whole board. It returns true so settle stops there; false leaves play going on.
     */
    public boolean nextLevel() {

        if (movesLeft <= 0) {
            drawn = false;
            state = stateLevelEnd;
            lineCount = 0;
            blinkTicks = 0;
            activeRockets = 0;

            switch (difficulty) {
                case 0:
                    timer = timeEasy;
                    break;
                case 1:
                    timer = timeMedium;
                    break;
                case 2:
                    timer = timeHard;
                    break;
            }
            level++;
            movesLeft = (short) (9 + level);

            // ...every 3 coins speed up a curtain and give points
            while (coins >= 3) {
                Curtain[] lines = new Curtain[5];

                for (int i = 0; i < lines.length; i++) {
                    lines[i] = (Curtain) tileAt((short) i, (short) 0);
                }

                // Each 3 coins raise one curtain by 1: the first of curtains 3, 1, 4 and 0 that is
                // slower than curtain 2, otherwise curtain 2 itself. Starting from all at speed 1,
                // the order is 2, 3, 1, 4, 0. Nothing rises once curtain 0 reaches 5, but the
                // coins still pay. Example: 7 coins make two passes, leave 1 coin and add 3000.
                if (lines[0].speed < 5) {
                    if (lines[2].speed > lines[3].speed) {
                        lines[3].speed++;
                    } else {
                        if (lines[2].speed > lines[1].speed) {
                            lines[1].speed++;
                        } else {
                            if (lines[2].speed > lines[4].speed) {
                                lines[4].speed++;
                            } else {
                                if (lines[2].speed > lines[0].speed) {
                                    lines[0].speed++;
                                } else {
                                    lines[2].speed++;
                                }
                            }
                        }
                    }

                }

                coins -= 3;
                score += 1500;

            }

            // ...clear the whole board
            for (int j = 1; j < 5; j++) {
                for (int i = 0; i < 5; i++) {
                    // Marks every wire tile as removed and lit, so dropRemoved below resets all of
                    // them; lineCount is 0 here, so no bonus piece is placed.
                    tiles[i][j].state = 4;
                    ((WireTile) tiles[i][j]).lit = true;
                }
            }

            dropRemoved();

            movesText = "" + movesLeft;
            coinsText = "" + coins;
            return true;

        }

        return false;
    }

    /**
     * Pausing saves the state and makes the pause screen draw. Resuming restores the saved state,
     * except that a saved level end resumes as run, and forces a full redraw. The parameter
     * shadows the field, and only the resume path writes this.paused.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            savedState = state;
            state = statePause;
            drawn = false;
        } else {
            if (savedState != stateLevelEnd) {
                state = savedState;
            } else {
                state = stateRun;
            }
            Controller.gcAndPause();
            this.paused = false;
            game.frameTask.setTarget(this);
            redraw = true;
        }
    }

    // ...cuts the rope strip into 18x18 frames
    public void buildRopeFrames() {
        // The strip holds 44 frames, 18 px wide, side by side. ropeFrames[i][j] gets frame i + j *
        // 11, so [3][1] is frame 14, copied at x offset -252 into a new 18 by 18 image.
        try {
            final Image raw = Image.createImage("/icons/rope.png");

            for (int j = 0; j < 4; j++) {
                for (int i = 0; i < 11; i++) {
                    Image ropeFrame = Image.createImage(18, 18);
                    final Graphics g = ropeFrame.getGraphics();
                    g.drawImage(raw, -(i + j * 11) * 18, 0, Graphics.TOP | Graphics.LEFT);

                    ropeFrames[i][j] = ropeFrame;
                }
            }

        } catch (IOException e) {
        }
    }
}
