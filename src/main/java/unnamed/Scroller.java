/*
 * Animates one board row sliding sideways after some of its tiles have been cleared. init
 * snapshots the row's five tiles into cells and counts those in state 4. refresh loads their
 * images and sets a negative index. paint drives the motion in two steps: state 1 pushes the press
 * image left, and state 2 slides the row images right. In state 2 it calls advance once per 18
 * pixels until index reaches zero, and the scroller then returns to idle state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroller {

	public short row;
	
	private GameScreen board;

	public short state;
	
	public short count;
	
	public WireTile[] cells;
	
	public Image[] images;
	
	public Animation[] overlays;

	/**
	 * Number of image slots drawn in state 2; slot 0 is always the press image.
	 */
	private short visibleCount = 1;

	private short offsetBase = 0;

	public short scrollX = 0;

	/**
	 * Counts up by one per advance; reaching zero ends the slide.
	 */
	private short index = 0;

	public Scroller(short rows, short startState, GameScreen boardState) {
		
		row = rows;
		
		board = boardState;
		
		this.state = startState;

		cells = new WireTile[5];
		
		for (int indexes = 0; indexes < 5; indexes++)
			
			cells[indexes] = new WireTile(boardState, (short)0, (short)0);
		
		images = new Image[7];

		overlays = new Animation[5];

	}
	
	/** Copies the row's tiles into the cached cells and counts the cleared ones
	 */
	public void init() {
		
		images[0] = board.pressImage;

		count = 0;

		visibleCount = 0;

		WireTile tile;

		for (int indexes = 0; indexes < 5; indexes++){
			
			tile = (WireTile) board.tileAt((short) indexes, row);
			
			cells[indexes].copyFrom(tile);

			if (tile.state == 4)
				
				count++;
			
		}
		
		state = 1;
		
	}
	
	public void refresh() {

		// With count 2 this gives index -3, offsetBase -54 and three visible slots.
		index = (short)(-count - 1);

		offsetBase = (short)(index * 18);

		visibleCount = (short) (count + 1);

		for (short indexes = 0; indexes < count; indexes++) {
			
			WireTile tile = (WireTile) board.tileAt(indexes, row);
			
			if ( tile != null ) images[1 + indexes] =
							tile.currentImage();
		
			if ( tile.phase != 0 ) overlays[indexes] = tile.drawer;
			
		}

	}

	/** Controls slide motion; clears the overlays once the slide is done
	 */
	public void advance() {

		index++;
		
		if (index == 0) {

			for (int indexes = 0; indexes < overlays.length; indexes++)

				overlays[indexes] = null;

			scrollX = 0;

			offsetBase = 0;

			visibleCount = 0;

			index = 0;
			
			state = 0;

			return;
			
		}

		offsetBase += 18;

		// Extends the visible run through cached cells until one in state 4 is met. Image slot k
		// pairs with overlays[k - 1] because slot 0 holds the press image.
		for (int indexer = index + visibleCount - 1; indexer < cells.length; indexer++) {

			if (cells[indexer].state == 4)

				break;
			else

				visibleCount++;

			images[visibleCount - 1] = cells[indexer].currentImage();

			if (cells[indexer].phase != 0)

				overlays[visibleCount - 2] = cells[indexer].drawer;

		}

	}

	public void paint(Graphics g) {
		
	int sx;

	int sy;
	
		switch (state) {
		
		case 0:
				
			sx = -8;
			
			sy = (row + 2) * 18 - 1;

			g.drawImage(board.pressImage, sx,  sy, Graphics.TOP | Graphics.LEFT);

			break;

		case 1:
			

			// Moves 6 pixels per paint, so from 0 the switch happens on the fifth paint, at
			// scrollX -24. The row then restarts at -count * 18.
			if (scrollX < -18) {

				advance();

				index = (short) -count;

				scrollX = (short) (-count * 18);

				state = 2;

				return;

			}
			
			sy = (row + 2) * 18 - 1;
			
			g.setColor(0);
			
			g.fillRect(0, sy, 16, 18);
			
			scrollX -=6;

			g.drawImage(images[0],  scrollX - 6, sy, Graphics.TOP | Graphics.LEFT);

			break;

		case 2:
			
			scrollX += 6;
			
			sy = (row + 2) * 18;

			for (short indexer = 0; indexer < visibleCount; indexer++) {

				sx = scrollX + indexer * 18;
				
				if (indexer == 0)
					g.drawImage(images[0], sx - 8, sy - 1 , Graphics.TOP | Graphics.LEFT);
				else
					
					if (images[indexer] != null){

					g.drawImage(images[indexer], sx, sy, Graphics.TOP | Graphics.LEFT);
					
					if (overlays[indexer - 1] != null ) {

						overlays[indexer - 1].posX = sx + 5;

						overlays[indexer - 1].posY = sy;

						overlays[indexer - 1].draw(g);
						
					}


					}

			}
			
			

			// Each advance raises the threshold by 18 pixels, which takes three paints at 6 pixels
			// each. With count 2 the slide starts at -36, and advances fire at -18 and at 0; the
			// second one ends the slide.
			if (scrollX >= offsetBase + 18) {

				advance();

			}

			break;

		}

		sy = (row + 2) * 18;
		// Limits the line image to a 2-pixel strip at x 16, then restores the full 128 by 160 area
		// for later drawing.
		g.setClip(16, sy - 1, 2, 20);

		g.drawImage(board.linePartImage, scrollX, sy - 1, Graphics.TOP | Graphics.LEFT);

		g.setClip(0, 0, 128, 160);


	}

}
