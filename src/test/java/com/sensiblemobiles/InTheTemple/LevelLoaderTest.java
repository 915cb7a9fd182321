/*
 * Loads level 1 from the resources as a 13-by-13 grid and checks the row count, two whole rows and
 * the corner cell, covering parsing across line breaks and the final number.
 */
package com.sensiblemobiles.InTheTemple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelLoaderTest {

    @Test
    public void readsTheRowsOfALevelFile() {
        int[][] level = new LevelLoader().load("/res/level/level_1.txt", 13, 13);
        assertEquals(13, level.length);
        assertArrayEquals(new int[] {1, 1, 6, 0, 16, 0, 0, 0, 0, 0, 0, 0, 1}, level[5]);
        assertArrayEquals(new int[] {1, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, level[11]);
        assertEquals(1, level[12][12]);
    }
}
