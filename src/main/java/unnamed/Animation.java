package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the frames of a Sprite at a given position on the screen.
 */
public class Animation {

	/**
	 * Never decremented, so index values are unique for the run.
	 */
	public static int instanceCount = 0;                            //number of instances

	public Sprite sprite;
	public int index;
	public int speed = 100;                                    //animation speed (speed units acquired per draw)
	public int elapsed = 0;
	public int posX, posY;											//position of the animation on the screen
	public int anchor;												//a mask, indicating anchor point relative to the sprite

	public boolean looping = false;                            //if true, the animation repeats endlessly
	public boolean visible;                                    //if false, the animation is invisible
	public int frame;                                            //current frame

	private int tickAccumulator;
	private boolean stopped;

	public Animation(Sprite s) {
		sprite = s;
		index = instanceCount++;
		tickAccumulator = 0;
		posX = 0;
		posY = 0;
		frame = 0;
		visible = true;
		anchor = Graphics.TOP | Graphics.LEFT;
	}

	public void advanceFrame() {
		int frameCount = sprite.frameCount;

		// After the last frame the animation wraps to frame 0. A non-looping animation stops
		// there. A frame beyond the last is left unchanged.
		if (frame < frameCount - 1)
			++frame;
		else if (frame == frameCount - 1) {
			frame = 0;
			if (!looping)
				stop();
		}

	}

	/**
	 * Draws the animation. The frame advances once every
	 * 100 speed units accumulated over the calls
	 */
	public void draw(Graphics g) {
		// The current frame is drawn before advancing, so each frame is shown at least once.
		if (visible)
			sprite.drawFrame(g, frame, posX, posY, anchor);

		if (!stopped) {
			// For example, speed 50 advances every second draw. Above 100, only one frame is
			// advanced per draw and the remainder keeps growing.
			tickAccumulator += speed;
			if (tickAccumulator >= 100) {
				advanceFrame();
				tickAccumulator -= 100;
			}
		}
	}

	public void start() {
		stopped = false;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Starts the animation from specified frame
	 */
	public void playFromFrame(int startFrame) {
		frame = startFrame;
		start();
	}

	/**
	 * Stops the animation on specified frame
	 */
	public void stopAtFrame(int stopFrame) {
		frame = stopFrame;
		stop();
	}
}
