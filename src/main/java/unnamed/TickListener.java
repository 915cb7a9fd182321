package unnamed;

/**
 * Advanced once a frame by the game's timer.
 */
public interface TickListener {

    /**
     * Each call is one frame; implementations step their state by one frame per call.
     */
    void tick();
}
