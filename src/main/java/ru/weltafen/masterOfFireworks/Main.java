/*
 * Starts the game as a MIDlet: the constructor builds one Controller, startApp makes it the
 * current display, and destroyApp signals destruction only when unconditional.
 */
package ru.weltafen.masterOfFireworks;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Controller;

/**
 * Launcher class for the MOF game
 */
public class Main extends MIDlet {

    private Controller menu;

    public Main()
    {
        menu = new Controller(this);
    }

	public void startApp() {
		Display.getDisplay(this).setCurrent(menu);
	}

	public void pauseApp() {

	}

    public void destroyApp(boolean unconditional) {
        if (unconditional) {
            notifyDestroyed();
        }
    }
}
