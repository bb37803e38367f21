/*
 * Runs the game's front end on a canvas: two timed splash images, then a scrolling-cursor main
 * menu that starts, resumes or leaves a game and opens the settings, help, scores and about
 * screens. A Timer fires the frame task every 125 ms with this canvas as its target, and each
 * paint call advances whatever splashPhase says is current. keyPressed and paint share the flags
 * needsFullRedraw, needsRedraw and hotkeysHintShown, along with menuStart and selectedItem, to
 * decide what to redraw. Other screens come back here through returnToMenu or showNameEntry.
 * playSound, randomInt and the backlight call are shared helpers.
 */
package unnamed;

import com.samsung.util.AudioClip;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Controller extends Canvas {
   
    /**
     * Used only by randomInt.
     */
    private Random random;
    /**
     * Filled by loadWordImages; indexes 1, 2 and 3 are drawn as the labels on the bottom bar.
     */
    public Image wordImages[]; 

   
    public Font italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    public Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    
    
    private GameScreen playScreen; 
    private MIDlet midlet;
    private Display display;
    public SettingsCanvas settingsScreen;
    private HelpCanvas helpScreen;
    private HighScoreCanvas scoresScreen;
    private HiscoreEntryForm nameEntryForm;
    /**
     * splashStartTime is reset at each splash phase change, so each phase is timed from its own
     * start.
     */
    private long splashStartTime, currentTime;
    public long lastBacklightTime;
    public boolean soundEnabled = true;
    /**
     * One slot per sound id 0 to 9, filled by playSound the first time each id is requested and
     * kept for reuse.
     */
    public AudioClip soundClips[]; 
    /**
     * Id of the clip last played, so playSound can stop it before starting another.
     */
    public short currentSound = 0;
    /**
     * An item's index is the value of selectedItem and the case number in keyPressed, so the order
     * here must match that switch.
     */
    private String menuItems[] = {
        "RESUME",
        "NEW GAME",
        "SETTINGS",
        "HELP",
        "SCORES",
        "ABOUT",
        "QUIT"
    };
    /**
     * 1 hides RESUME (index 0) while no game has been started; starting a game sets it to 0. It
     * shifts both row positions and wrap-around limits.
     */
    public short menuStart = 1;
    private short lineHeight = 0;
    public short selectedItem = 0;
    public Animation leftCursor,rightCursor;
    public Sprite fuseImage;
    public RepaintTask frameTask;
    /**
     * needsRedraw repaints only the menu text; hotkeysHintShown puts the hotkey image on the next
     * full redraw until a key is pressed.
     */
    public boolean needsRedraw, hotkeysHintShown;
    // 1 and 2 are the splash screens, 0 is the menu
    private byte splashPhase;
    public Timer timer;
    public Image topBanner, bottomBanner;
    /**
     * Saved strips of the menu background behind each cursor column, used to erase the cursors
     * before they are drawn again.
     */
    public Image leftCursorBuffer,rightCursorBuffer;
    public AudioClip music;
    /**
     * Set when the whole menu, banners included, must be drawn again on the next paint, e.g. after
     * coming back from another screen.
     */
    public boolean needsFullRedraw;
    
    /**
     * The fuse sprite and word images are built before the cursors and the first frame, because
     * both depend on them. The timer is started last, so no frame runs before the state it draws
     * exists.
     */
    public Controller(MIDlet midlet) {
        
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        timer = new Timer();
        frameTask = new RepaintTask();
        
        settingsScreen = new SettingsCanvas(display,this);
        helpScreen = new HelpCanvas(this);
        scoresScreen = new HighScoreCanvas(this);
        nameEntryForm = new HiscoreEntryForm(display,this,scoresScreen);
        fuseImage = new Sprite("/icons/fuse.png",5,0);
        
        menuStart = 1;
        loadWordImages();
       
        leftCursor = new Animation(fuseImage);
        leftCursor.posX = 32;
        leftCursor.posY = 0;
        leftCursor.anchor = Graphics.HCENTER | Graphics.TOP;
        leftCursor.visible = true;
        // The two cursors start on different frames (3 and 1), so their animations run out of
        // step.
        leftCursor.playFromFrame(3);
        leftCursor.looping = true;
        
        rightCursor = new Animation(fuseImage);
        rightCursor.posX = 96;
        rightCursor.posY = 0;
        rightCursor.anchor = Graphics.HCENTER | Graphics.TOP;
        rightCursor.visible = true;
        rightCursor.playFromFrame(1);
        rightCursor.looping = true;
        
        // Row spacing for the menu text and cursor positions.
        lineHeight = (short)italicFont.getHeight();
        lastBacklightTime = System.currentTimeMillis();
        selectedItem = 1;
        soundClips = new AudioClip[10];
        
        try {
            music = new AudioClip(1, "/media/music.mmf");
        }catch(IOException ie) {}
        
        music.play(1, 5);
        display.setCurrent(this);
        random = new Random();
        // Phase 1 starts with the clock reading taken here; paint moves on after 2000 ms.
        splashPhase = 1;
        splashStartTime = System.currentTimeMillis();
        currentTime = splashStartTime;
        frameTask.setTarget(this);
        // No delay, then every 125 ms, which is eight frames a second.
        timer.scheduleAtFixedRate(frameTask, 0, 125);
    }

    
    public void paint(Graphics g) {
        
       
        // Every time more than 10 seconds have passed since the last call, the light is switched
        // on again, so it stays lit while the menu is shown.
        if ( (System.currentTimeMillis() - lastBacklightTime) > 10000) { 
            keepBacklightOn();
            lastBacklightTime = System.currentTimeMillis();
        }
        
        currentTime = System.currentTimeMillis();
        
        // After 2 s in phase 1, phase 2 starts and gets its own 2 s. When phase 2 ends, the frame
        // draws nothing and returns, so the full menu (with the hotkey hint) appears on the next
        // tick.
        if ((currentTime - splashStartTime) > 2000 && splashPhase == 1) { 
            splashPhase = 2;
            splashStartTime = System.currentTimeMillis();
        }else 
            if ((currentTime - splashStartTime) > 2000 && splashPhase == 2) {
                splashPhase = 0;
                needsFullRedraw = true;
                hotkeysHintShown = true;
                return;
            }
        
        
        try {
            if (splashPhase == 1)
                g.drawImage(Image.createImage("/icons/MasterOfFireworks.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
            else 
                if (splashPhase == 2)
                    g.drawImage(Image.createImage("/icons/samsung.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch(IOException ie) { ie.printStackTrace(); }
        
        if (splashPhase == 0) {
            // Clears the 128x160 screen and draws everything that stays still. Its flag is cleared
            // at the end, so this runs only once per return to the menu.
            if (needsFullRedraw) {
                g.setColor(0x0);
                g.fillRect(0, 0, 128, 160);
                try {
                    if (topBanner == null)
                        topBanner = Image.createImage("/icons/menufone.png");
                    if (bottomBanner == null)
                        bottomBanner = Image.createImage("/icons/menuDown.png");
                    
                    // Built once, and only after topBanner is loaded, because buildCursorImages
                    // copies from it.
                    if (leftCursorBuffer == null && rightCursorBuffer == null)
                        buildCursorImages();    
                    
                    g.drawImage(topBanner, 0, 0, Graphics.TOP | Graphics.LEFT); 
                    g.drawImage(bottomBanner, 0, 143, Graphics.TOP | Graphics.LEFT); 
                    if (hotkeysHintShown)
                      g.drawImage(Image.createImage("/icons/hotkeys_small.png"),26,123, Graphics.TOP | Graphics.LEFT); 
                } catch(IOException ie) { ie.printStackTrace(); }
                // The right-hand label switches from wordImages[2] to wordImages[3] once a game
                // exists and RESUME is listed.
                if (menuStart == 0) {
                    g.setColor(0x0);
                    g.drawImage(wordImages[1], 0, 151, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(wordImages[3], 92, 151, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0x0);
                    g.drawImage(wordImages[1], 0, 151, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(wordImages[2], 92, 151, Graphics.TOP | Graphics.LEFT);
                }
                
                g.setColor(0xFFED8B); 
                g.setFont(boldFont); 
                g.drawString("OPTIONS", 64, 20, Graphics.TOP | Graphics.HCENTER);
                // A full redraw wiped the text, so the list must be drawn this frame as well.
                needsRedraw  = true;
                needsFullRedraw = false;
            }
            
            // A row's y is its offset from the first listed item times lineHeight, plus 40 when
            // RESUME is shown and 50 when it is not. If lineHeight were 12, with menuStart 1 and
            // selectedItem 3 that gives (3-1)*12+50 = 74, and the cursors go at 71.
            int rowY = (selectedItem - menuStart) * lineHeight + (menuStart == 0 ? 40 : 50);
            leftCursor.posY = rowY - 3;
            rightCursor.posY = rowY - 3;
           

            // restore the background under the cursors before drawing them again
            g.drawImage(leftCursorBuffer,leftCursor.posX - 7, 32,Graphics.TOP | Graphics.LEFT);
            // Each 13x90 strip is put back at y 32 whatever the cursor row is, so it erases the
            // cursor from any row before the new frame is drawn.
            g.drawImage(rightCursorBuffer,rightCursor.posX - 7, 32,Graphics.TOP | Graphics.LEFT);
            leftCursor.advanceFrame();
            leftCursor.draw(g);
            rightCursor.advanceFrame();
            rightCursor.draw(g);

            
            // The text is drawn only after a full redraw or a selection change, not on every timer
            // tick.
            if (needsRedraw) {
                g.setFont(italicFont); 
                g.setColor(0xFFED8B);
                
                // Draws menuItems[menuStart] onward: six rows (RESUME skipped) when menuStart is 1
                // and all seven when it is 0. The selected row takes the second colour.
                for (int j = 0; j < menuItems.length - menuStart; j++) {
                    g.setFont(italicFont);
                    if (selectedItem == (j + menuStart))
                        g.setColor(0x6DCFF6);
                    else
                        g.setColor(0xFFED8B); 
                    g.drawString(menuItems[j + menuStart],64, (menuStart == 0 ? 40 : 50) + j*lineHeight, Graphics.TOP | Graphics.HCENTER);
                }
            needsRedraw = false;
          }
        }
    }
    
    
    /**
     * While a splash is up, a key skips ahead one phase. On the menu, the confirm keys open the
     * selected item, -7 or # starts or resumes play, and the up and down codes move the selection.
     */
    public void keyPressed(int keyCode) {

        // The first key after the hint was drawn triggers a full redraw without the hint, which
        // erases it.
        if (hotkeysHintShown && splashPhase == 0) {
            needsFullRedraw = true;
            hotkeysHintShown = false;
        }
        
        
        // From phase 2 the key only brings up the menu and is not acted on as a menu command.
        if (splashPhase == 1)  
            splashPhase = 2;
        else if (splashPhase == 2) { 
            splashPhase = 0;
            needsFullRedraw = true;
            hotkeysHintShown = true;
            return;
        } else if (splashPhase == 0) {
           
           // -6, -5, * and 5 all confirm the highlighted item.
           if (keyCode == -6 || keyCode == -5 ||  
                 keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_NUM5) { 
          
               switch (selectedItem) {
                   // RESUME. The banners are dropped while the game screen is shown; paint reloads
                   // them on the next full redraw.
                   case 0: 
                        bottomBanner = null;
                        topBanner = null;
                        playScreen.setPaused(false);
                        display.setCurrent(playScreen);
                        break;
                    // The game screen is created once and after that restarted in place with the
                    // current difficulty.
                    case 1: 
                        bottomBanner = null;
                        topBanner = null;
                        if (playScreen == null)
                            playScreen = new GameScreen(this,settingsScreen.difficulty);
                        else 
                            playScreen.startGame(settingsScreen.difficulty);
                        
                        display.setCurrent(playScreen);
                        // From now on RESUME is listed, so the menu can return to the running
                        // game.
                        menuStart = 0;    
                        break;
                    case 2: 
                        // The settings screen gets confirmChanges true only when a game is under
                        // way (menuStart 0), and is told to redraw its header.
                        if (menuStart == 1) {
                            settingsScreen.confirmChanges = false;
                        } else
                            settingsScreen.confirmChanges = true;
                        settingsScreen.headerDirty = true;
                        display.setCurrent(settingsScreen);
                        break;
                    case 3: 
                        display.setCurrent(helpScreen);
                        break;
                    case 4: 
                        display.setCurrent(scoresScreen);
                        break;
                    case 5: 
                        display.setCurrent(new AboutCanvas(this));
                        break;
                    case 6: 
                        midlet.notifyDestroyed();
                        break;
               }
           }
           
           // A shortcut that skips the menu: with no game yet it starts one (as NEW GAME does),
           // otherwise it unpauses the current one.
           if (keyCode == -7  ||  keyCode == Canvas.KEY_POUND) {
               if (menuStart == 1) {  
                   
                   if (playScreen == null)
                       playScreen = new GameScreen(this,settingsScreen.difficulty);
                   else 
                       playScreen.startGame(settingsScreen.difficulty); 
                   
                   menuStart = 0;     
                   display.setCurrent(playScreen);
               } else { 
                   playScreen.setPaused(false);
                   display.setCurrent(playScreen);
               }
          
               
           }
           
           // -1 and 2 move up, -2 and 8 move down. Each move repaints the text and plays sound 9.
           switch(keyCode) { 
               case -1:
               case Canvas.KEY_NUM2:
                   needsRedraw = true;
                   playSound((short)9);
                   // Moving up from the first listed item wraps to QUIT (index 6). The first
                   // listed item is 0, or 1 when RESUME is hidden; e.g. with menuStart 1 and
                   // selectedItem 1 the result is 6.
                   if (this.selectedItem == 0 || (selectedItem == 1 && menuStart == 1))
                       selectedItem = (short)(menuItems.length - 1);
                   else 
                       selectedItem--;
                   break;
                case -2:
                case Canvas.KEY_NUM8:
                   needsRedraw = true;
                   playSound((short)9);
                   // Moving down from QUIT wraps back to the first listed item, menuStart.
                   if ((selectedItem + 1) == menuItems.length )
                       selectedItem = menuStart;
                   else
                   selectedItem++;
               default: break;
           }
        }
    }
    
    
    /**
     * Puts this canvas back on the display and, through the frame task, back in control of frames,
     * flagged for a full redraw. Then it collects garbage and pauses for a second before asking
     * for a repaint.
     */
    public void returnToMenu() {
        
        needsFullRedraw = true;
        frameTask.setTarget(this); 
        display.setCurrent(this);
        
        
        gcAndPause();
        repaint();
    }
    
    
    /**
     * start becomes both the first listed item and the selection, so passing 1 hides RESUME again.
     * The form is shown before it receives the score, and the score is read from playScreen, so a
     * game must already have been created.
     */
    public void showNameEntry(short start) {
       
        this.menuStart = start;
        this.selectedItem = start;
        display.setCurrent(nameEntryForm);
        nameEntryForm.showForScore(playScreen.score);
    }
    
    
    // cuts the word strip into five 36x9 labels
    public void loadWordImages() {
        // A failed load is ignored and leaves later slots null.
        try {
            wordImages = new Image[5];
            Image rawImg = Image.createImage("/icons/word.png"); 
            
            for (int j = 0; j < wordImages.length; j++) {
               Image temp = Image.createImage(36,9);
               // Shifting the strip left by j*36 puts its j-th 36-pixel column at the label's
               // origin; e.g. j = 2 draws the strip at x = -72.
               temp.getGraphics().drawImage(rawImg,-j*36,0, Graphics.TOP | Graphics.LEFT);
               wordImages[j] = temp;
            }
        }catch(IOException ie) {}
    }
    
    
    /**
     * Calls for collection, then sleeps 50 times 20 ms, about one second.
     */
    public static void gcAndPause() {
        System.gc();
        try {
            for (int j = 0; j<50; j++)
                  Thread.sleep(20); 
        }catch(InterruptedException ie) {}
    }

    
    /**
     * The same as gcAndPause at half the length: 25 times 20 ms, about 500 ms.
     */
    public static void gcAndShortPause() {
        System.gc();
        try {
            for (int j = 0; j<25; j++)
                  Thread.sleep(20); 
        }catch(InterruptedException ie) {}
    }

    
    // copies the menu background behind each cursor column
    public void buildCursorImages() {
        // The cursor columns are fixed, so each buffer holds the 13x90 area of topBanner starting
        // 7 px left of the cursor's centre and at y 32. For the left cursor at x 32 that is x 25
        // to 37 and y 32 to 121.
        this.leftCursorBuffer = Image.createImage(13,90);
        this.rightCursorBuffer = Image.createImage(13,90);
        leftCursorBuffer.getGraphics().drawImage(topBanner, -(leftCursor.posX - 7), -32, Graphics.TOP | Graphics.LEFT);
        rightCursorBuffer.getGraphics().drawImage(topBanner, -(rightCursor.posX - 7), -32, Graphics.TOP | Graphics.LEFT);
    }
    
    
    // stops the music, loads the clip on first use and plays it
    public void playSound(short id) {
        // The background music is stopped and released on the first sound, and nothing in this
        // class loads it again.
        if (this.music != null) {
            this.music.stop();
            this.music = null;
        }
        // With sound off, nothing plays, but the music is still stopped above.
        if (soundEnabled) {
        try {
        // Each clip is loaded only when its slot is empty. A failed load is swallowed and leaves
        // the slot null.
        switch(id) {
            case 0: 
                if (soundClips[0] == null)
                    soundClips[0] = new AudioClip(1,"/media/burnrope.mmf");   
                break;
            case 1: 
                if (soundClips[1] == null)
                    soundClips[1] = new AudioClip(1,"/media/coin.mmf");   
                break;
           
            case 3: 
                if (soundClips[3] == null)
                    soundClips[3] = new AudioClip(1,"/media/explosion.mmf");   
                break;
            case 4: 
                if (soundClips[4] == null)
                    soundClips[4] = new AudioClip(1,"/media/newlevel.mmf");   
                break;
            case 5:
                if (soundClips[5] == null)
                    soundClips[5] = new AudioClip(1,"/media/gameOver.mmf");   
                break;
            case 6: 
                if (soundClips[6] == null)
                    soundClips[6] = new AudioClip(1,"/media/rocket.mmf");   
                break;
            case 7: 
                if (soundClips[7] == null)
                    soundClips[7] = new AudioClip(1,"/media/rotate.mmf");   
                break;
            case 8: 
                if (soundClips[8] == null)
                    soundClips[8] = new AudioClip(1,"/media/salute.mmf");   
                break;
            case 9: 
                if (soundClips[9] == null)
                    soundClips[9] = new AudioClip(1,"/media/menumove.mmf");   
                break;
        }
        }catch(IOException ex) {} 
            // Only one clip plays at a time; the one started last is stopped first.
            if (soundClips[currentSound] != null)
                soundClips[currentSound].stop();
       
        this.currentSound = id;
        
        soundClips[id].play(1,5);
     }
       
    }
    
    
    public void keepBacklightOn() {
        // Does nothing on devices where LCDLight reports no support.
        if (com.samsung.util.LCDLight.isSupported())
        com.samsung.util.LCDLight.on(20);
    }
   
    
    /**
     * Returns a value from 0 to |maximum|-1, because Java's remainder takes the sign of the
     * dividend and the result is then made positive. A maximum of 0 throws ArithmeticException.
     */
    public int randomInt(int maximum) {
        // E.g. nextInt() = -17 with maximum 5 gives -2, and the method returns 2.
        int orig = random.nextInt() % maximum;
        return (orig < 0 ? (-orig) : orig);
    }
}
