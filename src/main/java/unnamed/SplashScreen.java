/*
 * Plays the opening splash sequence on the game canvas, then gives the canvas to the main menu.
 * show loads the splash and logo images and starts the canvas timer at 500. Every paint call runs
 * advance first, which counts frames and sets the showSplash, showLogo and showCover flags that
 * paint reads. At the menu frame, finish stops the timer, makes the main menu the canvas's current
 * screen and restarts the timer at 350.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Screen {

	private int  frame;
	
	public MenuScreen menu;
	public GameScreen2 canvas;
	public void show(GameScreen2 canvas){
		showLogo = false;
		
		this.canvas=canvas;
		
		// Show splash screens
		showSplash = true;
		showCover = false;
		finished = false;
		
		splash = new ImageAsset("/res/sp.png");
		logoImage =   new ImageAsset("/res/cp.png");
		
		if (canvas != null){
			canvas.startTimer(500);
		}
	}
	
	public void hide(){
		canvas.stopTimer();
	}

	public void keyPressed(int key) { }

	public void keyReleased(int key) { }
	
	private boolean showLogo;
	public ImageAsset splash;
	private ImageAsset logoImage;
	public static ImageAsset cover;
	public boolean showSplash;
	public boolean showCover;
	
	public boolean finished;
	
	public void paint(Graphics g){
		
		if (finished) return;
		
		// With these arguments the splash shows while frame is 0 and 1, frame 2 switches to the
		// logo, 4 to the cover, and 6 ends the sequence; frame grows by one per paint.
		advance(2, 4, 6, 8);
		if( ! showSplash )
		{
			if (showLogo)
			{
				// Draw logo
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
				canvas.drawSprite(canvas.screenWidth / 2 - logoImage.getWidth() / 2, canvas.screenHeight / 2 - logoImage.getHeight() / 2, logoImage.getWidth(), logoImage.getHeight(), 0, 0, logoImage, g);	
			}
			if ( showCover)
			{
				// Drops the splash image once the cover is up; cover is static, so it is loaded
				// once and then shared.
				splash = null;
				if (cover == null)
					cover = new ImageAsset("/res/cover.png");
				canvas.drawSprite(0, 0, cover.getWidth(), cover.getHeight(), 0, 0, cover, g);
			}
		}
		else if( showSplash )
		{
			// Draw splash
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			canvas.drawSprite(canvas.screenWidth / 2 - splash.getWidth() / 2, canvas.screenHeight / 2 - splash.getHeight() / 2, splash.getWidth(), splash.getHeight(), 0, 0, splash, g);
		}
		
	}
	
	// Steps through splash, logo and cover, then switches to the menu
	private void advance(int logoFrame, int coverFrame, final int menuFrame, final int lastFrame)
	{
		if (finished)
			return;
		
		if( frame == logoFrame )
		{
			showSplash = false;
			showLogo = true;
			showCover = false;
		}
		else
		if( frame == coverFrame )
		{
			showSplash = showLogo = false;
			showCover = true;
		}
		else
		if( frame == menuFrame )
		{
				finish();
				finished = true;
				return;
		}
	
		frame++;
	}

	public void finish()
	{
		canvas.stopTimer();
		menu =canvas.mainMenu;
		canvas.currentScreen = menu;
		canvas.startTimer(350);	
	}
}
