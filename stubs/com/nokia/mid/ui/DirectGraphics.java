/*
 * Stand-in for the Nokia UI API's DirectGraphics, part of the phone's firmware: reads the pixels
 * of the image that a Graphics draws on.
 */
package com.nokia.mid.ui;

/**
 * Declares only getPixels, while Nokia's DirectGraphics also declares drawPixels, drawImage and
 * polygon methods.
 */
public interface DirectGraphics {
    int TYPE_USHORT_4444_ARGB = 4444;

    /**
     * Copies a width by height area at (x, y) into pixels, one short a pixel in the given format;
     * TYPE_USHORT_4444_ARGB is ARGB with four bits each.
     */
    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);
}
