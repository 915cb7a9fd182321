/*
 * Stand-in for the outside smapps library, which can't be had here: a small working soft-key bar
 * and one-choice popup with only the members GameScreen calls.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Draws a bar at the top and one at the bottom of the screen, and a popup with one choice that
 * the fire key, a soft key or a touch takes.
 */
public final class SoftKeyBar {

    /** The id of the popup's one choice. */
    public static final int ACTION_CONTINUE = 1;

    /** The id of the choice the popup last gave. */
    public static int selectedAction;

    private final int width;
    private final int height;
    private final int barHeight;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean popup;
    private boolean chosen;

    private SoftKeyBar(int width, int height) {
        this.width = width;
        this.height = height;
        barHeight = height * 5 / 100;
    }

    public static SoftKeyBar create(MIDlet midlet, int width, int height, Canvas canvas,
            SoftKeyListener listener, boolean isRFWP) {
        return new SoftKeyBar(width, height);
    }

    public int getTopHeight() {
        return barHeight;
    }

    public int getBottomHeight() {
        return barHeight;
    }

    public void setPressed(boolean left, boolean right) {
        leftPressed = left;
        rightPressed = right;
    }

    /**
     * Draws the top bar, highlighted while the left side is pressed, and the bottom bar,
     * highlighted while the right side is pressed.
     */
    public void paint(Graphics g, int x, int y) {
        g.setColor(leftPressed ? 0x806020 : 0x402810);
        g.fillRect(x, y, width, barHeight);
        g.setColor(rightPressed ? 0x806020 : 0x402810);
        g.fillRect(x, y + height - barHeight, width, barHeight);
    }

    /** Showing the popup anew clears any earlier choice. */
    public void setPopup(boolean show) {
        if (show && !popup) {
            chosen = false;
        }
        popup = show;
    }

    /**
     * Draws the popup; returns true while it waits, and false once after its choice was taken.
     */
    public boolean paintPopup(Graphics g) {
        int w = width * 70 / 100;
        int h = height * 25 / 100;
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        g.setColor(0x402810);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(Font.getDefaultFont());
        g.drawString("Continue", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        if (chosen) {
            chosen = false;
            popup = false;
            return false;
        }
        return true;
    }

    public void keyPressed(int keyCode) {
        if (popup && (keyCode == -5 || keyCode == -6 || keyCode == -7)) {
            choose();
        }
    }

    public void pointerPressed(int x, int y) {
        if (popup) {
            choose();
        }
    }

    private void choose() {
        selectedAction = ACTION_CONTINUE;
        chosen = true;
    }
}
