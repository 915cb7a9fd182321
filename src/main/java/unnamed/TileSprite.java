package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * TileSprites are objects drawn on the screen, built from either the
 * diamond stone sheet or the TNT sheet.
 */
public final class TileSprite
{
	// A private field where we store a reference to the image that
	// contains all the tiles together.
	private Image sheet;
	// A field where we store a reference to the sprite built from the sheet.
	Sprite sprite;
	// A field where we store the frame of the tile we are at.
	int frame;
	// A field where we store how many columns the sprite consists
	// of.
	int columns;
	// A field in which we store the 'x' position of the tile
	// we are at.
	int originX;
	// A field in which we store the 'y' position of the tile
	// we are at.
	int originY;
	// A private field with the file names of the diamond stone and TNT sheets.
	private String[] tilePaths = {"/res/game/dstones.png", "/res/game/tnts.png"};
	
	// This is the constructor method of the class. Since there are two source images,
	// we have an integer field to specify the diamond data or tnt data.  
	public TileSprite(int x, int y, int dataType, int stoneWidth)
	{
		// Set of the positioning fields.
		originX = x;
		originY = y;
		// Create the sprite.
		try
		{
			// Load the sheet and scale it so each frame is stoneWidth square.
			// The sheet is scaled to exactly stoneWidth times the column count wide, so dividing the
			// width by that count gives each frame as stoneWidth square; for stoneWidth 20 the diamond
			// sheet becomes 140 by 20.
			sheet = Image.createImage(tilePaths[dataType]);
			// Only 0 picks the diamond sheet; any other dataType takes the TNT layout, although
			// tilePaths has just two entries.
			if (dataType == 0)
			{
				sheet = ImageScaler.scaleImage(sheet, (stoneWidth * 7), stoneWidth);
				sprite = new Sprite(sheet, (sheet.getWidth() / 7), sheet.getHeight());
				columns = 7;
			} else
			{
				// The TNT sheet holds 11 frames in one row, so it is scaled to 11 times stoneWidth
				// wide.
				sheet = ImageScaler.scaleImage(sheet, (stoneWidth * 11), stoneWidth);
				sprite = new Sprite(sheet, (sheet.getWidth() / 11), sheet.getHeight());
				columns = 11;
			}
		} catch (IOException ex)
		{
			// If the image fails to load, sprite stays null and columns stays 0.
			ex.printStackTrace();
		}
	}
}
