/*
 * Hands out reusable Rocket objects and moves and draws the ones in flight each frame. acquire
 * returns the first inactive rocket, and grows the array by five new rockets when all are busy.
 * drawActive reports whether any rocket is still in flight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pool of rockets that automatically manages their activity
 * */
public class RocketPool {

	private Rocket[] rockets;
	private byte size;

    private GameScreen assets;

	public RocketPool(GameScreen assets, byte numSlots) {
		size = numSlots;
        this.assets = assets;
		rockets = new Rocket[numSlots];

		for (byte i = 0; i < numSlots; ++i) {
			rockets[i] = new Rocket(assets.lightSprite, 0, 0, 0, 0, 0, null);
		}
	}

	public Rocket acquire() {
		//try allocating in pool
		for (int i = 0; i < rockets.length; i++) {
			if (!rockets[i].active) {
				return rockets[i];
			}
		}
		size += 5;
		Rocket[] newArray = new Rocket[size];

		//allocating more
		for (int i = 0; i < newArray.length; i++) {
			if (i < rockets.length)
				newArray[i] = rockets[i];
			else
				newArray[i] = new Rocket(assets.lightSprite, 0, 0, 0, 0, 0, null);
		}
		rockets = newArray;

		// The recursive call finds a free rocket, because the five added rockets start inactive.
		return acquire();
	}

	public boolean drawActive(Graphics g) {
		boolean anyActive = false;

		for (byte i = 0; i < size; ++i) {
			if (rockets[i].active) {
				anyActive = true;
				rockets[i].moveAndDraw(g);
			}
		}
		return anyActive;
	}
}
