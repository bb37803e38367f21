/*
 * A board piece that sits above a wire tile and, once lit, rises off the top of the screen. It
 * starts in state 2, and each tryTrigger call checks the tile below it. When that tile is in state
 * 1 and open upward, the curtain switches to state 1 and scores; when the tile's flags are still
 * -1, it pushes its own tag into it. startDrop arms the rise, and paint then moves the body and
 * its two side parts each frame until the curtain leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Curtain extends Piece {

	public final int lifetime = 5;

	private GameScreen board;

	public int phase;

	public int posY;

	public Animation body;

	public Animation leftPart;

	public Animation rightPart;

	public boolean visible;

	public short speed;

	private int blinkCount = 0;

	private int blinkDir = 1;


	public Curtain(GameScreen boardState, short cols, short rows) {

		neighbors = new Piece[4];

		for (int index = 0; index < 4; index++)
			neighbors[index] = null;

		speed = 1;

		col = cols;

		row = rows;

		state = 2;

		board = boardState;

		kind = 0;

		phase = 0;

		flags = 20;


		// The body frame follows speed through setFrame, so speed 1 shows frame 0.
		body = new Animation(board.rocketSprite);

		int tX = (col + 1) * 18;

		int tY = (row + 1) * 18;

		body.posX = tX;

		body.posY = tY;


		body.visible = true;

		setFrame();

		leftPart = new Animation(board.lightSprite);

		leftPart.posX = tX + 1;

		leftPart.posY = tY + 22;

		leftPart.anchor = Graphics.TOP | Graphics.LEFT;

		leftPart.visible = false;

		rightPart = new Animation(board.lightSprite);

		rightPart.posX = tX - 1;

		rightPart.posY = tY + 22;

		rightPart.anchor = Graphics.TOP | Graphics.LEFT;

		rightPart.visible = false;

		visible = true;

	}

	public void tryTrigger() {


		WireTile below;


		if (state == 2) {


			below = (WireTile) board.tileAt(col, (short) (row + 1));


			if (below.getState() == 1 && below.linkUp) {

				board.needsClearCheck = true;

				setState((short) 1);

				// Score scales with speed: speed 1 adds 100, speed 2 adds 200.
				board.addPendingScore(100*speed);

			}

			if (below.getFlags() == -1)
				below.propagate((short) 0, (short) 2, flags);

		}

	}


	public void startDrop()
	{

		posY = (row + 1) * 18;

		phase = 1;

		visible = true;

		state = 3;

		leftPart.visible = true;

		rightPart.visible = true;

	}

	public void paint(Graphics g) {

		final int limit = 3;

		if (phase == 1)
		{
			// Rises 5 pixels per paint; from row 0 it starts at 18 and passes -54 after 15 paints.
			posY -= 5;

			body.posY = posY;

			body.draw(g);


			// Side parts move in turn, right on odd counts and left on even. On the paint after
			// the count reaches 3 they are not drawn: both snap back to 22 pixels below the body
			// and reverse direction. Because the count restarts at 1, later cycles are two moves
			// long.
			if (blinkCount < limit)
			{

				blinkCount++;

				if (blinkCount % 2 == 0)
				{
					leftPart.posX += blinkDir;

					leftPart.posY++;

					leftPart.advanceFrame();

				}
				else
				{

					rightPart.posX += blinkDir;
					rightPart.posY++;
					rightPart.advanceFrame();

				}

				rightPart.draw(g);
				
				leftPart.draw(g);

			}
			else
			{
				blinkCount = 1;

				leftPart.posY  = posY + 22;

				rightPart.posY = posY + 22;

				blinkDir *= -1;

			}


			if (posY < -(18 * 3))
			{

				leftPart.visible = false;

				rightPart.visible = false;

				phase = 0;

			}

		}

	}

	public void setFrame() {

		body.stopAtFrame(speed - 1);

	}

}
