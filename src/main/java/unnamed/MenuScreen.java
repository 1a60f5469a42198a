/*
 * Runs the main menu, which is a row of three options cycled with left and right keys, plus a
 * confirm key that starts the game or opens a settings or highscore overlay. It also holds the
 * paint code for each state. show wires in the canvas and its game screen, loads assets and the
 * shared Stage once, and starts the canvas timer with 500; hide and activate stop that timer.
 * While an overlay flag is set, keyPressed only clears it and paint draws the overlay instead of
 * the option strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import brisavo.GameMIDlet;

public class MenuScreen extends Screen {
    public String[] mainMenuItems = {"Newgame", "Setting", "Highscore", "Instruction", "About", "Sound   : ", "Vibrate : "};
    public String[] commandLabels = {"确定", "退出", "返回"};
    public String[] keyHelpLines = {"5键是确定键", "2键是向上移动光标", "8键是向下移动光标", "4键是向左移动光标", "6键是向右移动光标"};
    /**
     * This is the highest selectedIndex, and selection cycles through 0 to lastOption, so there
     * are three options.
     */
    private static int lastOption = 2;
    private final int optionsX = 55;
    private final int optionsY = 75;
    public GameScreen2 canvas;
    public GameScreen gameScreen;
    public Stage stage;
    public int selectedIndex;
    public boolean initialized = false;
    public boolean assetsLoaded;
    public int settingRowY;
    public boolean showingInstruction;
    public boolean showingAbout;
    public boolean showingHighscore;
    public boolean showingSettings;
    private ImageAsset menuImage;
    private ImageAsset arrowImage;
    public ImageAsset backgroundImage;

    public MenuScreen() {
    }

    public void show(GameScreen2 canvas) {
        this.canvas = canvas;
        gameScreen = canvas.gameScreen;
        // Assets and the stage are created on the first show only. Later shows just restart the
        // timer.
        if (!initialized) {
            assetsLoaded = false;
            selectedIndex = 0;
            showingInstruction = false;
            showingAbout = false;
            showingHighscore = false;
            showingSettings = false;
            // Source row of the menu strip for case 1 of drawSelected; keyPressed switches it
            // between 39 and 52.
            settingRowY = 39;
            menuImage = new ImageAsset("/res/caidan.png");
            arrowImage = new ImageAsset("/res/imgjt.png");
            backgroundImage = new ImageAsset("/res/background.png");
            stage = new Stage();
            // assetsLoaded was cleared just above, so stage.open runs here exactly once, on the
            // first show.
            if (!assetsLoaded) {
                stage.open();
                assetsLoaded = true;
            }
            initialized = true;
        }
        // The timer starts on every show, not just the first.
        this.canvas.startTimer(500);
    }

    public void hide() {
        canvas.stopTimer();
    }

    public void keyPressed(int keyCode) {
        // An open overlay consumes the key: any key closes it and is not otherwise handled.
        if (showingAbout) {
            showingAbout = false;
        } else if (showingHighscore) {
            showingHighscore = false;
        } else if (showingSettings) {
            showingSettings = false;
        } else {
            switch (keyCode) {
                case -7: // right soft key
                    GameMIDlet.openWap();
                    break;
                case -6: // left soft key
                case -5:
                    // Confirm acts on the highlighted option: 0 hands over to the game, 1 opens
                    // the key help overlay, and 2 opens the highscore overlay.
                    switch (selectedIndex) {
                        case 0:
                            activate();
                            break;
                        case 1:
                            showingSettings = true;
                            break;
                        case 2:
                            showingHighscore = true;
                            break;
                    }
                    break;
                case -4: // right
                // 54 and 52 are the MIDP key codes for the 6 and 4 number keys, so those keys act
                // like right and left.
                case 54:
                    // settingRowY picks the source row in menuImage according to the music status.
                    if (canvas.musicStatus == "\u5f00")
                        settingRowY = 39;
                    else
                        settingRowY = 52;
                    selectedIndex++;
                    // Wraps past the end: from 2, right gives 3, which exceeds lastOption and
                    // becomes 0.
                    if (selectedIndex > lastOption) {
                        selectedIndex = 0;
                    }
                    break;
                case -3: // left
                case 52:
                    if (canvas.musicStatus == "\u5f00")
                        settingRowY = 39;
                    else
                        settingRowY = 52;
                    selectedIndex--;
                    // From 0, left gives -1, which wraps to lastOption, 2.
                    if (selectedIndex < 0) {
                        selectedIndex = lastOption;
                    }
                    break;
            }
        }
    }

    public void keyReleased(int keyCode) {
    }

    private void drawBackground(Graphics g) {
        canvas.drawSprite(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0, backgroundImage, g);
    }

    public void drawLogo(Graphics g) {
        canvas.drawSprite(0, 0, SplashScreen.cover.getWidth(), SplashScreen.cover.getHeight(), 0, 0, SplashScreen.cover, g);
    }

    public void paint(Graphics g) {
        g.setFont(canvas.font);
        // The cover is drawn first on every frame, and the overlay or option strip is painted over
        // it.
        drawLogo(g);
        if (showingHighscore) {
            drawBackground(g);
            g.setColor(0x00, 0x03, 0x67);
            drawHighscores(g);
        } else if (showingSettings) {
            drawBackground(g);
            g.setColor(0x00, 0x03, 0x67);
            drawTextLines(keyHelpLines, g);
        } else {
            // selectedIndex 0, 1 and 2 map to drawSelected cases 0, 2 and 3, which show menuImage
            // rows at source y 0, 13 and 26.
            switch (selectedIndex) {
                case 0:
                    drawSelected(0, g);
                    break;
                case 1:
                    drawSelected(2, g);
                    break;
                case 2:
                    drawSelected(3, g);
                    break;
            }
        }
    }

    /**
     * Stops the menu timer before handing control and the stage to the game screen.
     */
    public void activate() {
        canvas.stopTimer();
        canvas.currentScreen = gameScreen;
        gameScreen.setStage(stage);
        gameScreen.show(canvas);
    }

    private void drawSelected(int index, Graphics g) {
        // Soft key labels sit 18 px above the bottom: the first at the left edge, the second 33 px
        // in from the right.
        drawOutlinedText(g, commandLabels[0], 5, canvas.screenHeight - 18, 0);
        drawOutlinedText(g, commandLabels[1], canvas.screenWidth - 33, canvas.screenHeight - 18, 0);
        switch (index) {
            case 0:
                // The 53 by 13 strip is centred at y 170. The left arrow starts 10 px before it
                // and is cut from source x 0, and the right arrow starts 3 px after it and is cut
                // from source x 8. With a 176 px screen the strip starts at 61 and the arrows at
                // 51 and 117.
                canvas.drawSprite((canvas.screenWidth - 53) / 2, 170, 53, 13, 0, 0, menuImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 - 10, 170, 8, 13, 0, 0, arrowImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 + 53 + 3, 170, 8, 13, 8, 0, arrowImage, g);
                break;
            case 1:
                canvas.drawSprite((canvas.screenWidth - 53) / 2, 170, 53, 13, 0, settingRowY, menuImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 - 10, 170, 8, 13, 0, 0, arrowImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 + 53 + 3, 170, 8, 13, 8, 0, arrowImage, g);
                break;
            case 2:
                canvas.drawSprite((canvas.screenWidth - 53) / 2, 170, 53, 13, 0, 13, menuImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 - 10, 170, 8, 13, 0, 0, arrowImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 + 53 + 3, 170, 8, 13, 8, 0, arrowImage, g);
                break;
            case 3:
                canvas.drawSprite((canvas.screenWidth - 53) / 2, 170, 53, 13, 0, 26, menuImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 - 10, 170, 8, 13, 0, 0, arrowImage, g);
                canvas.drawSprite((canvas.screenWidth - 53) / 2 + 53 + 3, 170, 8, 13, 8, 0, arrowImage, g);
                break;
        }
    }

    public void drawTextLines(String[] lines, Graphics g) {
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedText(g, lines[i],
                    (canvas.screenWidth - canvas.font.stringWidth(lines[i])) / 2,
                    i * 18 + 25, 0);
        }
        drawOutlinedText(g, commandLabels[2], canvas.screenWidth - 33, canvas.screenHeight - 18, 0);
    }

    private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        // Draws the text eight times around its position before the centre: first a two-pixel
        // ring, then a one-pixel ring in another colour on top, then the text itself, so each
        // later pass covers part of the one before.
        g.setColor(42, 38, 185);
        g.drawString(text, x - 2, y, anchor);
        g.drawString(text, x + 2, y, anchor);
        g.drawString(text, x, y - 2, anchor);
        g.drawString(text, x, y + 2, anchor);

        g.setColor(15, 13, 101);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);

        g.setColor(92, 88, 245);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the stored scores, best first, as the setting overlay draws its lines.
     */
    private void drawHighscores(Graphics g) {
        g.setColor(canvas.colorWhite);
        // Fills lines from the end of stage.scores: with three scores, lines[0] is scores[2] and
        // lines[2] is scores[0].
        String[] lines = new String[stage.scores.length];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = String.valueOf(stage.scores[lines.length - 1 - i]);
        }
        drawTextLines(lines, g);
    }
}
