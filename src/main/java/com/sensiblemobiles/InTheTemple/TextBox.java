/*
 * Holds a rectangle and a string. paint breaks the string into lines at spaces, fitting as many
 * words on each line as its width allows, and draws each line one font height below the previous
 * one, clipped to the rectangle.
 */
package com.sensiblemobiles.InTheTemple;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text, wrapped at word breaks to the box's width.
 */
public final class TextBox {

    private int x;
    private int y;
    private int width;
    private int height;
    private String text = "";

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Draws the text in the current colour and font, clipped to the box. */
    public void paint(Graphics g) {
        Font font = g.getFont();
        // The clip replaces any earlier one and is not restored afterwards, so later drawing with
        // g stays inside the box.
        g.setClip(x, y, width, height);
        int lineY = y;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            while (end < text.length()) {
                // Adds one word at a time while the text from start still fits. The first word of
                // a line is kept even if it is too wide (end == start), so every pass moves
                // forward.
                int space = text.indexOf(' ', end + 1);
                int wordEnd = space < 0 ? text.length() : space;
                if (font.substringWidth(text, start, wordEnd - start) > width && end > start) {
                    break;
                }
                end = wordEnd;
            }
            g.drawSubstring(text, start, end - start, x, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += font.getHeight();
            // The + 1 skips the space at the break: for "ab cd" with room for only "ab", end is 2
            // and the next line starts at 3.
            start = end + 1;
        }
    }
}
