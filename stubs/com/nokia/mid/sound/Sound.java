/*
 * Stand-in for the phone's own sound API (Nokia UI), which no registry serves.
 * It plays nothing and is always in the stopped state 1.
 */
package com.nokia.mid.sound;

public class Sound {

    public Sound(int freq, long duration) {
    }

    public Sound(byte[] data, int type) {
    }

    /**
     * Silent here; the phone's Sound plays it, and getState meanwhile reports playing.
     */
    public void play(int loops) {
    }

    public int getState() {
        return 1;
    }
}
