/*
 * Holds the story and instruction strings as static fields; the private constructor prevents
 * instances.
 */
package com.sensiblemobiles.InTheTemple;

/**
 * The game's texts.
 */
public final class Texts {

    public static String intro = "Deep in the jungle lies an old temple, full of diamonds and guarded by its keepers. "
            + "Catch every keeper to open the way out of each hall, and find your way through all twenty halls.";

    /**
     * Currently holds a single page of instructions.
     */
    public static String[] instructions = {
        "Move with the arrow keys or the arrows on screen. Walk into every keeper to catch it; "
            + "when the last one is caught the exit opens. Pick up diamonds on the way, "
            + "but keep off the TNT. Press any key to start."
    };

    private Texts() {
    }
}
