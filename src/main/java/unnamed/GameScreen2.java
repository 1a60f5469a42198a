/*
 * Nokia full-screen canvas that owns the game's screens, music and frame loop. A Timer started by
 * startTimer runs TickTask. Its tick() raises framePending and repaints synchronously, and paint
 * draws the back buffer, hands drawing to currentScreen and clears the flag, so at most one frame
 * is outstanding. Key events go to currentScreen. showNotify builds the back buffer and re-shows
 * the screen; hideNotify stops music, hides the screen and drops the buffer.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import brisavo.GameMIDlet;

public class GameScreen2 extends FullCanvas {
    public final int colorPink;
    public final int colorYellow;
    public final int colorWhite;
    public final int colorBlue;
    public String musicStatus;
    public int screenWidth;
    public int screenHeight;
    public boolean framePending;
    public GameMIDlet midlet;
    private Image backBuffer;
    public Screen currentScreen;
    public Font font;
    public Timer timer;
    public TickTask tickTask;
    public MenuScreen mainMenu;
    public Cursor cursor;
    public GameScreen gameScreen;
    public GameScreen previousScreen;
    public Dialog dialog;
    public Random random;
    public SplashScreen splashScreen;
    /**
     * Static, so each instance's constructor replaces it.
     */
    protected static short[] palette;
    public SoundManager music;
    private final String musicResource;
    private boolean inputEnabled;
    public int soundState;

    public GameScreen2(GameMIDlet midlet) {
        this.colorPink = 16715775;
        this.colorYellow = 16776960;
        this.colorWhite = 16777215;
        this.colorBlue = 8618879;
        this.musicResource = "/res/music_pop_01.mid";
        this.soundState = 0;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.backBuffer = null;
        this.currentScreen = null;
        this.previousScreen = null;
        this.midlet = midlet;
        this.framePending = true;
        this.screenWidth = 176;
        this.screenHeight = 208;
        this.random = new Random();
        this.cursor = new Cursor(this);
        this.cursor.loadImage();
        this.gameScreen = new GameScreen();
        this.gameScreen.loadImages();
        this.dialog = new Dialog();
        this.dialog.show(this);
        this.splashScreen = new SplashScreen();
        this.inputEnabled = true;
        this.currentScreen = this.splashScreen;
        this.splashScreen.show(this);
        // startTimer schedules its own new TickTask rather than this one.
        this.tickTask = new TickTask(this);
        // Samples a freshly created screen-wide image, two rows high.
        this.palette = getPixels(Image.createImage(this.screenWidth, 2));
        // Offset every sampled pixel value by a fixed amount
        for (int i = 0; i < this.palette.length; i++) {
            // Masking with 65535 keeps the low 16 bits so the result fits the short.
            this.palette[i] = (short) (((this.palette[i] - 8604815) + 255) & 65535);
        }
        try {
            // A stored value of 1 shows 开 and anything else 关; if the store throws, musicStatus
            // stays null.
            this.musicStatus = SettingsStore.readValue(1) != 1 ? "关" : "开";
        } catch (Exception e) {
        }
        this.mainMenu = new MenuScreen();
        this.mainMenu.show(this);
        this.music = new SoundManager();
        // Loads the music into player slot 2, the slot that startMusic, stopMusic and stopTrack
        // use.
        this.music.loadPlayer(this.musicResource, 2);
    }

    public void startMusic() {
        this.music.play(2, true);
    }

    public void stopMusic() {
        this.music.muteAll();
        this.music.stop(2);
    }

    public void unmuteMusic() {
        this.music.unmute();
    }

    public void stopTrack() {
        this.music.stop(2);
    }

    protected void showNotify() {
        this.backBuffer = Image.createImage(getWidth(), getHeight());
        this.framePending = false;
        // framePending is cleared so the next tick can request a frame.
        this.currentScreen.show(this);
        if (GameMIDlet.wapOpened) {
            GameMIDlet.openWap();
        }
    }

    protected void hideNotify() {
        stopMusic();
        this.currentScreen.hide();
        // Counts as pending, so no tick asks for a frame while hidden.
        this.framePending = true;
        this.backBuffer = null;
    }

    // The flag is raised by tick() to request a frame and cleared once painted
    protected void paint(Graphics g) {
        // Repaints the system asks for between ticks draw nothing.
        if (!this.framePending) {
            return;
        }
        if (this.backBuffer != null) {
            g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        this.currentScreen.paint(g);
        this.framePending = false;
    }

    public void startTimer(int interval) {
        stopTimer();
        TickTask task = new TickTask(this);
        this.timer = new Timer();
        // Cancels any previous timer first so only one tick loop runs; the first tick fires at
        // once, then every interval milliseconds.
        this.timer.schedule(task, 0L, interval);
    }

    public void stopTimer() {
        if (this.timer == null) {
            return;
        }
        this.timer.cancel();
        this.timer = null;
    }

    public void tick() {
        // Skips while a frame is still pending or no screen is set; serviceRepaints blocks until
        // paint has run.
        if (this.framePending || this.currentScreen == null) {
            return;
        }
        this.framePending = true;
        repaint();
        serviceRepaints();
    }

    /**
     * Copies the image onto a mutable one and reads it as 16-bit ARGB 4444 values, row-major,
     * width*height entries; e.g. 176×2 gives 352.
     */
    public short[] getPixels(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image temp = Image.createImage(width, height);
        Graphics g = temp.getGraphics();
        g.drawImage(image, 0, 0, 0);
        short[] pixels = new short[width * height];
        DirectGraphics ga = DirectUtils.getDirectGraphics(g);
        ga.getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);
        return pixels;
    }

    /**
     * The first two arguments are the clip's top-left and the next two its size. The image is
     * drawn shifted left and up by the last two, so the sheet region starting there shows in the
     * clip. Restoring the clip reads the back buffer, so the canvas must have been shown.
     */
    public void drawSprite(int width, int height, int srcX, int srcY, int dstX, int dstY, ImageAsset asset, Graphics g) {
        if (asset.image == null || g == null) {
            return;
        }
        g.setClip(width, height, srcX, srcY);
        g.drawImage(asset.image, width - dstX, height - dstY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight());
    }

    protected void keyPressed(int keyCode) {
        if (this.inputEnabled) {
            this.currentScreen.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (this.inputEnabled) {
            this.currentScreen.keyReleased(keyCode);
        }
    }

    public void toggleSound() {
        try {
            // Writes 1 unless the stored value is already 1, in which case 0, then rereads it for
            // the label; a failure leaves the label as it was.
            SettingsStore.writeValue(1, SettingsStore.readValue(1) != 1 ? 1 : 0);
            this.musicStatus = SettingsStore.readValue(1) != 1 ? "关" : "开";
        } catch (Exception e) {
        }
    }
}
