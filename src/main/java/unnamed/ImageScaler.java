package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sizes taken as a percent of the screen, and resampled copies of images.
 */
public final class ImageScaler {

    private ImageScaler() {
    }

    /** Returns percent percent of size. */
    public static int scaleSize(int size, int percent) {
        // Rounds down: scaleSize(240, 15) is 36, scaleSize(99, 50) is 49.
        return size * percent / 100;
    }

    /** Returns a copy of source resampled to width by height, keeping its transparency. */
    public static Image scaleImage(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Nearest neighbour: each target pixel takes the source pixel at the same proportional
            // place, rounded down. E.g. 16 wide to 24: x 0, 1, 2 read 0, 0, 1.
            int sourceRow = (y * sourceHeight / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = sourcePixels[sourceRow + x * sourceWidth / width];
            }
        }
        // true keeps the alpha read by getRGB. A width or height of 0 makes createRGBImage throw.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
