/*
 * Holds the state shared by sprites that stand on the board's TiledLayer: a pixel position (x, y)
 * and a cell (row, col), kept separately. Subclasses change x and y, and paint copies them into
 * the Sprite each frame, so the Sprite's own position is never the source of truth. Setup needs a
 * set order: setImage must run before paint or setVisible, and setTiledLayer, setColumns and
 * setRows must run before isOpen is used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A sprite that stands on the board's cells: what Player and Enemy share.
 */
public abstract class GridSprite {

    /**
     * Null until setImage is called.
     */
    protected Sprite sprite;
    protected TiledLayer tiledLayer;
    protected int columns;
    protected int rows;
    protected int widthInCells;
    protected int heightInCells;
    protected int cellWidth;
    protected int cellHeight;
    protected int speed;
    /**
     * Pixel top-left position; change these rather than the sprite's position, since paint
     * overwrites the sprite's position from them.
     */
    protected int x;
    protected int y;
    /**
     * The cell is not worked out from x and y; a subclass has to keep it up to date itself, as
     * Player does when it starts a move.
     */
    protected int row;
    protected int col;

    protected GridSprite(int x, int y, int row, int col) {
        this.x = x;
        this.y = y;
        this.row = row;
        this.col = col;
    }

    public void setTiledLayer(TiledLayer tiledLayer) {
        this.tiledLayer = tiledLayer;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setWidthInCells(int widthInCells) {
        this.widthInCells = widthInCells;
    }

    public void setHeightInCells(int heightInCells) {
        this.heightInCells = heightInCells;
    }

    public int getWidthInCells() {
        return widthInCells;
    }

    public int getHeightInCells() {
        return heightInCells;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    /** The image holds frameCols by frameRows frames of equal size. */
    public void setImage(Image image, int frameCols, int frameRows) {
        // Frame size comes from integer division: a 96-by-32 sheet split 3 by 1 gives 32-by-32
        // frames.
        sprite = new Sprite(image, image.getWidth() / frameCols, image.getHeight() / frameRows);
        // Positions the sprite now, so it is placed correctly even before the first paint.
        sprite.setPosition(x, y);
    }

    public void setVisible(boolean visible) {
        sprite.setVisible(visible);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void paint(Graphics g) {
        sprite.setPosition(x, y);
        sprite.paint(g);
    }

    /** Floor, exit, diamond and TNT cells can be walked on; the edge and every other tile stop. */
    protected boolean isOpen(int col, int row) {
        // Off-board cells count as blocked, and the check keeps getCell inside the grid.
        if (col < 0 || row < 0 || col >= columns || row >= rows) {
            return false;
        }
        int tile = tiledLayer.getCell(col, row);
        // Player.enter treats code 2 as the exit, 4 as a diamond and 5 as TNT, and 0 is an empty
        // cell.
        return tile == 0 || tile == 2 || tile == 4 || tile == 5;
    }
}
