package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The level's cells as a TiledLayer; a level code n is drawn as tile n of the sheet, and 0 as
 * an empty cell.
 */
public final class GameBoard {

    private final TiledLayer layer;
    private final int cellSize;
    private final int cols;
    private final int rows;
    private final TouchHandler handler;

    /**
     * Fits square cells between the soft-key bar at the top (5% of the height) and the on-screen
     * arrows, which with the bottom bar take the lowest 25%.
     */
    public GameBoard(int screenWidth, int screenHeight, int cols, int rows, int sheetColumns,
            TouchHandler handler, Image sheet, int tileCount) {
        this.cols = cols;
        this.rows = rows;
        this.handler = handler;
        // Square cells: the smaller of the width share and of 70% of the height shared by rows.
        // E.g. 240 by 320 with 13 by 13: min(18, 17) = 17.
        cellSize = Math.min(screenWidth / cols, screenHeight * 70 / 100 / rows);
        // Resampled so each tile is exactly one cell. tileCount / sheetColumns rounds down, so a
        // partial last row of tiles is dropped.
        Image tiles = ImageScaler.scaleImage(sheet, cellSize * sheetColumns,
                cellSize * (tileCount / sheetColumns));
        layer = new TiledLayer(cols, rows, tiles, cellSize, cellSize);
        // Centred across, starting below the 5% bar at the top.
        layer.setPosition((screenWidth - cellSize * cols) / 2, screenHeight * 5 / 100);
    }

    public int getCellWidth() {
        return cellSize;
    }

    public int getCellHeight() {
        return cellSize;
    }

    public int getOriginX() {
        return layer.getX();
    }

    public int getOriginY() {
        return layer.getY();
    }

    public void reset() {
        // Every cell becomes 0, the empty cell.
        layer.fillCells(0, 0, cols, rows, 0);
    }

    public void setCell(int col, int row, int tile) {
        layer.setCell(col, row, tile);
    }

    public TiledLayer getTiledLayer() {
        return layer;
    }

    public void setLevel(int[][] level) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // level is indexed [row][col], the layer (col, row). A code past the sheet's tile
                // count makes setCell throw.
                layer.setCell(col, row, level[row][col]);
            }
        }
        // The handler redraws once, after every cell is set.
        handler.refresh();
    }

    public void paint(Graphics g) {
        layer.paint(g);
    }
}
