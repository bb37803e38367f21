/*
 * Shows a two-choice prompt warning that the previous game will be lost if the level is changed.
 * The constructor makes this canvas current and hands it to the frame task, so each timer tick
 * repaints it. Up and down keys move a vertical offset between the choice rows. paint turns that
 * offset back into the selected index and highlights that row. The confirm keys act on the index
 * from the latest paint: OK stores the chosen level as the difficulty and returns to the menu, and
 * CANCEL restores the screen that was current before.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ConfirmScreen extends Canvas {

	private Display display;
	private Displayable previous;
	private String[] choices = { "OK", "CANCEL" };
	/**
	 * Y of the first choice row; row i sits at topOffset + i * rowHeight, and scrollOffset moves
	 * in rowHeight steps from here.
	 */
	private final int topOffset = 90;
	private int rowHeight = 0;
	private int scrollOffset = 0;
	private int selected = 0;
	public boolean dirty;
	private short levelIndex;
	public boolean firstPaint;
	
	private Controller game;

	public ConfirmScreen(Display display, Displayable previous, short selection, Controller controller) {
		
		game=controller;
		
		levelIndex = selection;

		this.display = display;
		
		this.previous = previous;

		rowHeight = game.italicFont.getHeight();

		this.display.setCurrent(this);

		game.frameTask.setTarget(this);
		
		scrollOffset = topOffset;

		firstPaint = true;
		
	}

	public void paint(Graphics g) {
		
		if (firstPaint) {

			g.setClip(0, 0, 128, 160);
			g.drawImage(game.topBanner, 0,0,Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(game.wordImages[1], 0, 151, Graphics.TOP | Graphics.LEFT);
			g.drawImage(game.wordImages[3], 92, 151, Graphics.TOP | Graphics.LEFT);
			firstPaint = false;
			dirty = true;
			
		}
		
		// Derives the index from the offset: with a rowHeight of 12, an offset of 102 gives (102 -
		// 90) / 12 = 1, the CANCEL row.
		selected = (scrollOffset-topOffset)/rowHeight;
		
		g.setColor(0);
		
		game.leftCursor.posY = scrollOffset - 3;
		game.rightCursor.posY = scrollOffset - 3;

		g.drawImage(game.leftCursorBuffer, game.leftCursor.posX - 7, 32, Graphics.TOP | Graphics.LEFT);
		g.drawImage(game.rightCursorBuffer, game.rightCursor.posX - 7, 32, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0xffed8b);
		
		g.setFont(game.italicFont);
		
		g.drawString("PREVIOUS GAME ", 64, 25, Graphics.HCENTER | Graphics.TOP);
	
		g.drawString("WILL BE LOST.", 64, 35, Graphics.HCENTER | Graphics.TOP);
		
		
		g.drawString("CONFIRM ",64, 45, Graphics.HCENTER | Graphics.TOP);
		g.drawString("CHANGE LEVEL?",64, 55, Graphics.HCENTER | Graphics.TOP);

		game.leftCursor.advanceFrame();
		game.leftCursor.draw(g);

		game.rightCursor.advanceFrame();
		game.rightCursor.draw(g);


		// Choice labels are redrawn only while dirty is set; the first paint and every up or down
		// key set it.
		if (dirty) {

			g.setFont(game.italicFont);

			for (int index = 0; index < choices.length; index++) {

				if (selected == index)
				{
					g.setColor(0x6DCFF6);
					
				}
				else
				{
					g.setColor(0xffed8b);
					

				}
				
				g.drawString(choices[index], 64, topOffset + index
						* rowHeight, Graphics.HCENTER | Graphics.TOP);

			}

		}


	}

	public void keyPressed(int key) {

		if (key == -7 || key == Canvas.KEY_POUND )
		{
			
			game.returnToMenu();
			
		}
		
		if (key == -6 || key == -5 ||  key == Canvas.KEY_STAR || key == Canvas.KEY_NUM5 ) {
			
			// selected comes from the last paint, not from the offset changed further down in this
			// call.
			switch (selected) {

			case 0:

				game.showNameEntry((short) 1);
				game.settingsScreen.difficulty = levelIndex;
				game.returnToMenu();

				break;

			case 1:
				
				game.settingsScreen.headerDirty = true;
				
				display.setCurrent(previous);

				break;

			}

		}

		switch (key) {
	
		// down
		case -2:
		case  Canvas.KEY_NUM8:
	
			dirty = true;

			if (game.soundEnabled)
			
				game.playSound((short)9);

			scrollOffset += rowHeight;

			// Wraps past the last row: with two choices the last valid offset is topOffset +
			// rowHeight, so one more step down returns to topOffset.
			if (scrollOffset > topOffset + rowHeight * (choices.length - 1))

				scrollOffset = topOffset;

			break;


		// up
		case -1:
		case  Canvas.KEY_NUM2:

			dirty = true;

			if (game.soundEnabled)
			
				game.playSound((short)9);

			scrollOffset -= rowHeight;

			// Stepping up from the first row wraps to the last one.
			if (scrollOffset < topOffset)

				scrollOffset = topOffset
						+ rowHeight * (choices.length - 1);

			break;
			
		}
		
		repaint();

	}

}
