/*
 * A piece that feeds the wire tile directly above it. Its flags hold its own column, so pullUp
 * tags every tile it reaches with that column while spreading state 1 upward through the tile's
 * bottom side. release explodes that same tile from below and plays a sound.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Lever extends Piece {

	private GameScreen board;

	public Animation bar;

	public Lever(GameScreen boardState, short cols, short rows, short startFrame) {

		flags = cols;
		
		col = cols;

		row = rows;

		state = 1;

		board = boardState;

		neighbors = new Piece[4];

		for (int index = 0; index < 4; index++)

			neighbors[index] = null;

		kind  = 2;

		bar = new Animation(board.game.fuseImage);

		bar.posX = (col + 1) * 18 + 6;

		bar.posY = (row + 2) * 18;

		bar.playFromFrame(startFrame);

		bar.visible = true;

		bar.looping = true;

	}

	public void pullUp() {

		((WireTile) board.tileAt(col, (short) (row - 1))).propagate((short) 2, (short) 1, col );

	}
	public void release()
	{

		((WireTile) board.tileAt(col, (short) (row - 1))).explode((short) 2);

		board.game.playSound((short) 0);

	}
	
	public void paint(Graphics g) {

		bar.advanceFrame();

		bar.draw(g);

	}


}
