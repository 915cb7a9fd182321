package unnamed;

/**
 * A cell the player entered that sets something off: its code (4 diamond, 5 TNT) and place.
 */
public final class Trigger {

    private final int type;
    private final int row;
    private final int col;

    /**
     * row comes before col here, unlike TiledLayer's (col, row).
     */
    public Trigger(int type, int row, int col) {
        this.type = type;
        this.row = row;
        this.col = col;
    }

    public int getType() {
        return type;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
