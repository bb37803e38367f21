/*
 * Runs a three-screen settings menu: screen 0 lists SOUND and MODE, screen 1 chooses sound on or
 * off, and screen 2 chooses the difficulty. The selection is kept only as a pixel position,
 * cursorY, which moves by rowHeight and wraps at the ends of the current list. paint turns cursorY
 * back into selectedIndex, so keyPressed acts on the index computed by the last paint. The sound
 * choice writes the Controller's soundEnabled flag, while a difficulty change is applied at once
 * or handed to a ConfirmScreen when confirmChanges is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for settings menu.
 * Contains items to mute the sound and choose a difficulty
 */
public class SettingsCanvas extends Canvas {

    /**
     * Which list is shown: 0 for the main list, 1 for sound and 2 for mode. paint also uses it to
     * choose the title.
     */
    private short screen;
    private Display display; //used to show the confirmation screen

    /** 0 is for easy, 1 for medium, 2 for hard */
    public short difficulty = 0;

    /** if is set, the application should display a confirmation pane*/
    public boolean confirmChanges;


    private Controller menu;


    private static final String[] settingsItems = new String[] {
            "SOUND",
            "MODE"
    };
    private static final String[] soundItems = new String[] {
            "ON",
            "OFF"
    };
    private static final String[] difficultyItems = new String[] {
            "EASY",
            "MEDIUM",
            "HARD"
    };


    /**
     * The y of the first list row; row i is drawn at firstRowY + i*rowHeight.
     */
    private int firstRowY = 60;
    /** specifies whether the list should be drawn */
    public boolean showList;
    /** specifies whether the header of the screen should be redrawn */
    public boolean headerDirty;
    /**
     * Rows are evenly spaced by the italic font's height. That height must be nonzero, because paint
     * divides by it.
     */
    private int rowHeight = 0;

    /** vertical position of the cursor */
    private int cursorY = 0;

    /** index of the selected row on the screen */
    private int selectedIndex = 0;


    public SettingsCanvas(Display display, Controller controller)
    {
        this.difficulty = 0;
        this.display = display;
        this.menu = controller;

        rowHeight = menu.italicFont.getHeight();
        cursorY = firstRowY;

        menu.frameTask.setTarget(this);
        headerDirty = true;
        screen = 0;
    }

	public void paint(Graphics g) {

        // Banners, soft-key labels and the title are drawn only while headerDirty is set, which
        // accept and back keys do. Other repaints redraw just the cursors and the list.
        if (headerDirty) {
            g.drawImage(menu.topBanner, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menu.wordImages[1], 0, 151, Graphics.TOP | Graphics.LEFT); //"Enter"
            g.drawImage(menu.wordImages[3], 92, 151, Graphics.TOP | Graphics.LEFT); //"Back"


            switch (screen) {
                case 0:
                    g.setFont(menu.boldFont);
                    g.setColor(0xFFED8B);
                    g.drawString("SETTINGS", 64, 20, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    g.setFont(menu.boldFont);
                    g.setColor(0xFFED8B);
                    g.drawString("SOUND", 64, 20, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.setFont(menu.boldFont);
                    g.setColor(0xFFED8B);
                    g.drawString("MODE", 64, 20, Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    break;
            }

            showList = true;
            headerDirty = false;
        }

		g.setColor(0);

        // For example, with a 13-pixel font, cursorY=86 gives (86-60)/13 = 2, the third row.
        selectedIndex = (cursorY - firstRowY)/rowHeight;

        //reposition the cursor
        menu.leftCursor.posY = cursorY - 3;
        menu.rightCursor.posY = cursorY - 3;

		g.drawImage(menu.leftCursorBuffer, menu.leftCursor.posX - 7, 32, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menu.rightCursorBuffer, menu.rightCursor.posX - 7, 32, Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 0, 128, 160);

        // Each paint steps both cursor animations one frame directly, on top of any advance that
        // draw makes from its speed counter.
        menu.leftCursor.advanceFrame();
		menu.leftCursor.draw(g);

        menu.rightCursor.advanceFrame();
		menu.rightCursor.draw(g);



        if (showList) {
            g.setFont(menu.italicFont);
            switch(screen){

                case 0:
                    g.setFont(menu.italicFont);
                    for (int i = 0; i < settingsItems.length; i++) {
                        if (selectedIndex == i) {
                            g.setColor(0x6DCFF6);
                        } else {
                            g.setColor(0xFFED8B);
                        }

                        g.drawString(settingsItems[i], 64, firstRowY + i * rowHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;

                case 1:
                    g.setFont(menu.italicFont);
                    for (int i = 0; i < soundItems.length; i++) {
                        if (selectedIndex == i) {
                            g.setColor(0x6DCFF6);
                        } else {
                            g.setColor(0xFFED8B);
                        }

                        g.drawString(soundItems[i], 64, firstRowY + i * rowHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;

                case 2:
                    g.setFont(menu.italicFont);
                    for (int i = 0; i < difficultyItems.length; i++) {
                        if (selectedIndex == i) {
                            g.setColor(0x6DCFF6);
                        } else {
                            g.setColor(0xFFED8B);
                        }

                        g.drawString(difficultyItems[i], 64, firstRowY + i * rowHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;

                default:
                    break;
            }

        }
	}

	public void keyPressed(int c) {
        //accept key
        if ((c == -5) || (c == -6) || (c == Canvas.KEY_NUM5) || (c == Canvas.KEY_STAR)) {
            cursorY = firstRowY;
            headerDirty = true;

            switch (screen) {
                case 0:
                    // Main-list row 0 (SOUND) opens screen 1, and row 1 (MODE) opens screen 2.
                    screen = (short) (selectedIndex + 1);

                    //positioning the cursor on previously selected position
                    positionCursor();
                    break;
                case 1:
                    cursorY = firstRowY;
                    // Row 0 is ON, so choosing it enables sound and row 1 disables it. The cursor
                    // returns to SOUND on the main list.
                    menu.soundEnabled = (selectedIndex == 0);

                    screen = 0;
                    break;
                case 2:
                    // Back on the main list, the cursor rests on MODE, the second row.
                    cursorY = firstRowY + rowHeight;

                    screen = 0;
                    // The chosen level is applied directly when confirmation is off or the level
                    // is unchanged. Otherwise a ConfirmScreen is built with this canvas and the
                    // chosen level.
                    if (!confirmChanges || (difficulty == selectedIndex)) {
                        difficulty = (short) selectedIndex;
                    } else {
                        //create new confirm dialog
                        new ConfirmScreen(display, this, (short) selectedIndex, menu);
                    }
                    break;
                default:
                    break;
            }
        }

        //back key
        if (c == -7 || c == Canvas.KEY_POUND) //the "back" soft key or '#'
        {
            // Back from a sub-screen returns to the main list with the cursor on its first row.
            // Back from the main list leaves for the menu.
            headerDirty = true;

            if (screen == 0) {
                cursorY = firstRowY;
                menu.returnToMenu();
            } else {
                cursorY = firstRowY;
                screen = 0;
            }
        }


        switch (c) {
            case -2:
            case Canvas.KEY_NUM8:
                showList = true;

                // The key sound 9 plays only while sound is enabled.
                if (menu.soundEnabled) {
                    menu.playSound((short) 9);
                }

                cursorY += rowHeight;

                switch (screen) {
                    case 0:
                        // Moving past the last row wraps to the first. For example, on the
                        // difficulty list with rowHeight 13, cursorY 86 plus 13 is 99, which is
                        // above 86, so it becomes 60.
                        if (cursorY > firstRowY + (settingsItems.length - 1) * rowHeight) {
                            cursorY = firstRowY;
                        }
                        break;

                    case 1:
                        if (cursorY > firstRowY + (soundItems.length - 1) * rowHeight) {
                            cursorY = firstRowY;
                        }
                        break;

                    case 2:
                        if (cursorY > firstRowY + (difficultyItems.length - 1) * rowHeight) {
                            cursorY = firstRowY;
                        }
                        break;

                    default:
                        break;
                }
                this.repaint();
                // A down key returns after its own repaint, while an up key falls through to the
                // repaint at the end.
                return;

            case -1:
            case Canvas.KEY_NUM2:
                showList = true;

                if (menu.soundEnabled) {
                    menu.playSound((short) 9);
                }

                cursorY -= rowHeight;

                // Moving above the first row wraps to the last row of the current list.
                if (cursorY < firstRowY) {

                    switch (screen) {
                        case 0:
                            cursorY = firstRowY + (settingsItems.length - 1) * rowHeight;
                            break;
                        case 1:
                            cursorY = firstRowY + (soundItems.length - 1) * rowHeight;
                            break;
                        case 2:
                            cursorY = firstRowY + (difficultyItems.length - 1) * rowHeight;
                            break;
                        default:
                            break;
                    }

                }
                break;

            default:
                break;
        }

        this.repaint();
	}

    /**
     * Places the cursor on the sub-screen's current value: ON or OFF from soundEnabled, or the row
     * matching difficulty. On screen 0, or with a difficulty outside 0 to 2, cursorY keeps the
     * firstRowY that the caller set.
     */
    private void positionCursor()
    {
        switch (screen) {
            case 1:
                if (menu.soundEnabled) {
                    cursorY = firstRowY;
                } else {
                    cursorY = firstRowY + rowHeight;
                }
                break;

            case 2:
                switch (difficulty) {
                    case 0:
                        cursorY = firstRowY; break;

                    case 1:
                        cursorY = firstRowY + rowHeight; break;

                    case 2:
                        cursorY = firstRowY + rowHeight * 2; break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }
}
