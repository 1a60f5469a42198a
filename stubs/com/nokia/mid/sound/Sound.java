/*
 * Stand-in for the Nokia UI API's Sound, part of the phone's firmware. The game makes no Sound,
 * so there is never one playing to stop.
 */
package com.nokia.mid.sound;

public class Sound {
    /**
     * stop does nothing here, where Nokia's Sound stops its playback.
     */
    public void stop() {
    }
}
