/*
 * Full-screen main menu with two entries. Up and down toggle the highlighted entry and fire
 * carries it out; the left and right soft keys carry out Play and Exit directly, and a touch on an
 * entry's band carries that entry out. Play makes the single GameScreen the first time it is
 * needed and shows it; Exit ends the MIDlet. The constructor scales the background image to the
 * screen once and stores it in a static field that other screens draw too.
 */
package com.sensiblemobiles.InTheTemple;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.SoftKeyListener;
import unnamed.GameScreen;
import unnamed.ImageScaler;

/**
 * The main menu: Play and Exit, by arrows and fire, the soft keys or a touch.
 */
public final class MainCanvas extends Canvas implements SoftKeyListener {

    /**
     * PLAY and EXIT also serve as indexes into LABELS and as values of selected.
     */
    public static final int PLAY = 0;
    public static final int EXIT = 1;
    private static final String[] LABELS = {"Play", "Exit"};

    public static MainCanvas instance;
    /** Screen-sized; GameScreen draws it behind its text and end screens too. */
    public static Image background;
    public static boolean isTouch;

    private int selected = PLAY;

    public MainCanvas() {
        setFullScreenMode(true);
        instance = this;
        // A static field, so it reflects the most recently created canvas.
        isTouch = hasPointerEvents();
        try {
            // If the image fails to load, background stays null.
            background = ImageScaler.scaleImage(Image.createImage("/res/menu/mainbg.png"), getWidth(), getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(background, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < LABELS.length; i++) {
            g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(LABELS[i], getWidth() / 2, itemTop(i), Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        // The bottom corners label the soft keys: -6 on the left runs Play and -7 on the right
        // runs Exit.
        int bottom = getHeight() - 2;
        g.drawString(LABELS[PLAY], 2, bottom, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(LABELS[EXIT], getWidth() - 2, bottom, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private int itemTop(int item) {
        // Entries start halfway down, one eighth of the height apart: with a height of 320 they
        // are at 160 and 200.
        return getHeight() / 2 + item * getHeight() / 8;
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -1 || keyCode == -2) {
            // With only two entries, 1 - selected flips between them, so up and down have the same
            // effect.
            selected = 1 - selected;
        } else if (keyCode == -5) {
            onAction(selected);
        } else if (keyCode == -6) {
            onAction(PLAY);
        } else if (keyCode == -7) {
            onAction(EXIT);
        }
        repaint();
    }

    /** A touch on a label carries it out. */
    protected void pointerPressed(int x, int y) {
        for (int i = 0; i < LABELS.length; i++) {
            // Each entry's band is one eighth of the height tall, starting at its top, and spans
            // the full width.
            if (y >= itemTop(i) && y < itemTop(i) + getHeight() / 8) {
                onAction(i);
            }
        }
    }

    /** Play shows the one GameScreen, made on first use; Exit ends the MIDlet. */
    public void onAction(int id) {
        if (id == PLAY) {
            // Made only once; a later Play returns to the same GameScreen in whatever state it was
            // left.
            if (GameScreen.instance == null) {
                new GameScreen(InTheTemple.midlet);
            }
            Display.getDisplay(InTheTemple.midlet).setCurrent(GameScreen.instance);
        } else if (id == EXIT) {
            InTheTemple.midlet.notifyDestroyed();
        }
    }
}
