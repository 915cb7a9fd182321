/*
 * Shows up to maxLevels level buttons, ten to a page in two rows of five, moved through by arrow
 * keys or touched directly. Choosing a level checks it against the unlocked level saved in a
 * record store; an unlocked level is read from its file by LevelLoader, handed to GameScreen, and
 * GameScreen is switched to its instructions state. The unlocked level is kept as decimal text in
 * record 1, and every read or save opens and closes the store. paint also reads the store, so a
 * newly saved value shows on the next paint.
 */
package com.sensiblemobiles.InTheTemple;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameScreen;

/**
 * The level menu: the levels on two pages of buttons, those above the saved unlocked level
 * locked.
 */
public final class LevelMenu {

    /**
     * Record 1 of this store holds the highest unlocked level as decimal text.
     */
    private static final String STORE_NAME = "UnlockedLevel";
    private static final int PER_PAGE = 10;
    private static final int BUTTON_COLUMNS = 5;
    /** GameScreen's instructions state. */
    private static final int STATE_INSTRUCTIONS = 7;

    /** The page shown: 0 or 1. */
    public int page;
    /** The 0-based index of the selected level. */
    public int selectedIndex;

    private final int width;
    private final int height;
    private final int rows;
    private final int cols;
    private final int maxLevels;
    private final int spacing;
    private final int buttonSize;
    private final int gridTop;

    public LevelMenu(int width, int height, int rows, int cols, int maxLevels) {
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.cols = cols;
        this.maxLevels = maxLevels;
        // With a width of 240, spacing is 48 and buttonSize is 38, which leaves a 5-pixel margin
        // on each side of a button.
        spacing = width / BUTTON_COLUMNS;
        buttonSize = spacing * 80 / 100;
        gridTop = height * 30 / 100;
    }

    /** Arrows move the selection, turning the page with it; fire chooses the selected level. */
    public void keyPressed(int keyCode) {
        // Works on a copy, so a move past either end of the list is dropped and the selection
        // stays where it was.
        int index = selectedIndex;
        if (keyCode == -3) {
            index--;
        } else if (keyCode == -4) {
            index++;
        } else if (keyCode == -1) {
            // Up and down move a whole row of five buttons.
            index -= BUTTON_COLUMNS;
        } else if (keyCode == -2) {
            index += BUTTON_COLUMNS;
        } else if (keyCode == -5) {
            // Fire does not change index, so the range check below leaves the selection as it is.
            choose(selectedIndex);
        }
        // The page follows the selection: index 12 gives page 1.
        if (index >= 0 && index < maxLevels) {
            selectedIndex = index;
            page = index / PER_PAGE;
        }
    }

    /** A touch on a level's button selects it, and chooses it when it is unlocked. */
    public void pointerPressed(int x, int y) {
        // Touches above the grid, on the title, are ignored.
        if (y < gridTop) {
            return;
        }
        int column = x / spacing;
        int row = (y - gridTop) / spacing;
        // Worked example: page 1, row 1, column 2 gives 10 + 5 + 2 = 17, which is level 18.
        int index = page * PER_PAGE + row * BUTTON_COLUMNS + column;
        // row must be below 2 and column below 5, so a touch under the second row or at the far
        // right edge does nothing. A locked button is still selected even though choose ignores
        // it.
        if (column < BUTTON_COLUMNS && row < PER_PAGE / BUTTON_COLUMNS && index < maxLevels) {
            selectedIndex = index;
            choose(index);
        }
    }

    public void paint(Graphics g) {
        g.drawImage(MainCanvas.background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Read from the record store on every paint.
        int unlocked = getUnlockedLevel();
        g.setColor(0xFFFFFF);
        g.drawString("Select level  " + (page + 1) + "/2", width / 2, height * 15 / 100,
                Graphics.HCENTER | Graphics.TOP);
        // On the last page, drawing stops at maxLevels.
        for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < maxLevels; i++) {
            int index = page * PER_PAGE + i;
            int x = (i % BUTTON_COLUMNS) * spacing + (spacing - buttonSize) / 2;
            int y = gridTop + (i / BUTTON_COLUMNS) * spacing;
            // unlocked is 1-based, so with 3 unlocked, indexes 0 to 2 are drawn as open.
            g.setColor(index < unlocked ? 0x806020 : 0x404040);
            g.fillRect(x, y, buttonSize, buttonSize);
            g.setColor(index == selectedIndex ? 0xFFFF00 : 0xFFFFFF);
            g.drawRect(x, y, buttonSize - 1, buttonSize - 1);
            g.drawString(index < unlocked ? String.valueOf(index + 1) : "x", x + buttonSize / 2,
                    y + buttonSize / 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** Loads an unlocked level into GameScreen and shows its instructions. */
    private void choose(int index) {
        // index is 0-based and the saved level is 1-based: index 2, which is level 3, needs at
        // least 3 unlocked.
        if (index + 1 > getUnlockedLevel()) {
            return;
        }
        // File numbers are 1-based; the board's cols and rows are passed through as the grid size.
        int[][] level = new LevelLoader().load("/res/level/level_" + (index + 1) + ".txt", cols, rows);
        GameScreen.instance.loadLevel(level);
        GameScreen.currentState = STATE_INSTRUCTIONS;
    }

    /** The highest unlocked level; 1 when nothing is saved. */
    public static int getUnlockedLevel() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                // An empty store, as on a first run, falls through to the default of 1.
                if (store.getNumRecords() > 0) {
                    return Integer.parseInt(new String(store.getRecord(1)));
                }
            } finally {
                // The finally block closes the store on the return path as well.
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static void saveUnlockedLevel(int level) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = String.valueOf(level).getBytes();
            // The first save adds a record; every later save overwrites record 1, which is the
            // record getUnlockedLevel reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
