/*
 * Stand-in for the Nokia UI API's DirectUtils, part of the phone's firmware: hands out the
 * DirectGraphics of a Graphics that draws on a mutable image in MicroEmulator, whose Graphics
 * tells its image through getImage (called by name, as the MIDlet's class loader has its own copy
 * of MicroEmulator's interface).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        final Image image;
        try {
            image = (Image) g.getClass().getMethod("getImage").invoke(g);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.toString());
        }
        return new DirectGraphics() {
            // The format argument is ignored, and the result is always 4444 ARGB, where Nokia's
            // getPixels follows the format it is given.
            public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
                int[] argb = new int[width * height];
                image.getRGB(argb, 0, width, x, y, width, height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = argb[row * width + col];
                        pixels[offset + row * scanlength + col] = (short) (((p >>> 16) & 0xF000) | ((p >>> 12) & 0x0F00) | ((p >>> 8) & 0x00F0) | ((p >>> 4) & 0x000F));
                    }
                }
            }
        };
    }
}
