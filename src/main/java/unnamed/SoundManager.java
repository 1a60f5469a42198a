/*
 * Plays MIDI players kept in four slots, which loadPlayer fills from resources. play starts a slot
 * only when it is not muted and settings record 1 holds 1, which a freshly seeded store does, and
 * it leaves an already started player alone. Every method prints and swallows exceptions, so an
 * unloaded slot or bad resource only logs. muteAll stops only the Sound slots; running players
 * keep playing, but play starts no more.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {
    public final int slotCount = 4;
    public Sound[] sounds = new Sound[4];
    public Player[] players = new Player[4];
    public boolean muted;

    public SoundManager() {
    }

    public void loadPlayer(String path, int index) {
        try {
            InputStream is = getClass().getResourceAsStream(path);
            players[index] = Manager.createPlayer(is, "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(int index, boolean loop) {
        try {
            if (!muted && SettingsStore.readValue(1) == 1) {
                if (players[index].getState() == Player.STARTED) {
                    return;
                }
                // 1 plays the player once; -1 makes it loop until stopped.
                int loopCount = 1;
                if (loop)
                    loopCount = -1;
                players[index].stop();
                players[index].setLoopCount(loopCount);
                players[index].start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop(int index) {
        try {
            players[index].stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setMuted(boolean _muted) {
        muted = _muted;
    }

    public void unmute() {
        setMuted(false);
    }

    public void muteAll() {
        setMuted(true);
        for (int i = 0; i < sounds.length; ++i)
            if (sounds[i] != null)
                sounds[i].stop();
    }
}
