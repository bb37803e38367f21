/*
 * Shows the scrolling help text on the main menu's background, using the banner images, word
 * labels and fonts that the Controller already holds. Up keys and down keys move the text one line
 * at a time. -7 or # hands control back to the menu and resets the scroll, so help always opens at
 * the top.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HelpCanvas extends Canvas {
    
    private Controller game;
    /**
     * Index in helpLines of the first visible line.
     */
    private short scrollOffset = 0;
    
    /**
     * Fixed-width lines of 12 characters, broken mid-word to fit the narrow screen; there are 36
     * of them.
     */
    private static final String helpLines[] = {
        "The  goal is",
        "to    create",
        "a   fuse  to",
        "link matches",
        "to rockets. ",
        "You must    ",
        "launch  a gi",
        "ven   number",
        "of   rockets",
        "in a certain",
        "period    of",
        "time.       ",
        "To link move",
        "cursor   and",
        "rotate fuses",
        "Pick      up",
        "coins to  up",
        "date rockets",
        "and get more",
        "points.     ",
        "Bombs   will",
        "blow up more",
        "fuses   when",
        "used.       ",
        "Key info.   ",
        "To move:    ",
        "2-up,       ",
        "4-left,     ",
        "6-right,    ",
        "and 8-down. ",
        "To rotate   ",
        "clockwise   ",
        "use \"3\",    ",
        "counter-    ",
        "clockwise   ",
        "use \"1\".    ",
    };

    
    
    public HelpCanvas(Controller g) {
        this.game = g;
    }
    
    public void paint(Graphics g) {
        // The whole 128x160 screen is cleared and redrawn on each paint.
        g.setClip(0, 0, 128, 160);
        g.setColor(0x0); 
        g.fillRect(0, 0, 128, 160);
        g.drawImage(game.topBanner,0,0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(game.bottomBanner,0,143, Graphics.TOP | Graphics.LEFT);
        g.drawImage(game.wordImages[3], 92, 151, Graphics.TOP | Graphics.LEFT);
        g.setFont(game.boldFont); 
        g.setColor(0xFFED8B);
        g.drawString("HELP",64,20,Graphics.HCENTER | Graphics.TOP);
        g.setFont(game.italicFont);
        g.setColor(178,209,225); 
        // at most nine lines fit on the screen
        short counter = 0;
        for (int j = scrollOffset; j < helpLines.length; j++) {
            counter++;
            if (counter < 10)  
                g.drawString(helpLines[j],64,9*counter+25,Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void keyPressed(int keyCode) {
        
        // The offset is reset after the hand-back, so the next visit starts at the first line.
        if (keyCode == -7 || keyCode == KEY_POUND) {  
            game.returnToMenu();
            scrollOffset = 0;
        }
        
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (scrollOffset > 0)
                    scrollOffset--;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (scrollOffset <= (helpLines.length - 10))
                    scrollOffset++;
                break;
            
        }
        repaint();
    }
    
}
