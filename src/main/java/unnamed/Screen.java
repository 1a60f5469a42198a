/*
 * Base screen whose hooks all do nothing, so subclasses override only the ones they use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public void show(GameScreen2 gameScreen2) {
    }

    public void hide() {
    }

    public void keyPressed(int i) {
    }

    public void keyReleased(int i) {

    }

    public void paint(Graphics g) {

    }
}
