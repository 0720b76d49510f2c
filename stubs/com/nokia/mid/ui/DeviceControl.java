/*
 * Stand-in for the phone's own device API (Nokia UI), which no registry serves.
 * The emulator has no backlight or vibrator, so both calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * The phone's class sets the backlight; this one ignores both arguments.
     */
    public static void setLights(int num, int level) {
    }

    public static void startVibra(int frequency, long duration) {
    }
}
