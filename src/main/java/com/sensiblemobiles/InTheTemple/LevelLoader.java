/*
 * Reads a level resource into a rows-by-cols grid, filled row by row in the order the numbers
 * appear. Any character that is not a digit ends a number, so commas, spaces and line breaks all
 * act as separators.
 */
package com.sensiblemobiles.InTheTemple;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: rows of comma-separated cell codes.
 */
public final class LevelLoader {

    /** Returns the codes of the file at path, row by row, as int[rows][cols]. */
    public int[][] load(String path, int cols, int rows) {
        // The grid starts as zeros, so cells past the file's last number stay 0.
        int[][] level = new int[rows][cols];
        InputStream in = getClass().getResourceAsStream(path);
        try {
            int index = 0;
            int value = 0;
            boolean inNumber = false;
            int c;
            // Stops once rows * cols numbers are stored; any further numbers in the file are not
            // read.
            while (index < rows * cols && (c = in.read()) != -1) {
                if (c >= '0' && c <= '9') {
                    // Builds the number digit by digit: "16," gives 1, then 16, and the comma
                    // stores it.
                    value = value * 10 + c - '0';
                    inNumber = true;
                } else if (inNumber) {
                    // Row-major placement: with cols 13, the number at index 14 goes to row 1,
                    // column 1.
                    level[index / cols][index % cols] = value;
                    index++;
                    value = 0;
                    inNumber = false;
                }
            }
            // A final number with no separator after it is still stored.
            if (inNumber && index < rows * cols) {
                level[index / cols][index % cols] = value;
            }
            in.close();
        } catch (IOException e) {
            // On a read error the cells read so far are returned and the rest stay 0.
            e.printStackTrace();
        }
        return level;
    }
}
