/*
 * Shows a scrollable list of about-screen lines on a 128x160 screen, using the banners, word
 * images and fonts held by the shared Controller. Up and down keys move scrollOffset within the
 * fixed text array and repaint, and the back key returns to the menu and resets the scroll.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for text information about the application.
 */
public class AboutCanvas extends Canvas {

    private Controller menu;

    /** how many rows are scrolled off the top */
    private short scrollOffset = 0;

    private static final String[] aboutLines = new String[] {
            "Master",
            "of",
            "Fireworks",
            "",
            "version",
            "1.016",
            "",
            "developed",
            "by",
            "Example",
            "Studio",
            "",
            "for Partner",
            "Games Portal",
            "partner",
            "portal.example"
    };


    public AboutCanvas(Controller controller)
    {
        menu = controller;
    }


	public void paint(Graphics g) {

		g.setClip(0, 0, 128, 160);
		g.setColor(0);
        g.fillRect(0, 0, 128, 160);


        g.drawImage(menu.topBanner, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menu.bottomBanner, 0, 143, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menu.wordImages[3], 92, 151, Graphics.TOP | Graphics.LEFT); //"Back"

        g.setFont(menu.boldFont);
        g.setColor(0xFFED8B);
        g.drawString("ABOUT", 64, 20, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0x6DCFF6);
        g.setFont(menu.italicFont);

        // Counts drawn rows so that only nine lines from scrollOffset on are painted, each 9
        // pixels below the one before, starting at y=39.
        int count = 0;
        for (int i = scrollOffset; i < aboutLines.length; i++) {
            count++;
            if(count < 10) {
                g.drawString(aboutLines[i], 64, 9*count + 30, Graphics.TOP | Graphics.HCENTER);
            }
        }
	}

	public void keyPressed(int c) {
        if (c == -7 || c == Canvas.KEY_POUND) { //the "back" soft key or '#'
            menu.returnToMenu();

            // Reset on leaving, so the next visit starts at the top of the list.
            scrollOffset = 0;
        }

        switch (c) {
            case -1:
            case Canvas.KEY_NUM2:
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                break;

            case -2:
            case Canvas.KEY_NUM8:
                if (scrollOffset <= aboutLines.length - 10) {
                    scrollOffset++;
                }
                break;

            default:
                break;
        }

        repaint();
	}
}
