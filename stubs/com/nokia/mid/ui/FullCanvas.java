/*
 * Stand-in for the phone's own device API (Nokia UI), which no registry serves.
 * A Canvas that switches itself to full screen, so the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /**
     * Unlike the phone's FullCanvas, adding a Command here does not throw.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
