/*
 * Timer task whose every run calls tick() on the screen it was built with, when that screen is
 * non-null.
 */
package unnamed;

import java.util.TimerTask;

public class TickTask extends TimerTask {
    private GameScreen2 screen = null;

    public TickTask(GameScreen2 screen) {
        this.screen = screen;
    }

    public void run() {
        if (this.screen != null) {
            this.screen.tick();
        }
    }
}
