/*
 * A rotatable wire tile that draws a random shape, keeps one link flag per side, and spreads
 * signals through linked neighbors. propagate and energize push a state and a tag across matching
 * open sides, and stop where a tile already carries the tag. connectFrom and connectNeighbors mark
 * a linked network as state 3, score it, and record which neighbors link back. explode and update
 * then burn through those recorded neighbors with timed particles, leaving each tile in state 4.
 * currentImage picks the sprite row from shape and rotation, and the column from state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WireTile extends Piece{

	/**
	 * Relative weights of the four shapes; their sum, 19, is the random bound in loadWires.
	 */
	private final short crossShare = 1;
	private final short straightShare = 8;
	private final short cornerShare = 8;
	private final short threeWayShare = 2;
	private final short minValue = 0;
	private final short stepValue = 1;
	private final short cornerSetting = 3;
	private final short threeWaySetting = 7;
	public boolean lit;
	public short phase;
	/**
	 * First ropeFrames row of the shape, with rotation added to it: cross 0, straight 1 to 2,
	 * corner 3 to 6, three-way 7 to 10.
	 */
	public short turnSetting;
	public Animation drawer;
	public short rotation;
	public boolean linkUp = false;
	public boolean linkRight = false;
	public boolean linkDown = false;
	public boolean linkLeft = false;
	/**
	 * 10 marks a tile that has just exploded; otherwise it holds the outgoing particles still to
	 * count down.
	 */
	public short animTicks = 0;
	private GameScreen board;
	/**
	 * Side the explosion entered from; no particle is sent back out through it.
	 */
	private short lastSide;

	public WireTile(GameScreen boardState, short cols, short rows){

		neighbors = new Piece[4];

		for (int index = 0; index < 4; index++)
			neighbors[index] = null;

		board = boardState;
		col = cols;
		row = rows;

		kind = 1;

		drawer = new Animation(board.bonusSprite);

		drawer.stop();

		reset();
	}

	/**
	 * Copies what currentImage and the scroller read. Link flags, lit and flags keep their old
	 * values, and the drawer object is shared rather than duplicated.
	 */
	public void copyFrom(WireTile protoTile)
	{
		board = protoTile.board;

		col = protoTile.getCol();

		row = protoTile.getRow();
		
		phase = protoTile.phase;

		turnSetting = protoTile.turnSetting;
		
		rotation = protoTile.rotation;
		
		drawer = protoTile.drawer;
		
		kind = 1;
		
		state = protoTile.state;

	}


	public void reset() {


		// -1 marks a tile no tag has reached yet; Curtain tests for this value.
		flags = -1;
		
		state = 0;

		phase = 0;

		lit = false;

		// Links are cleared first because loadWires only sets the new shape's links to true.
		linkUp = false;

		linkDown= false;

		linkRight = false;

		linkLeft = false;

		loadWires();

		currentImage();
	}

	private void loadWires()
	{
		Controller game = board.game;

		final short CROSS_LIMIT = crossShare;
		final short THREE_WAY_LIMIT = CROSS_LIMIT + threeWayShare;
		final short STRAIGHT_LIMIT = THREE_WAY_LIMIT + straightShare;
		final short CORNER_LIMIT = STRAIGHT_LIMIT + cornerShare;

		// Cumulative limits: a draw below 1 is a cross, below 3 a three-way, below 11 a straight,
		// and below 19 a corner.
		int setting = game.randomInt(crossShare + straightShare + cornerShare + threeWayShare);
		
		// In tutorial row 4 a cross becomes a three-way, and each shape gets a fixed rotation
		// below.
		if (board.tutorialMode && row == 4 && setting < CROSS_LIMIT)
		{
			
			setting = CROSS_LIMIT;
			
		}

		if (setting < CROSS_LIMIT) {

			turnSetting = minValue;

			rotation = minValue;

			linkRight = true;

			linkDown = true;

			linkUp = true;

			linkLeft = true;
		}
		else if (setting < THREE_WAY_LIMIT) {

			turnSetting = threeWaySetting;

			if (board.tutorialMode && row == 4)
			{

				rotation = minValue;

			}
			else
			{

				rotation = (short)game.randomInt(4);

			}

			switch (rotation) {
			case 0:
				linkRight = true;
				linkUp = true;
				linkLeft = true;
				break;
			case 1:
				linkDown = true;
				linkRight = true;
				linkUp = true;
				break;
			case 2:

				linkRight = true;
				linkLeft = true;
				linkDown = true;
				break;
			case 3:

				linkDown = true;
				linkUp = true;
				linkLeft = true;
				break;

			}

		} else if (setting < STRAIGHT_LIMIT) {

			turnSetting = 1;

			if (board.tutorialMode && row == 4)
			{

				rotation = minValue;

			}
			else
			{

				rotation = (short)game.randomInt(2);

			}
			switch (rotation) {
			case 0:
				linkRight = true;

				linkLeft = true;
				break;
			case 1:
				linkDown = true;

				linkUp = true;

				break;

			}

		} else if (setting < CORNER_LIMIT) {

			turnSetting = cornerSetting;

			if (board.tutorialMode && row == 4)
			{
				rotation = stepValue;
			}
			else
			{
				rotation = (short)game.randomInt(4);

			}

			switch (rotation) {
			case 0:

				linkDown = true;
				linkLeft = true;

				break;
			case 1:

				linkUp = true;
				linkLeft = true;
				break;
			case 2:
				linkRight = true;
				linkUp = true;
				break;
			case 3:

				linkRight = true;
				linkDown = true;
				break;

			}

		}

	}

	/**
	 * Turns the links a quarter counterclockwise, the reverse of rotateRight. rotation steps down
	 * with wrap: from 0 to 1 for straights, and from 0 to 3 for corners and three-ways. A cross
	 * has no case, since all four of its links are set anyway.
	 */
	public void rotateLeft() {

		board.pauseScoring();

		boolean temporary = linkUp;
		linkUp = linkRight;
		linkRight = linkDown;
		linkDown = linkLeft;
		linkLeft = temporary;

		switch (turnSetting) {

		case 1:
			rotation--;

			if (rotation < minValue)
				rotation = stepValue;

			break;
		case threeWaySetting:
		case cornerSetting:
			rotation--;

			if (rotation < minValue)
				rotation = 3;

			break;
		}

	}

	public void rotateRight() {

		board.pauseScoring();

		// Clockwise: the left link moves up and the up link moves right. A corner at rotation 0,
		// open down and left, becomes open up and left, which is exactly rotation 1.
		boolean temporary = linkUp;
		linkUp = linkLeft;
		linkLeft = linkDown;
		linkDown = linkRight;
		linkRight = temporary;

		switch (turnSetting) {

		case 1:
			rotation++;

			if (rotation > stepValue)
				rotation = minValue;

			break;
		case cornerSetting:
		case threeWaySetting:
			rotation++;

			if (rotation > 3)
				rotation = minValue;

			break;
		}

	}

	// direction is the side the signal enters from: 0 top, 1 right, 2 bottom, 3 left
	public void propagate(short direction, short newState, short newFlags) {

		// A tile already holding the tag is skipped unless the state is 2, which always passes;
		// the entry side must also be open.
		if (this.flags != newFlags || newState == 2) {

			switch (direction) {
			case 0:

				if (linkUp) {

					energize(newState, newFlags);
				}

				break;
			case 1:

				if (linkRight) {

					energize(newState, newFlags);
				}

				break;
			case 2:

				if (linkDown) {

					energize(newState, newFlags);
				}
				break;
			case 3:

				if (linkLeft) {

					energize(newState, newFlags);
				}
				break;
			}

		}

	}

	private void energize(short newState,short newFlags) {

		// flags is set before recursing, so a loop of wires stops when the signal meets this tile
		// again.
		state = newState;
		flags = newFlags;

		Piece neighbor;

		if (linkUp) {

			neighbor = board.tileAt(col, (short) (row - 1));

			if (neighbor.getFlags() != newFlags) {

				if (1 == neighbor.getKind())
					((WireTile) neighbor).propagate((short) 2, newState,newFlags);
			}

			// A curtain above takes no propagate call. For states other than 2, the piece at row 5
			// in the tagged column is set to state 2.
			if (0 == neighbor.getKind())

				if (newState != 2)
					board.tileAt(flags, (short) 5).setState((short) 2);

		}

		if (linkDown) {

			neighbor = board.tileAt(col, (short) (row + 1));

			if (neighbor.getFlags() != newFlags) {

				if (1 == neighbor.getKind())
					((WireTile) neighbor).propagate((short) 0, newState, newFlags);
			}

		}
		if (linkRight) {

			neighbor = board.tileAt((short) (col + 1), row);

			// Side neighbors can be null at the ends of the row, so they are checked; tiles above
			// and below are not.
			if (neighbor != null && neighbor.getFlags() != newFlags) {

				if (1 == neighbor.getKind())
					((WireTile) neighbor)
							.propagate((short) 3, newState, newFlags);
			}

		}

		if (linkLeft) {

			neighbor = board.tileAt((short) (col - 1), row);
			if (neighbor != null && neighbor.getFlags() != newFlags) {

				if (1 == neighbor.getKind())
					((WireTile) neighbor)
							.propagate((short) 1, newState, newFlags);
			}

		}

	}

	public void connectFrom(short direction) {

		// Tiles already in state 3 are skipped, so the walk through a network enters each tile
		// once.
		if (this.state != 3)
			switch (direction) {

			case 0:

				if (linkUp) {

					connectNeighbors();
				}
				break;
			case 2:
				if (linkDown) {

					connectNeighbors();
				}
				break;
			case 1:

				if (linkRight) {

					connectNeighbors();
				}

				break;
			case 3:
				if (linkLeft) {

					connectNeighbors();
				}

				break;
			}


	}


	private void connectNeighbors() {

		// State is set before neighbors are visited, so cycles end here.
		state = 3;

		board.addPendingScore(5);


		// A phase of 1 to 50 is a coin value added as it is; 101 starts the board blink; explode
		// handles 100.
		if (phase > 0 && phase < 51)
		{

			board.addCoins(phase);

		}

		if (phase == 101)
		{

			board.startBlink();

		}


		Piece neighbor;

		if (linkUp) {

			neighbor = board.tileAt(col, (short) (row - 1));

			if (1 == neighbor.getKind()) {

				// A neighbor is recorded only if it links back, but connectFrom is still called,
				// and it checks the link itself.
				if (((WireTile) neighbor).linkDown)
					neighbors[0] = neighbor;

				((WireTile) neighbor).connectFrom((short) 2);

			}
		}

		if (linkDown) {
			neighbor = board.tileAt(col, (short) (row + 1));
			if (1 == neighbor.getKind()) {
				if (((WireTile) neighbor).linkUp)
					neighbors[2] = neighbor;
				((WireTile) neighbor).connectFrom((short) 0);
			}

		}

		if (linkRight) {

			neighbor = board.tileAt((short) (col + 1), row);
			if (neighbor != null) {
				if (((WireTile) neighbor).linkLeft)
					neighbors[1] = neighbor;
				((WireTile) neighbor).connectFrom((short) 3);
			}

		}
		if (linkLeft) {

			neighbor = board.tileAt((short) (col - 1), row);
			if (neighbor != null) {
				if (((WireTile) neighbor).linkRight)
				{

					neighbors[3] = neighbor;
				}
				((WireTile) neighbor).connectFrom((short) 1);
			}
		}


	}

	public void paint(Graphics g) {

		Image image = currentImage();

		// Tile (0,0) draws at (18,36), one column and two rows in from the corner.
		if (image != null)
			g.drawImage(image, (col + 1) * 18, (row + 2) * 18, Graphics.TOP | Graphics.LEFT);


		if (phase != 0)
			drawer.draw(g);
	}

	public void explode(short direction) {
		
		// lit lets a tile explode only once; a later particle arriving does nothing.
		if (!this.lit) {

			lit = true;

			if (phase == 100) {

				board.floodClear(col, row);


			}

			phase = 0;

			lastSide = direction;

			int sx, sy, sx2, sy2;

			sx = (col + 1) * 18;

			sy = (row + 2) * 18;

			sx2 = (col + 1) * 18 + 9;

			sy2 = (row + 2) * 18 + 9;


			// direction is the entry side. The particle runs from that edge's midpoint to the
			// center and carries the opposite code, so a top entry sends it down as 2.
			switch (direction) {

			case 0:

				animTicks = 10;

				spawnParticle(sx+9,sy,sx2,sy2,2);
				
				break;

			case 1:
				
				animTicks = 10;	

				spawnParticle(sx+18,sy+9,sx2,sy2,3);

				break;

			case 2:

				animTicks = 10;

				spawnParticle(sx+9,sy+18,sx2,sy2,0);
				
				break;

			case 3:

				animTicks = 10;	

				spawnParticle(sx,sy+9,sx2,sy2,1);
				
				break;

			}


		}

	}

	/**
	 * Takes a particle from the board's pool and launches it between the two points, passing this
	 * tile.
	 */
	private void spawnParticle(int sx, int sy, int sx2, int sy2, int dir)
	{

		Rocket particle = board.particles.acquire();

		particle.launch(sx, sy, sx2, sy2, dir, this);

	}

	public void update() {


		// The value 10 is held for one call so the block below can start the exit particles.
		if (animTicks != 10)

			animTicks--;

		// When the counter reaches zero, each recorded neighbor explodes from the side facing this
		// tile. An open top with no recorded neighbor starts a curtain drop instead.
		if (animTicks == 0)
		{

			if (phase == 100) {

				phase = 0;

				board.floodClear(col, row);


			}

			if (linkRight) {

				if (neighbors[1] != null)
				{
					((WireTile) board.tileAt(neighbors[1].getCol(),
											 neighbors[1].getRow())).explode((short) 3);
				}

			}

			if (linkUp) {

				if (neighbors[0] != null )
				{
					((WireTile) board.tileAt(neighbors[0].getCol(),
											 neighbors[0].getRow())).explode((short) 2);
				}
				else{

					if (0 == board.tileAt(col, (short) (row - 1)).getKind())
					{
						((Curtain) board.tileAt(col, (short) (row - 1))).startDrop();
					}
				}

			}

			if (linkLeft)
			{

				if (neighbors[3] != null)
					{
					
					((WireTile) board.tileAt(neighbors[3].getCol(),
											 neighbors[3].getRow())).explode((short) 1);
					
				}

			}

			if (linkDown)
			{

				if (neighbors[2] != null )
				{
					((WireTile) board.tileAt(neighbors[2].getCol(),
											 neighbors[2].getRow())).explode((short) 0);
				
				}
			}

		}
		
		// Sets state 4 and resets the counter to the number of open sides other than the entry.
		// For example, a straight entered from the left sends one particle right, and its
		// neighbors explode on the next update.
		if (animTicks == 10)
		{
			state = 4;
			
			currentImage();
			
			animTicks = 0;
			
			int cx, cy;
			
			cx = (col + 1) * 18 + 9;
			
			cy = (row + 2) * 18 + 9;
			
			int sx = (col + 1) * 18;
			
			int sy = (row + 2) * 18;
			
			if (linkUp && lastSide != 0)
			{
				
				animTicks++;
				
				spawnParticle(cx,cy,sx+9,sy,0);
				
			}
			
			if (linkLeft && lastSide != 3)
			{
				
				animTicks++;

				spawnParticle(cx,cy,sx,sy+9,3);

				
			}
			
			
			if (linkDown && lastSide!= 2)
			{
				
				animTicks++;
				
				sy+=18;

				spawnParticle(cx,cy,sx+9,sy,2);

				
			}
			
			if (linkRight && lastSide != 1)
			{
				
				animTicks++;

				spawnParticle(cx,cy,sx+18,sy+9,1);
				
			}
			
		}

	}
	
	public Image currentImage() {
		if (state != 4) {
			drawer.visible = true;
			// The drawer sits 5 pixels right of the tile image's corner.
			drawer.posX = (col + 1) * 18 + 5;
			drawer.posY = (row + 2) * 18;

			switch (phase) {

			case 1:
			case 2:
			case 3:
			case 5:
			case 10:

				// Maps the coin phases to frames 0 to 4; for example, phase 5 gives frame 3.
				int frame = phase == 1? 0  :
					
					phase == 2? 1 : phase == 3? 2 : phase == 5? 3 : 4;

				drawer.stopAtFrame(frame);

				break;

			case 100:

				drawer.stopAtFrame(6);

				break;

			case 101:

				drawer.stopAtFrame(5);

				break;

			}

		}

		// States 0 to 2 pick their own column, state 3 is drawn like 2, and state 4 uses column 3.
		// A straight at rotation 1 in state 3 gives ropeFrames[2][2].
		if (state != 4)
			return board.ropeFrames[turnSetting + rotation][state == 3 ? 2 : state];

		return board.ropeFrames[turnSetting + rotation][3];

	}

}
