/*
 * Keeps a three-entry high-score table, draws it, and stores it in the record store "HiScoreMOF"
 * as six records: a label, then a score, for each entry in order. The constructor loads the table,
 * seeding defaults on the first run, and writes it straight back. addScore inserts a score in
 * memory and marks its row for highlighting, and saveScores rewrites the whole store. Leaving the
 * screen reloads from the store, which drops unsaved changes and clears the highlight.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Canvas for high score list
 */
public class HighScoreCanvas extends Canvas {

    private Controller menu;

    public LevelEntry[] scores;


    private int glyphWidth;                                         //width of the letter 'w'
    private int lineHeight;                                         //height of a single row

    /**
     * The row drawn in the highlight colour. Rows are 0 to 2, so 3 means no row is highlighted.
     */
    private short highlightIndex = 3;

    public HighScoreCanvas(Controller menu)
    {
        this.menu = menu;

        glyphWidth = menu.plainFont.charWidth('w');
        lineHeight = menu.plainFont.getHeight();

        scores = new LevelEntry[3];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = new LevelEntry();
        }

        loadScores();
        saveScores();
    }

	public void paint(Graphics g) {

		g.setClip(0, 0, 128, 160);
		g.setColor(0);
        g.fillRect(0, 0, 128, 160);

		g.setColor(0xFFED8B);

        try {
            // The banners are loaded here if the Controller has not loaded them yet. A load
            // failure only prints the stack trace.
            if (menu.topBanner == null) {
                menu.topBanner = Image.createImage("/icons/menufone.png");
            }
            if (menu.bottomBanner == null){
                menu.bottomBanner = Image.createImage("/icons/menuDown.png");
            }
        } catch (IOException e) { e.printStackTrace();}

		g.drawImage(menu.topBanner, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menu.bottomBanner, 0, 143, Graphics.TOP | Graphics.LEFT);

        g.setFont(menu.boldFont);
        g.drawString("HIGH SCORES", 64, 20, Graphics.TOP | Graphics.HCENTER);

        g.setFont(menu.plainFont);
        short offsetY = 40;                                     //vertical offset for the first row

        for (int i = 0; i < scores.length; i++) {
            if (i == highlightIndex) {
                g.setColor(0xFFED8B);
            }
            else {
                g.setColor(0x6DCFF6);
            }

            // Rows are spaced by lineHeight plus 20 pixels, and each score sits 10 pixels below
            // its label. For example, with a 12-pixel font, row 1's label is at y=72 and its score
            // at y=82.
            g.drawString(scores[i].label, 64, offsetY + i*lineHeight + 20*i, Graphics.TOP | Graphics.HCENTER);
            g.drawString(""+scores[i].score, 64, offsetY + i*lineHeight + 20*i + 10, Graphics.TOP | Graphics.HCENTER);

            if (i == highlightIndex) {
                g.setColor(0x6DCFF6);
            }
        }

        g.drawImage(menu.wordImages[3], 92, 151, Graphics.TOP | Graphics.LEFT); //"Back"
	}

	public void keyPressed(int c) {
		if (c == -7 || c == Canvas.KEY_POUND) //the "back" soft key or '#'
        {
            // Reloading before leaving resets highlightIndex to 3 and replaces the in-memory table
            // with the stored one.
            loadScores();
            menu.returnToMenu();
        }
	}

    public void setScoreName(String name, short index)
    {
        scores[index].label = name;
    }

    public void loadScores()
    {
        highlightIndex = 3;

        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("HiScoreMOF", true);

            // An empty store is seeded with three default label and score pairs, so the reads
            // below find records 1 to 6.
            if (store.getNumRecords() == 0) {
                String defaultPlayer = "team0";
                for (int i = 0; i < 3; i++) {
                    store.addRecord(defaultPlayer.getBytes(), 0, defaultPlayer.getBytes().length);
                    defaultPlayer = "1000";
                    store.addRecord(defaultPlayer.getBytes(), 0, defaultPlayer.getBytes().length);
                    defaultPlayer = "team0";
                }
            }

            if (store.getNumRecords() != 0) {
                for (int i = 0; i < 3; i++) {
                    // Entry i uses record IDs 2i+1 for its label and 2i+2 for its score, so entry
                    // 0 reads records 1 and 2, and entry 2 reads records 5 and 6.
                    scores[i].label = new String(store.getRecord(2*i + 1));
                    scores[i].score = Integer.parseInt(new String(store.getRecord(2*i + 2)));
                }
            }
        }
        catch (RecordStoreFullException e) { }
        catch (RecordStoreNotFoundException e) { }
        catch (RecordStoreException e) { }
        finally
        {
            closeStore(store);
        }
    }

    /**
     * The loop walks from the bottom row upward and overwrites place each time, so it ends at the
     * highest row whose score is beaten. With scores 5000, 3000 and 1000 and a value of 4000,
     * place becomes 2, then 1, and stays 1 because 4000 is not above 5000. Ties do not qualify,
     * and the method returns 3 when no score is beaten.
     */
    public short addScore(int scoreValue) {
        short place = 3;

        for (short i = 2; i >= 0; i--) {
            if (scoreValue > scores[i].score){
                place = i;
            }
        }

        if (place != 3) {
            //moving scores one notch down the list
            for (short i = 2; i > place; i--) {
                scores[i].label = scores[i - 1].label;
                scores[i].score = scores[i - 1].score;
            }

            //set new score into list
            scores[place].score = scoreValue;

            highlightIndex = place;
        }

        return place;
    }

    public void saveScores()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("HiScoreMOF", true);

            // A store that already holds records is deleted and recreated, so the new records get
            // IDs starting again at 1. These match the IDs that loadScores reads.
            if (store.getNumRecords() > 0){
                // The store must be closed before deleteRecordStore, which throws if the store is
                // still open.
                store.closeRecordStore();
                RecordStore.deleteRecordStore("HiScoreMOF");
                store = RecordStore.openRecordStore("HiScoreMOF", true);
            }

            if (store.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    store.addRecord(scores[i].label.getBytes(), 0, scores[i].label.getBytes().length);
                    store.addRecord(("" + scores[i].score).getBytes(), 0, ("" + scores[i].score).getBytes().length);
                }
            }
        }
        catch (RecordStoreFullException e) { e.printStackTrace();}
        catch (RecordStoreNotFoundException e) { e.printStackTrace();}
        catch (RecordStoreException e) { e.printStackTrace();}
        finally
        {
            closeStore(store);
        }
    }

    /**
     * Closes the store, also after an error, so that it is not left open.
     */
    private static void closeStore(RecordStore store)
    {
        try
        {
            if (store != null)
                store.closeRecordStore();
        }
        catch (RecordStoreException e) { }
    }
}
