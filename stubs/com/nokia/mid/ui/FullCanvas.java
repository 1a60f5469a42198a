/*
 * Stand-in for the Nokia UI API's FullCanvas, part of the phone's firmware: a MIDP Canvas that
 * takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands are inherited and accepted here, unlike in Nokia's FullCanvas, where addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
