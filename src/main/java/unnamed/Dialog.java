/*
 * Draws a framed box with a heading and the score over the game-over picture, and records that
 * score as the new best when shown. show(GameScreen2) must run first, because paint takes the
 * screen width, font and colours from that canvas. After that, show(GameScreen) stores the score
 * and reveals the box, keyPressed hides it, and paint draws nothing while it is hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The new-record box drawn over the game-over picture. Any key hides it.
 */
public class Dialog extends Screen {
    public boolean visible;
    public int score;
    public GameScreen2 canvas;

    /**
     * Keeps the canvas for the screen size and font. The dialog starts hidden.
     */
    public void show(GameScreen2 canvas) {
        this.canvas = canvas;
        this.visible = false;
    }

    /**
     * Stores the game's points as the new best and shows them.
     */
    public void show(GameScreen game) {
        // addBest is called without comparing against the table, so the caller decides whether
        // this score counts as a record.
        this.score = game.level.getPoints();
        game.stage.addBest(this.score);
        this.visible = true;
    }

    public void keyPressed(int keyCode) {
        this.visible = false;
    }

    public void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        g.setFont(this.canvas.font);
        g.setColor(this.canvas.colorBlue);
        g.fillRect(28, 80, this.canvas.screenWidth - 56, 48);
        g.setColor(this.canvas.colorWhite);
        // drawRect covers width + 1 by height + 1 pixels, so the outline sits exactly on the
        // filled area: on a 176-pixel screen both span x 28 to 147 and y 80 to 127.
        g.drawRect(28, 80, this.canvas.screenWidth - 57, 47);
        // The first line reads "new record".
        g.setColor(this.canvas.colorYellow);
        g.drawString("\u65b0\u7eaa\u5f55", this.canvas.screenWidth / 2, 86, Graphics.HCENTER | Graphics.TOP);
        g.drawString(String.valueOf(this.score), this.canvas.screenWidth / 2, 106, Graphics.HCENTER | Graphics.TOP);
    }
}
