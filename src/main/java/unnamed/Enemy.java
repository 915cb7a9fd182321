package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy: the walking kind paces its row, turning back at a blocked cell, the board's edge or
 * its limits; the other kind stands.
 */
public final class Enemy extends GridSprite {

    /** The type of the walking enemy (level code 15). */
    public static final int WALKING = 2;

    private int type;
    private boolean animated;
    private int limitRight;
    private int limitBottom;
    private int direction = 1;

    public Enemy(int x, int y, int row, int col, int cellHeight) {
        super(x, y, row, col);
        this.cellHeight = cellHeight;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** The right and bottom pixel bounds the walk keeps within. */
    public void setLimits(int right, int bottom) {
        limitRight = right;
        limitBottom = bottom;
    }

    public void paint(Graphics g) {
        // Walking and animation run in paint, so they advance once per painted frame.
        if (type == WALKING) {
            walk();
        }
        if (animated) {
            sprite.nextFrame();
        }
        super.paint(g);
    }

    /** Steps speed pixels on, or turns back where that step would leave open cells or limits. */
    private void walk() {
        int width = sprite.getWidth();
        // Only x changes; a walker keeps its row.
        int next = x + direction * speed;
        // The leading edge picks the cell: the right pixel moving right, the left one moving left.
        // E.g. origin 10, cells 20, width 20, x 48 moving right at speed 2: next 50, edge 69,
        // column 2.
        int edge = direction > 0 ? next + width - 1 : next;
        int cellWide = tiledLayer.getCellWidth();
        // Left of the board gives -1 so isOpen rejects it; integer division alone would round
        // small negatives to column 0.
        int nextCol = edge < tiledLayer.getX() ? -1 : (edge - tiledLayer.getX()) / cellWide;
        if (isOpen(nextCol, row) && next + width <= limitRight && y + sprite.getHeight() <= limitBottom) {
            x = next;
        } else {
            // A blocked step only turns the walker, so it never enters the blocked cell.
            direction = -direction;
        }
    }
}
