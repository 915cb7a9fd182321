package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An item standing on its cell, animated by GameScreen through the 8 frames of its sheet.
 */
public final class Item {

    /**
     * A single sprite, stored at frameIndex, which stays 0.
     */
    public Sprite[] sprites = new Sprite[1];
    public int frameIndex;
    public int posX;
    public int posY;
    public int frame;

    /**
     * Loads item0.png to item3.png by type, scaled so each of its 8 frames is one cell square.
     */
    public Item(int x, int y, int type, int cellHeight) {
        posX = x;
        posY = y;
        try {
            Image sheet = Image.createImage("/res/game/item" + type + ".png");
            // The sheet must be 8 frames across and 1 down; when loading fails the sprite slot
            // stays null.
            sheet = ImageScaler.scaleImage(sheet, cellHeight * 8, cellHeight);
            sprites[frameIndex] = new Sprite(sheet, cellHeight, cellHeight);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
