/*
 * Loads a MIDP image from a resource path. load returns 0 on success or -1 on IOException, leaving
 * image as it was; the constructor discards that code.
 */
package unnamed;

import java.io.IOException;

public class ImageAsset {
    public javax.microedition.lcdui.Image image = null;

    public ImageAsset(String filename) {
        load(filename);
    }

    public int load(String filename) {
        try {
            image = javax.microedition.lcdui.Image.createImage(filename);
        } catch (IOException ioe) {
            return -1;
        }
        return 0;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
