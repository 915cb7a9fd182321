package unnamed;

import java.util.Vector;

/**
 * The player: moves one cell for each arrow GameScreen hands it, gliding there over a few frames.
 */
public final class Player extends GridSprite {

    /** The frames a one-cell move takes at speed 1. */
    private static final int GLIDE_FRAMES = 4;

    /** 0 while standing; 1 while gliding to the next cell. */
    public int state;
    /** The key GameScreen handed over; used once. */
    public int pendingKey;
    private int status;

    public Player(int x, int y, int row, int col, GameScreen gameScreen) {
        super(x, y, row, col);
    }

    /**
     * Called every frame: starts a move from the pending arrow key when the cell it points to is
     * open, or glides on. Returns the Triggers of the cell the player arrived in, or null.
     */
    public Vector move(int keyCode) {
        // Standing: the pending key is taken and cleared even when the move is blocked, so a
        // blocked arrow is dropped, not kept.
        if (state == 0) {
            int key = pendingKey;
            pendingKey = 0;
            // -3 and -4 change the column, -1 and -2 the row; any other key changes neither and
            // starts no move.
            int nextCol = col + (key == -3 ? -1 : key == -4 ? 1 : 0);
            int nextRow = row + (key == -1 ? -1 : key == -2 ? 1 : 0);
            if ((nextCol != col || nextRow != row) && isOpen(nextCol, nextRow)) {
                col = nextCol;
                row = nextRow;
                // col and row change at once; x and y catch up over the next frames.
                state = 1;
            }
            return null;
        }
        int targetX = tiledLayer.getX() + col * cellWidth;
        int targetY = tiledLayer.getY() + row * cellHeight;
        // Each frame moves a quarter cell times speed, at least 1 pixel, and approach never
        // overshoots. E.g. cell 20 at speed 1 moves 5 pixels, so four frames.
        x = approach(x, targetX, Math.max(1, cellWidth * speed / GLIDE_FRAMES));
        y = approach(y, targetY, Math.max(1, cellHeight * speed / GLIDE_FRAMES));
        if (x != targetX || y != targetY) {
            return null;
        }
        state = 0;
        // The cell is acted on only when the glide ends.
        return enter();
    }

    /** 2 once after entering the exit, 1 once after entering TNT, else 0. */
    public int getStatus() {
        int current = status;
        // Reading clears the status, so each arrival is reported once.
        status = 0;
        return current;
    }

    private Vector enter() {
        int tile = tiledLayer.getCell(col, row);
        if (tile == 2) {
            // The exit sets status 2 but returns no Trigger.
            status = 2;
        } else if (tile == 4 || tile == 5) {
            if (tile == 4) {
                // A diamond is taken and its cell becomes floor; TNT stays on the board.
                tiledLayer.setCell(col, row, 0);
            } else {
                status = 1;
            }
            Vector triggers = new Vector();
            triggers.addElement(new Trigger(tile, row, col));
            return triggers;
        }
        return null;
    }

    private static int approach(int value, int target, int step) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }
}
