/*
 * Draws one frame of an image laid out as a horizontal or vertical strip of equal frames.
 * drawFrame works out the frame size from the image size and frame count. It then shifts the whole
 * image so the wanted frame falls under a clip one frame in size, and moves both for the anchor
 * before drawing. If the image fails to load, it stays null and every draw does nothing.
 * Afterwards the clip is reset to the full 128x160 screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Encapsulates an image, consisting of several frames
 */
public class Sprite {

	public Image image;
	public int frameCount;

	private int layout;                                        //what kind of layout image uses (vertical strip, horizontal strip, etc)
	private int frameWidth = 0, frameHeight = 0;
	private int drawX = 0, drawY = 0;
	private int clipX = 0, clipY = 0;

	public final static int HORIZONTAL_STRIP = 0;
	public final static int VERTICAL_STRIP = 1;

	public Sprite(String resourcePath, int totalFrames, int imageLayout) {
		try {
			image = Image.createImage(resourcePath);
		}
		catch (IOException e) {
		}


		frameCount = totalFrames;
		layout = imageLayout;
	}

	/**
	 * Draws a single frame of the sprite
	 * @param g Graphics context
	 * @param frameIndex index of the frame to draw
	 * @param drawX horizontal drawing position
	 * @param drawY vertical drawing position
	 * @param anchor drawing anchor
	 */
	public void drawFrame(Graphics g, int frameIndex, int drawX, int drawY, int anchor) {
		if (image == null) return;

		switch (layout) {
			case HORIZONTAL_STRIP:
				frameWidth = image.getWidth() / frameCount;
				frameHeight = image.getHeight();
				// For example, a 160-pixel-wide strip of 8 frames has 20-pixel frames. Frame 3
				// drawn at x=50 puts the image at x=-10 while the clip starts at 50, which shows
				// image pixels 60 to 79.
				this.drawX = drawX - frameWidth * frameIndex;
				this.drawY = drawY;
				break;

			case VERTICAL_STRIP:
				frameWidth = image.getWidth();
				frameHeight = image.getHeight() / frameCount;
				this.drawX = drawX;
				this.drawY = drawY - frameHeight * frameIndex;
				break;
		}

		// Only the nine pairings of one vertical flag with one horizontal flag are handled. Any
		// other anchor leaves clipX and clipY from the previous call.
		switch (anchor) {
			case Graphics.TOP | Graphics.LEFT:
				this.clipX = drawX;
				this.clipY = drawY;
				break;

			case Graphics.TOP | Graphics.HCENTER:
				this.clipX = drawX - frameWidth / 2;
				this.clipY = drawY;
				this.drawX -= frameWidth / 2;
				break;

			case Graphics.TOP | Graphics.RIGHT:
				this.clipX = drawX - frameWidth;
				this.clipY = drawY;
				this.drawX -= frameWidth;
				break;

			case Graphics.VCENTER | Graphics.LEFT:
				this.clipX = drawX;
				this.clipY = drawY - frameHeight / 2;
				this.drawY -= frameHeight / 2;
				break;

			// For example, centring a 20-by-32 frame at (64, 80) puts the clip at (54, 64).
			case Graphics.VCENTER | Graphics.HCENTER:
				this.clipX = drawX - frameWidth / 2;
				this.clipY = drawY - frameHeight / 2;
				this.drawX -= frameWidth / 2;
				this.drawY -= frameHeight / 2;
				break;

			case Graphics.VCENTER | Graphics.RIGHT:
				this.clipX = drawX - frameWidth;
				this.clipY = drawY - frameHeight / 2;
				this.drawX -= frameWidth;
				this.drawY -= frameHeight / 2;
				break;

			case Graphics.BOTTOM | Graphics.LEFT:
				this.clipX = drawX;
				this.clipY = drawY - frameHeight;
				this.drawY -= frameHeight;
				break;

			case Graphics.BOTTOM | Graphics.HCENTER:
				this.clipX = drawX - frameWidth / 2;
				this.clipY = drawY - frameHeight;
				this.drawX -= frameWidth / 2;
				this.drawY -= frameHeight;
				break;

			case Graphics.BOTTOM | Graphics.RIGHT:
				this.clipX = drawX - frameWidth;
				this.clipY = drawY - frameHeight;
				this.drawX -= frameWidth;
				this.drawY -= frameHeight;
				break;

			default:
				break;
		}

		g.setClip(clipX, clipY, frameWidth, frameHeight);
		g.drawImage(image, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 160);
	}
}
