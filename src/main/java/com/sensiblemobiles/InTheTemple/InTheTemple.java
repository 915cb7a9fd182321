package com.sensiblemobiles.InTheTemple;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts on the main menu.
 */
public final class InTheTemple extends MIDlet {

    /** The running instance. */
    public static InTheTemple midlet;
    /**
     * Set when the MIDlet is built, before startApp, so the menu and GameScreen can reach it
     * through midlet.
     */
    public static boolean isRFWP = false;
    /** GameScreen hands its actions on to MainCanvas while this is 1. */
    public int fulladSkipAction;

    public InTheTemple() {
        midlet = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the menu is made only the first time, and its
        // constructor sets instance.
        if (MainCanvas.instance == null) {
            new MainCanvas();
        }
        callMainCanvas();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void callMainCanvas() {
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
    }
}
