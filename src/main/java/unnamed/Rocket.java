/*
 * Moves a looping light animation in a straight line, 5 pixels per call, towards a target in one
 * of four directions, and notifies a WireTile when it arrives. moveAndDraw first paints the
 * listener tile, then steps the position. Once the rocket is within 3 pixels of the target, it
 * calls the listener's update, marks itself inactive and skips drawing. The constructor builds the
 * animation once, and launch reuses the object for a new flight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Rocket {
	private int limitX, limitY;                        //end point
	private int posX, posY;                            //current position
	private int direction;                            //0 - up; 1 - right; 2 - down; 3 - left

	public boolean active;
	public WireTile listener;
	public Animation animation;

	public Rocket(Sprite sprite, int startX, int startY, int trgX, int trgY, int direction, WireTile listener) {
		limitX = trgX;
		limitY = trgY;
		this.direction = direction;
		this.listener = listener;

		posX = startX;
		posY = startY;
		animation = new Animation(sprite);
		animation.visible = true;
		animation.looping = true;
		animation.anchor = Graphics.HCENTER | Graphics.VCENTER;
	}

	public void launch(int startX, int startY, int trgX, int trgY, int direction, WireTile listener) {
		limitX = trgX;
		limitY = trgY;
		this.direction = direction;
		this.listener = listener;

		posX = startX;
		posY = startY;
		active = true;
	}

	public void moveAndDraw(Graphics g) {
		// listener must have been set by the constructor or by launch. Painting the tile first
		// keeps the rocket drawn on top of it.
		listener.paint(g);

		switch (direction) {
			case 0: {
				posY -= 5;
				// For example, starting at y=50 with limitY=30, y goes 45, 40, 35 and then 30.
				// Since 30 is at most 33, the flight ends on the fourth call.
				if (posY <= (limitY + 3)) {
					listener.update();
					active = false;
					return;
				}
				else {
					animation.posX = posX;
					animation.posY = posY;
				}
			}
			break;
			case 1: {
				posX += 5;
				if (posX >= (limitX - 3)){
					listener.update();
					active = false;
					return;
				}
				else {
					animation.posX = posX;
					animation.posY = posY;
				}
			}
			break;
			case 2: {
				posY += 5;
				if (posY >= (limitY - 3)) {
					listener.update();
					active = false;
					return;
				}
				else {
					animation.posX = posX;
					animation.posY = posY;
				}
			}
			break;
			case 3: {
				posX -= 5;
				if (posX <= (limitX + 3)) {
					listener.update();
					active = false;
					return;
				}
				else {
					animation.posX = posX;
					animation.posY = posY;
				}
			}
			break;
			default:
				break;
		}

		animation.draw(g);
	}
}
