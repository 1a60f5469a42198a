/*
 * Runs the play screen of a tile-swapping game on a MIDP canvas, with GameBoard holding the game
 * state and GameScreen2 owning the timer, the music, the cursor and the dialog. show must run
 * before any key or paint call, because it fills in the canvas, dialog, cursor and menu fields
 * that the constructor leaves null. loadImages must also run before painting, since every sprite
 * field starts null. Two fire releases pick a cell and then an orthogonal neighbour, and that pair
 * is handed to GameBoard.startSwap. Each later frame then chooses its drawing routine by the
 * board's phase number. menuOpen, paused, bannerY and the background images are static, so every
 * instance shares them.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Play screen for the 8x8 board. It routes keys by screenPhase (0 to 3) and draws each frame by
 * the board's phase, with the pause strip, the in-game menu and the dialog drawn over it.
 */
public class GameScreen extends Screen
{

	/**
	 * Highlighted entry of the in-game menu, kept in 0..maxMenuIndex by the wrap-around in the up
	 * and down key handling.
	 */
	private int menuIndex;
	private int maxMenuIndex;
	private final int frameRate;
	/**
	 * True while the in-game menu is drawn over the board; it changes how the fire and up/down
	 * keys act and hides the selection from fire releases.
	 */
	public static boolean menuOpen;
	private String[] menuLabels;
	public int turnCount;
	public int shakeFrameCounter;
	// 用于点击的一个标志
	public boolean marked;
	public Random random;
	public GameBoard level;
	public GameScreen2 canvas;
	public MenuScreen menu;
	public Dialog dialog;
	/**
	 * While true, every handled game key except -7 is ignored, and paint draws the pause strip.
	 */
	public static boolean paused;
	public static ImageAsset gameOverImage;
	public ImageAsset levelUpImage;
	public static ImageAsset bgImage;
	public static ImageAsset bgImage2;
	public ImageAsset[] tileImages;
	public ImageAsset timerImage;
	public ImageAsset selectImage;
	public ImageAsset moveImage;
	public ImageAsset digitsImage;
	public Cursor cursor;
	public int idleTimer;
	public int panelWidth;
	public int panelHeight;
	public int boardY;
	public int boardX;
	/**
	 * Key routing and painting phase: 1 after resetGame, 3 after enterWait; keyPressed has no case
	 * for 3.
	 */
	public int screenPhase;
	public int scoreX;
	public int scoreY;
	public int gapA;
	public int tileSize;
	public int tileGap;
	// 点中的格子(tile)的坐标
	public Point selected;
	/**
	 * Neighbouring cell that the selected cell is swapped with; it is only meaningful after
	 * selectCell has called startSwap.
	 */
	public Point target;
	public MenuScreen progress;
	public Stage stage;
	public int barValue;
	public int barTarget;
	public int gapB;
	public int gapC;
	public static int bannerY;
	public int bannerHeight;
	public int stepMarginA;
	public int stepMarginB;
	public final int STATE_INIT = 0;
	public final int STATE_TITLE = 1;
	public final int STATE_PLAY = 2;
	public final int STATE_WAIT = 3;
	public final int STATE_MOVE = 4;
	public final int STATE_OVER = 5;
	public final int DIR_NONE = -1;
	public final int DIR_DOWN = 0;
	public final int DIR_LEFT = 1;
	public final int DIR_UP = 2;
	public final int DIR_RIGHT = 3;
	public final int DIR_FIRE = 4;
	public final int KEY_SET_A = 5;
	public final int KEY_SET_B = 6;
	public final int OPTION_0 = 0;
	public final int OPTION_1 = 1;
	public final int OPTION_2 = 2;
	public final int OPTION_3 = 3;
	public final int OPTION_4 = 4;
	public final int OPTION_5 = 5;
	public final int CHOICE_0 = 0;
	public final int CHOICE_1 = 1;
	public final int CHOICE_2 = 2;
	public final int CHOICE_3 = 3;
	public final int TYPE_0 = 0;
	public final int TYPE_1 = 1;
	public final int TYPE_2 = 2;
	public final int TYPE_3 = 3;
	public final int TYPE_4 = 4;
	public final int TYPE_5 = 5;
	public final int TYPE_6 = 6;
	public final int SLOT_5 = 5;
	public final int SLOT_7 = 7;
	public final int SLOT_LIMIT = 7;
	public final int PHASE_0 = 0;
	public final int PHASE_1 = 1;
	public final int PHASE_2 = 2;
	public final int PHASE_3 = 3;
	/**
	 * Cell that drawFlash animates; the cursor is moved there when the flash ends.
	 */
	public Point flashCell;
	/**
	 * Counts 0..5 while flashing and is reset to 0 after the sixth frame.
	 */
	public int flashStep;
	public boolean flashing;
	public int boardSize;
	public int offscreenRows;
	public boolean redrawNeeded;
	public int gapD;
	public int levelUpFrame;
	/**
	 * 0 makes the next show start a new game; 2, set by hide, makes show only restart the timer.
	 */
	public int mode;

	/**
	 * Plain comparisons used by the clipping code; abs returns Integer.MIN_VALUE unchanged,
	 * because negating it overflows.
	 */
	public int max(int a, int b)
	{
		if (a > b)
		{
			return a;
		}
		return b;
	}

	public int min(int a, int b)
	{
		if (a < b)
		{
			return a;
		}
		return b;
	}

	public int abs(int a)
	{
		if (a > 0)
		{
			return a;
		}
		return -a;
	}

	/**
	 * Sets the layout numbers: a tile is 21 pixels, so the 8x8 board covers 168x168 pixels from
	 * (boardX, boardY).
	 */
	public GameScreen()
	{
		this.frameRate = 30;
		this.menuLabels = new String[] { "\u8bbe\u7f6e\u58f0\u97f3:", "\u9000\u56de\u83dc\u5355", "\u9000\u51fa\u6e38\u620f" };
		this.menuIndex = 0;
		this.maxMenuIndex = 2;
		this.random = new Random();
		this.level = new GameBoard();
		this.tileImages = new ImageAsset[7];
		this.selected = new Point(0, 0);
		this.target = new Point(0, 0);
		this.flashCell = new Point(0, 0);
		this.progress = new MenuScreen();
		this.panelWidth = 128;
		this.panelHeight = 128;
		this.boardY = 3;
		this.boardX = 3;
		this.scoreX = 155;
		this.scoreY = 187;
		this.gapA = 0;
		this.tileSize = 21;
		this.tileGap = 3;
		this.gapB = 11;
		this.gapC = 16;
		GameScreen.bannerY = 182;
		this.bannerHeight = 208;
		this.stepMarginA = 3;
		this.stepMarginB = 2;
		this.boardSize = 8;
		this.offscreenRows = 5;
		this.gapD = 0;
		this.mode = 0;
	}

	/**
	 * Takes the shared canvas objects first, since every later method reads them through these
	 * fields.
	 */
	public void show(final GameScreen2 canvas)
	{
		this.canvas = canvas;
		this.dialog = canvas.dialog;
		this.cursor = canvas.cursor;
		this.menu = canvas.mainMenu;
		// Lifts the mute that stopMusic left on leaving or hiding the game, so the idle frames
		// start the music again.
		this.canvas.unmuteMusic();
		// A new game bounds the cursor to the 8x8 grid before resetGame centres it; isActive's
		// result is not used here.
		if (this.mode == 0)
		{
			final Bounds bounds = new Bounds(0, 0, this.boardSize, this.boardSize);
			this.cursor.reset(bounds, 0);
			this.resetGame();
			this.isActive();
			this.canvas.startTimer(10);
		}
		if (this.mode == 2)
		{
			this.canvas.startTimer(10);
		}
	}

	/**
	 * Records mode 2 so the next show resumes without resetting the board.
	 */
	public void hide()
	{
		this.mode = 2;
		this.canvas.stopTimer();
		this.onHidden();
	}

	/**
	 * Hands painting to the main menu and restarts the timer with 350 in place of the game's 10.
	 */
	public void openMenu()
	{
		this.canvas.stopTimer();
		this.menu = this.canvas.mainMenu;
		this.canvas.currentScreen = this.menu;
		this.canvas.startTimer(350);
	}

	/**
	 * Puts the board and every per-game flag back to their starting values and centres the cursor,
	 * at (4,4) on an 8x8 board.
	 */
	public void resetGame()
	{
		this.level.init();
		this.screenPhase = 1;
		this.flashStep = 0;
		this.flashing = false;
		this.redrawNeeded = true;
		this.marked = false;
		GameScreen.menuOpen = false;
		GameScreen.paused = false;
		this.idleTimer = 0;
		this.barValue = 0;
		this.barTarget = 0;
		this.turnCount = 0;
		this.shakeFrameCounter = -1;
		final Point center = new Point(this.boardSize / 2, this.boardSize / 2);
		this.cursor.setPosition(center);
	}

	public void handleInitKey(final int n)
	{
	}

	public void handleOverKey(final int n)
	{
	}

	private void exitGame()
	{
		this.canvas.stopTimer();
		this.canvas.midlet.notifyDestroyed();
	}

	/**
	 * Setting mode to 0 makes the next show start a new game. settingRowY is set on progress,
	 * which is a different MenuScreen from the canvas main menu that takes over here.
	 */
	public void returnToTitle()
	{
		this.canvas.stopTimer();
		this.mode = 0;
		// This compares against the music status constant; only that branch also stops the current
		// track.
		if (this.canvas.musicStatus == "\u5f00")
		{
			this.canvas.stopTrack();
			this.progress.settingRowY = 39;
		}
		else
		{
			this.progress.settingRowY = 52;
		}
		this.canvas.stopMusic();
		this.menu = this.canvas.mainMenu;
		this.canvas.currentScreen = this.menu;
		this.canvas.startTimer(350);
	}

	/**
	 * While the board is animating (phase not 0), any key just calls level.onIdle. In phase 0 the
	 * key codes pair up as -1/50 up, -2/56 down, -3/52 left, -4/54 right and -5/53 fire; 50 to 56
	 * are the numeric key codes of the MIDP Canvas.
	 */
	public void handleGameKey(final int n)
	{
		if (this.level.getPhase() != 0)
		{
			this.level.onIdle();
		}
		else
		{
			switch (n)
			{
				case -7:
				{
					// With the menu closed, -7 toggles the pause. With the menu open it closes the
					// menu without touching the pause.
					if (!GameScreen.menuOpen)
					{
						GameScreen.paused = !GameScreen.paused;
					}
					if (GameScreen.menuOpen)
					{
						GameScreen.menuOpen = !GameScreen.menuOpen;
						this.canvas.unmuteMusic();
						break;
					}
					break;
				}
				case -5:
				case 53:
				{
					if (GameScreen.paused)
					{
						break;
					}
					this.cursor.press();
					if (!GameScreen.menuOpen)
					{
						break;
					}
					// Every branch returns, so control never falls through into the -6 case, and
					// onMenuClosed runs once.
					switch (this.menuIndex)
					{
						default:
						{
							this.onMenuClosed();
							return;
						}
						case 0:
						{
							this.canvas.toggleSound();
							this.onMenuClosed();
							return;
						}
						case 1:
						{
							this.returnToTitle();
							this.onMenuClosed();
							return;
						}
						case 2:
						{
							this.exitGame();
							this.menuIndex = 0;
							this.onMenuClosed();
							return;
						}
					}
				}
				case -6:
				{
					if (GameScreen.paused)
					{
						break;
					}
					// -6 runs the highlighted entry without pressing the cursor. It opens the menu
					// only when the menu was closed, starting at entry 0 and stopping the music.
					if (GameScreen.menuOpen)
					{
						switch (this.menuIndex)
						{
							case 0:
							{
								this.canvas.toggleSound();
								break;
							}
							case 1:
							{
								this.returnToTitle();
								break;
							}
							case 2:
							{
								this.exitGame();
								this.menuIndex = 0;
								break;
							}
						}
					}
					if (!GameScreen.menuOpen)
					{
						GameScreen.menuOpen = !GameScreen.menuOpen;
						this.menuIndex = 0;
						this.canvas.stopMusic();
						break;
					}
					break;
				}
				case -4:
				case 54:
				{
					if (GameScreen.paused)
					{
						break;
					}
					this.cursor.moveRight();
					break;
				}
				case -3:
				case 52:
				{
					if (GameScreen.paused)
					{
						break;
					}
					this.cursor.moveLeft();
					break;
				}
				case -2:
				case 56:
				{
					if (GameScreen.paused)
					{
						break;
					}
					// With the menu open, up and down cycle the entry: from 2, down goes 3 and
					// wraps to 0; from 0, up goes -1 and wraps to 2. Left and right move the
					// cursor even with the menu open.
					if (GameScreen.menuOpen)
					{
						++this.menuIndex;
						if (this.menuIndex > this.maxMenuIndex)
						{
							this.menuIndex = 0;
						}
						break;
					}
					this.cursor.moveDown();
					break;
				}
				case -1:
				case 50:
				{
					if (GameScreen.paused)
					{
						break;
					}
					if (GameScreen.menuOpen)
					{
						--this.menuIndex;
						if (this.menuIndex < 0)
						{
							this.menuIndex = this.maxMenuIndex;
						}
						break;
					}
					this.cursor.moveUp();
					break;
				}
			}
			this.onMenuClosed();
		}
	}

	/**
	 * An open dialog takes every key first. A failed board sends play back to the title, but the
	 * key is still routed by screenPhase afterwards.
	 */
	public void keyPressed(final int n)
	{
		if (this.dialog.visible)
		{
			this.dialog.keyPressed(n);
			return;
		}
		if (this.level.isFailed())
		{
			this.returnToTitle();
		}
		switch (this.screenPhase)
		{
			// Case 0 has no break, so a key in phase 0 also reaches handleGameKey.
			case 0:
			{
				this.handleInitKey(n);
			}
			case 1:
			{
				this.handleGameKey(n);
				break;
			}
			case 2:
			{
				this.handleOverKey(n);
				break;
			}
		}
	}

	public void handleInitKeyReleased(final int n)
	{
	}

	/**
	 * Releases are routed like presses, except that phase 3 gets its own handler.
	 */
	public void keyReleased(final int n)
	{
		if (this.dialog.visible)
		{
			this.dialog.keyReleased(n);
			return;
		}
		switch (this.screenPhase)
		{
			case 0:
			{
				this.handleInitKeyReleased(n);
				break;
			}
			case 1:
			{
				this.handleGameKeyReleased(n);
				break;
			}
			case 2:
			{
				this.handleOverKeyReleased(n);
				break;
			}
			case 3:
			{
				this.handleMoveKeyReleased(n);
				break;
			}
		}
	}

	public void handleOverKeyReleased(final int n)
	{
		switch (n)
		{
			case -7:
			{
				this.clearOverState();
				this.screenPhase = 1;
				break;
			}
			case -5:
			case -6:
			{
				this.clearOverState();
				this.openMenu();
				break;
			}
		}
	}

	public void handleMoveKeyReleased(final int n)
	{
		switch (n)
		{
		}
	}

	/**
	 * A release in board phase 7 moves the screen to phase 3. In phase 0, direction releases stop
	 * the cursor's continuous movement.
	 */
	public void handleGameKeyReleased(final int n)
	{
		if (this.level.getPhase() != 0)
		{
			if (this.level.getPhase() == 7)
			{
				this.enterWait();
			}
		}
		else
		{
			switch (n)
			{
				case -4:
				case 54:
				{
					this.cursor.stopMovingRight();
					break;
				}
				case -3:
				case 52:
				{
					this.cursor.stopMovingLeft();
					break;
				}
				case -2:
				case 56:
				{
					this.cursor.stopMovingDown();
					break;
				}
				case -1:
				case 50:
				{
					this.cursor.stopMovingUp();
					break;
				}
				case -6:
				case -5:
				case 53:
				{
					if (GameScreen.paused)
					{
						break;
					}
					// Fire press presses the cursor and fire release releases it, so the two must
					// stay paired. A release with the in-game menu open marks no gem behind it.
					this.cursor.release();
					if (!GameScreen.menuOpen)
					{
						this.selectCell();
					}
					break;
				}
			}
		}
	}

	public void updateMoving()
	{
	}

	/**
	 * Picks between the flash animation and the phase-driven scene for the board layer.
	 */
	public void drawFrame(final Graphics graphics)
	{
		// Order matters: items are drawn over the board, and level.updateState runs after drawing, so
		// board changes show on the next frame.
		this.drawAnimatedBar(graphics);
		if (this.flashing)
		{
			this.drawFlash(graphics);
		}
		else
		{
			this.drawScene(graphics);
		}
		this.drawItems(graphics);
		this.level.updateState();
		if (this.level.isReady())
		{
			this.redrawNeeded = true;
		}
	}

	/**
	 * Layers are painted back to front: background, banner, board frame, score, level-up image,
	 * pause strip, menu and finally the dialog, so the dialog always ends up on top.
	 */
	public void paint(final Graphics graphics)
	{
		this.canvas.drawSprite(0, 0, GameScreen.bgImage.getWidth(), GameScreen.bgImage.getHeight(), 0, 0, GameScreen.bgImage, graphics);
		this.canvas.drawSprite(3, GameScreen.bannerY, GameScreen.bgImage2.getWidth(), GameScreen.bgImage2.getHeight(), 0, 0, GameScreen.bgImage2, graphics);
		switch (this.screenPhase)
		{
			case 0:
			case 1:
			{
				this.drawFrame(graphics);
				break;
			}
			case 2:
			{
				this.drawFrame(graphics);
				this.updateMoving();
				break;
			}
			case 3:
			{
				this.drawFrame(graphics);
				this.updateWaiting();
				break;
			}
		}
		this.drawScore(graphics);
		if (this.level.levelDone)
		{
			this.drawLevelUp(graphics);
		}
		if (GameScreen.paused)
		{
			graphics.setColor(0);
			// A black strip is drawn behind the pause text so the board does not show through it.
			graphics.fillRect(0, this.canvas.screenWidth / 2 - 10, this.canvas.screenHeight, 30);
			graphics.setColor(this.canvas.colorWhite);
			this.drawShadowText(graphics, "\u6e38\u620f\u6682\u505c\uff0c\u6309\u53f3\u8f6f\u952e\u8fd4\u56de", this.canvas.screenWidth / 2, this.canvas.screenHeight / 2 - 19, Graphics.HCENTER | Graphics.TOP);
		}
		if (GameScreen.menuOpen)
		{
			this.canvas.drawSprite(0, 0, this.menu.backgroundImage.getWidth(), this.menu.backgroundImage.getHeight(), 0, 0, this.menu.backgroundImage, graphics);
			// Each menu index is passed unchanged to drawMenu, which highlights that entry.
			switch (this.menuIndex)
			{
				case 0:
				{
					this.drawMenu(0, graphics);
					break;
				}
				case 1:
				{
					this.drawMenu(1, graphics);
					break;
				}
				case 2:
				{
					this.drawMenu(2, graphics);
					break;
				}
			}
			graphics.setColor(0, 3, 103);
			this.drawShadowText(graphics, "\u786e\u5b9a", 7, this.canvas.screenHeight - 18, 0);
			this.drawShadowText(graphics, "\u7ee7\u7eed\u6e38\u620f", this.canvas.screenWidth - 7, this.canvas.screenHeight - 18, Graphics.RIGHT | Graphics.TOP);
		}
		this.dialog.paint(graphics);
	}

	public void drawScore(final Graphics graphics)
	{
		this.drawNumber(this.scoreX, this.scoreY, this.level.getPoints(), graphics);
	}

	/**
	 * Draws a number centred on board-relative x and clipped vertically to the board rows 0..168.
	 * The source y is max(y,0) - y, so a number starting above the board drops its hidden top
	 * rows. Digits come out most significant first: for 305 the divisor goes 100, 10, 1, giving 3,
	 * 0 and 5.
	 */
	public void drawDigits(final int n, final int n2, int points, final Graphics graphics)
	{
		final int n3 = 0;
		final int n4 = this.boardSize * this.tileSize;
		final int n5 = n2 + this.digitsImage.getHeight();
		final int max = this.max(n2, n3);
		final int n6 = this.digitsImage.getHeight() - (n5 - max);
		final int min = this.min(n5, n4);
		final String value = String.valueOf(points);
		final int n7 = this.digitsImage.getWidth() / 10;
		int n8 = n - n7 * value.length() / 2;
		int length = value.length();
		while (length > 0)
		{
			int n9 = 1;
			for (int i = 0; i < length - 1; ++i)
			{
				n9 *= 10;
			}
			final int n10 = points / n9;
			points -= n10 * n9;
			this.canvas.drawSprite(this.boardX + n8, this.boardY + max, n7, min - max, n10 * n7, n6, this.digitsImage, graphics);
			--length;
			n8 += n7;
		}
	}

	public boolean isActive()
	{
		return true;
	}

	/**
	 * First release marks the cursor cell. A release on the same cell clears the mark. A release
	 * at Manhattan distance 1, e.g. from (3,4) to (3,5), starts a swap and leaves marked set. Any
	 * other cell, e.g. (4,5) at distance 2, becomes the new selection.
	 */
	public void selectCell()
	{
		if (!this.marked)
		{
			this.selected.x = this.cursor.getPosition().x;
			this.selected.y = this.cursor.getPosition().y;
			this.marked = true;
		}
		else if (this.cursor.getPosition().x == this.selected.x && this.cursor.getPosition().y == this.selected.y)
		{
			this.marked = false;
		}
		else if (this.abs(this.cursor.getPosition().x - this.selected.x) + this.abs(this.cursor.getPosition().y - this.selected.y) == 1)
		{
			this.target.x = this.cursor.getPosition().x;
			this.target.y = this.cursor.getPosition().y;
			this.level.startSwap(this.selected, this.target);
		}
		else
		{
			this.selected.x = this.cursor.getPosition().x;
			this.selected.y = this.cursor.getPosition().y;
		}
	}

	public void updateWaiting()
	{
	}

	public void clearOverState()
	{
	}

	/**
	 * Converts the selected grid cell to pixels: x = boardX + col*21.
	 */
	public void drawMark(final Graphics graphics)
	{
		final int n = this.boardX + this.selected.x * this.tileSize;
		final int n2 = this.boardY + this.selected.y * this.tileSize;
		this.canvas.drawSprite(n, n2, this.selectImage.getWidth(), this.selectImage.getHeight(), 0, 0, this.selectImage, graphics);
	}

	/**
	 * Draws frame n4 of gem n3 at board-relative pixel (n, n2), clipped to the 168x168 board.
	 * Example: n2 = -10 gives a bottom edge of 11, source y 10 and height 11, so only the lower 11
	 * rows show, at the board top. The source x adds n4*tileSize to select the animation frame.
	 */
	public void drawTile(final int n, final int n2, int n3, final int n4, final Graphics graphics)
	{
		final int n5 = 0;
		final int n6 = 0;
		final int n7 = this.boardSize * this.tileSize;
		final int n8 = this.boardSize * this.tileSize;
		final int n9 = n + this.tileSize;
		final int n10 = n2 + this.tileSize;
		if (n < n7 && n9 > n5 && n2 < n8 && n10 > n6)
		{
			final int max = this.max(n, n5);
			final int max2 = this.max(n2, n6);
			final int max3 = this.tileSize - (n9 - max) + n4 * this.tileSize;
			final int max4 = this.tileSize - (n10 - max2);
			final int min = this.min(n9, n7);
			final int min2 = this.min(n10, n8);
			this.canvas.drawSprite(max + this.boardX, max2 + this.boardY, min - max, min2 - max2, max3, max4, this.tileImages[n3], graphics);
		}
	}

	/**
	 * The seven tile strips are indexed by gem number 0..6, which getGem must stay within.
	 */
	public void loadImages()
	{
		this.tileImages[0] = new ImageAsset("/res/ani1.png");
		this.tileImages[1] = new ImageAsset("/res/ani2.png");
		this.tileImages[2] = new ImageAsset("/res/ani3.png");
		this.tileImages[3] = new ImageAsset("/res/ani4.png");
		this.tileImages[4] = new ImageAsset("/res/ani5.png");
		this.tileImages[5] = new ImageAsset("/res/ani6.png");
		this.tileImages[6] = new ImageAsset("/res/ani7.png");
		this.timerImage = new ImageAsset("/res/timescroll.png");
		this.digitsImage = new ImageAsset("/res/digits.png");
		this.levelUpImage = new ImageAsset("/res/levelup.png");
		this.selectImage = new ImageAsset("/res/MouseSeled.png");
		this.moveImage = new ImageAsset("/res/MouseMoveto.png");
		GameScreen.bgImage = new ImageAsset("/res/bg.png");
		GameScreen.bgImage2 = new ImageAsset("/res/background2.png");
		GameScreen.gameOverImage = new ImageAsset("/res/gameover.png");
	}

	public void onHidden()
	{
	}

	public void onMenuClosed()
	{
	}

	public void drawCursor(final Graphics graphics)
	{
		this.cursor.paint(graphics);
	}

	/**
	 * Each gem is lifted by its positive fall offset, while a negative offset is capped to the
	 * resting row by min. Tiles lifted above the board are clipped away by drawTile.
	 */
	public void drawGems(final Graphics graphics)
	{
		for (int i = 0; i < this.boardSize; ++i)
		{
			for (int j = 0; j < this.boardSize; ++j)
			{
				final int n = i * this.tileSize;
				final int n2 = j * this.tileSize;
				this.drawTile(n, this.min(n2 - this.level.getFallOffset(i, j), n2), this.level.getGem(i, j), 0, graphics);
			}
		}
	}

	/**
	 * Static cells are drawn first; the two cells in the swap are drawn last at the board's
	 * current pixel positions. The order of those last two flips with isSwapping, which decides
	 * whether the selected or the target gem is on top.
	 */
	public void drawSwap(final Graphics graphics)
	{
		for (int i = 0; i < this.boardSize; ++i)
		{
			for (int j = 0; j < this.boardSize; ++j)
			{
				if ((i != this.selected.x || j != this.selected.y) && (i != this.target.x || j != this.target.y))
				{
					final int gem = this.level.getGem(i, j);
					final int n = this.boardX + i * this.tileSize;
					final int n2 = this.boardY + j * this.tileSize;
					this.canvas.drawSprite(n, n2, this.tileSize, this.tileImages[gem].getHeight(), 0, 0, this.tileImages[gem], graphics);
				}
			}
		}
		final Point p1 = this.level.getCurrentStartPixel();
		final Point p2 = this.level.getCurrentEndPixel();
		if (this.level.isSwapping())
		{
			this.drawCellOverlay(p1.x, p1.y, this.level.getGem(this.selected.x, this.selected.y), this.selectImage, graphics);
			this.drawCellOverlay(p2.x, p2.y, this.level.getGem(this.target.x, this.target.y), this.moveImage, graphics);
		}
		else
		{
			this.drawCellOverlay(p2.x, p2.y, this.level.getGem(this.target.x, this.target.y), this.moveImage, graphics);
			this.drawCellOverlay(p1.x, p1.y, this.level.getGem(this.selected.x, this.selected.y), this.selectImage, graphics);
		}
	}

	/**
	 * Draws the gem at frame 0 and then the cursor image over it, at board-relative pixels.
	 */
	public void drawCellOverlay(final int n, final int n2, final int n3, final ImageAsset asset, final Graphics graphics)
	{
		this.canvas.drawSprite(this.boardX + n, this.boardY + n2, this.tileSize, this.tileSize, 0, 0, this.tileImages[n3], graphics);
		this.canvas.drawSprite(this.boardX + n, this.boardY + n2, asset.getWidth(), asset.getHeight(), 0, 0, asset, graphics);
	}

	/**
	 * Matched cells show animation frame stepCounter (source x = stepCounter*21); the rest show
	 * frame 0. Clearing marked drops the selection once matches are being shown.
	 */
	public void drawMatches(final Graphics graphics)
	{
		final int stepCounter = this.level.getStepCounter();
		for (int i = 0; i < this.boardSize; ++i)
		{
			for (int j = 0; j < this.boardSize; ++j)
			{
				final int gem = this.level.getGem(i, j);
				final int n = this.boardX + i * this.tileSize;
				final int n2 = this.boardY + j * this.tileSize;
				int n3;
				if (this.level.hasMatchAt(i, j))
				{
					n3 = stepCounter * this.tileSize;
				}
				else
				{
					n3 = 0;
				}
				this.canvas.drawSprite(n, n2, this.tileSize, this.tileSize, n3, 0, this.tileImages[gem], graphics);
			}
		}
		this.marked = false;
	}

	/**
	 * The frame index rises and falls over six calls: flashStep 0..5 gives frames 0,1,2,3,2,1.
	 * After the sixth call the flash ends and the cursor jumps to flashCell.
	 */
	public void drawFlash(final Graphics graphics)
	{
		int n = 0;
		if (this.flashStep >= 3)
		{
			n = 6 - this.flashStep;
		}
		else
		{
			n = this.flashStep;
		}
		for (int i = 0; i < this.boardSize; ++i)
		{
			for (int j = 0; j < this.boardSize; ++j)
			{
				final int gem = this.level.getGem(i, j);
				final int n2 = this.boardX + i * this.tileSize;
				final int n3 = this.boardY + j * this.tileSize;
				int n4;
				if (this.flashCell.x == i && this.flashCell.y == j)
				{
					n4 = n * this.tileSize;
				}
				else
				{
					n4 = 0;
				}
				this.canvas.drawSprite(n2, n3, this.tileSize, this.tileSize, n4, 0, this.tileImages[gem], graphics);
			}
		}
		++this.flashStep;
		if (this.flashStep >= 6)
		{
			this.flashing = false;
			this.flashStep = 0;
			this.cursor.setPosition(this.flashCell);
		}
	}

	/**
	 * An item's number is drawn while its top is below -tileSize*offscreenRows - tileSize, i.e. y
	 * > -126. Its y is clamped to 0 before drawing.
	 */
	public void drawItems(final Graphics graphics)
	{
		for (int i = 0; i < this.level.getItemCount(); ++i)
		{
			final Spawner item = this.level.getItem(i);
			if (item.origin.y + this.tileSize > -this.tileSize * this.offscreenRows)
			{
				this.drawDigits(item.origin.x, this.max(0, item.origin.y), item.points, graphics);
			}
		}
	}

	/**
	 * Unclipped version of drawDigits in screen pixels. The digit image holds ten equal glyphs
	 * side by side, so glyph width is width/10 and glyph d starts at d*width/10. The start x is
	 * shifted left by half the total width to centre the number; 0 prints as one glyph.
	 */
	public void drawNumber(final int n, final int n2, int points, final Graphics graphics)
	{
		final String value = String.valueOf(points);
		final int n3 = this.digitsImage.getWidth() / 10;
		int n4 = n - n3 * value.length() / 2;
		int length = value.length();
		while (length > 0)
		{
			int n5 = 1;
			for (int i = 0; i < length - 1; ++i)
			{
				n5 *= 10;
			}
			final int n6 = points / n5;
			points -= n6 * n5;
			this.canvas.drawSprite(n4, n2, n3, this.digitsImage.getHeight(), n6 * n3, 0, this.digitsImage, graphics);
			--length;
			n4 += n3;
		}
	}

	/**
	 * cellPositions is indexed row-major as y*8 + x and holds board-relative pixels. Cells whose y
	 * is past 168 are skipped.
	 */
	public void drawScatter(final Graphics graphics)
	{
		final int n = this.boardSize * this.tileSize;
		for (int i = 0; i < this.boardSize; ++i)
		{
			for (int j = 0; j < this.boardSize; ++j)
			{
				final Point position = this.level.cellPositions[j * this.boardSize + i];
				if (position.y <= n)
				{
					this.drawTile(position.x, position.y, this.level.getGem(i, j), 0, graphics);
				}
			}
		}
	}

	public void onStageClear()
	{
	}

	/**
	 * Moves barValue toward the board's progress by at most 2 per frame. From 2 toward 7 it goes
	 * 4, 6 and then 7, because the last gap of 1 is below the step.
	 */
	public void drawAnimatedBar(final Graphics graphics)
	{
		this.barTarget = this.level.getLevelProgress();
		final int n = this.barTarget - this.barValue;
		if (n != 0)
		{
			final int n2 = 2;
			int min;
			if (n2 > this.abs(n))
			{
				min = n;
			}
			else
			{
				min = n2 * (n / this.abs(n));
			}
			this.barValue += min;
		}
		this.drawTimer(this.barValue, graphics);
	}

	/**
	 * The destination x and the source x both shift with the bar value. While a level-up shows,
	 * the strip is drawn 3 pixels further left and only on even levelUpFrame values, so it blinks.
	 */
	public void drawTimer(final int x, final Graphics graphics)
	{
		if (this.level.levelDone)
		{
			if (this.levelUpFrame % 2 == 0)
			{
				this.canvas.drawSprite(x - 73, GameScreen.bannerY + 2, this.timerImage.getWidth(), this.timerImage.getHeight(), x - this.timerImage.getWidth(), 0, this.timerImage,
						graphics);
			}
		}
		else
		{
			this.canvas.drawSprite(x - 70, GameScreen.bannerY + 2, this.timerImage.getWidth(), this.timerImage.getHeight(), x - this.timerImage.getWidth(), 0, this.timerImage, graphics);
		}
	}

	public void enterWait()
	{
		this.screenPhase = 3;
	}

	public void drawGameOver(final Graphics graphics)
	{
		this.canvas.drawSprite(this.canvas.screenWidth / 2 - GameScreen.gameOverImage.getWidth() / 2, 0, GameScreen.gameOverImage.getWidth(), GameScreen.gameOverImage.getHeight(), 0, 0,
				GameScreen.gameOverImage, graphics);
	}

	/**
	 * Chooses the drawing by board phase: 1 falling gems, 2 the swap, 3 matches, 4 and 5 scattered
	 * positions, 6 only the onStageClear hook, 7 game over. Any other phase, including 0, is the
	 * idle board with mark, cursor and music restart.
	 */
	public void drawScene(final Graphics graphics)
	{
		switch (this.level.getPhase())
		{
			case 1:
			{
				this.drawGems(graphics);
				break;
			}
			case 2:
			{
				this.drawSwap(graphics);
				break;
			}
			case 3:
			{
				this.drawMatches(graphics);
				break;
			}
			case 4:
			case 5:
			{
				this.drawScatter(graphics);
				break;
			}
			case 6:
			{
				this.onStageClear();
				break;
			}
			case 7:
			{
				this.drawGameOver(graphics);
				// The dialog opens only when points exceed the best stored score. This check
				// runs on every frame of phase 7.
				if (this.stage.scores[4] < this.level.points)
				{
					this.showDialog();
				}
				break;
			}
			default:
			{
				for (int i = 0; i < this.boardSize; ++i)
				{
					for (int j = 0; j < this.boardSize; ++j)
					{
						final int gem = this.level.getGem(i, j);
						final int n = this.boardX + i * this.tileSize;
						final int n2 = this.boardY + j * this.tileSize;
						this.canvas.drawSprite(n, n2, this.tileSize, this.tileImages[gem].getHeight(), 0, 0, this.tileImages[gem], graphics);
					}
				}
				if (this.marked)
				{
					this.drawMark(graphics);
				}
				this.drawCursor(graphics);
				// Restarts the music on idle frames when the menu is closed and the status equals
				// the on constant. This is how unmuteMusic in show and the -7 key take effect.
				if (!GameScreen.menuOpen && this.canvas.musicStatus == "\u5f00")
				{
					this.canvas.startMusic();
				}
				break;
			}
		}
	}

	/**
	 * Shows the image for 8 paint calls while levelUpFrame counts 1..8. The ninth call resets the
	 * counter and clears levelDone, which also ends the timer blink.
	 */
	public void drawLevelUp(final Graphics graphics)
	{
		if (this.levelUpFrame < 8)
		{
			++this.levelUpFrame;
			this.canvas.drawSprite(this.canvas.screenWidth / 2 - this.levelUpImage.getWidth() / 2, this.canvas.screenHeight / 2, this.levelUpImage.getWidth(),
					this.levelUpImage.getHeight(), 0, 0, this.levelUpImage, graphics);
		}
		else
		{
			this.levelUpFrame = 0;
			this.level.levelDone = false;
		}
	}

	public void setStage(final Stage stage)
	{
		this.stage = stage;
	}

	public void showDialog()
	{
		this.dialog.show(this);
	}

	/**
	 * Each case draws the chosen entry with drawHighlightText and the other two with
	 * drawShadowText, keeping the rows at y 60, 78 and 96. Every entry is centred by its font
	 * width. The sound label has the current music status appended.
	 */
	public void drawMenu(final int n, final Graphics graphics)
	{
		graphics.setFont(this.canvas.font);
		switch (n)
		{
			case 0:
			{
				graphics.setColor(this.canvas.colorWhite);
				this.drawHighlightText(graphics, this.menuLabels[0] + this.canvas.musicStatus,
						(this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[0] + this.canvas.musicStatus)) / 2, 60, 0);
				graphics.setColor(0, 3, 103);
				this.drawShadowText(graphics, this.menuLabels[1], (this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[1])) / 2, 78, 0);
				this.drawShadowText(graphics, this.menuLabels[2], (this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[2])) / 2, 96, 0);
				break;
			}
			case 1:
			{
				graphics.setColor(this.canvas.colorWhite);
				this.drawHighlightText(graphics, this.menuLabels[1], (this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[1])) / 2, 78, 0);
				graphics.setColor(0, 3, 103);
				this.drawShadowText(graphics, this.menuLabels[0] + this.canvas.musicStatus,
						(this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[0] + this.canvas.musicStatus)) / 2, 60, 0);
				this.drawShadowText(graphics, this.menuLabels[2], (this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[2])) / 2, 96, 0);
				break;
			}
			case 2:
			{
				graphics.setColor(this.canvas.colorWhite);
				this.drawHighlightText(graphics, this.menuLabels[2], (this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[2])) / 2, 96, 0);
				graphics.setColor(0, 3, 103);
				this.drawShadowText(graphics, this.menuLabels[1], (this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[1])) / 2, 78, 0);
				this.drawShadowText(graphics, this.menuLabels[0] + this.canvas.musicStatus,
						(this.canvas.screenWidth - this.canvas.font.stringWidth(this.menuLabels[0] + this.canvas.musicStatus)) / 2, 60, 0);
				break;
			}
		}
	}

	/**
	 * Draws an outline at offsets of 2 and then 1 pixel before the face colour, and leaves the
	 * graphics colour set to the face colour. Any colour the caller set before the call is
	 * replaced.
	 */
	private void drawShadowText(final Graphics graphics, final String s, final int n, final int n2, final int n3)
	{
		graphics.setColor(42, 38, 185);
		graphics.drawString(s, n - 2, n2, n3);
		graphics.drawString(s, n + 2, n2, n3);
		graphics.drawString(s, n, n2 - 2, n3);
		graphics.drawString(s, n, n2 + 2, n3);
		graphics.setColor(15, 13, 101);
		graphics.drawString(s, n - 1, n2, n3);
		graphics.drawString(s, n + 1, n2, n3);
		graphics.drawString(s, n, n2 - 1, n3);
		graphics.drawString(s, n, n2 + 1, n3);
		graphics.setColor(92, 88, 245);
		graphics.drawString(s, n, n2, n3);
	}

	/**
	 * Same layering as drawShadowText, using the green highlight colours.
	 */
	private void drawHighlightText(final Graphics graphics, final String s, final int n, final int n2, final int n3)
	{
		graphics.setColor(190, 247, 92);
		graphics.drawString(s, n - 2, n2, n3);
		graphics.drawString(s, n + 2, n2, n3);
		graphics.drawString(s, n, n2 - 2, n3);
		graphics.drawString(s, n, n2 + 2, n3);
		graphics.setColor(92, 126, 10);
		graphics.drawString(s, n - 1, n2, n3);
		graphics.drawString(s, n + 1, n2, n3);
		graphics.drawString(s, n, n2 - 1, n3);
		graphics.drawString(s, n, n2 + 1, n3);
		graphics.setColor(145, 187, 45);
		graphics.drawString(s, n, n2, n3);
	}
}
