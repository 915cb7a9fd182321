package unnamed;

/**
 * Asked to redraw when what it shows has changed.
 */
public interface TouchHandler {

    /**
     * GameBoard calls this once, after setLevel has filled every cell.
     */
    void refresh();
}
