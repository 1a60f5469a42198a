/*
 * MIDlet entry point for the game. The constructor stores the instance in a static field so the
 * static openWap can make a platform request and then end the MIDlet. startApp builds the menu and
 * game canvas on the first start and shows the canvas; later starts restore the screen that was
 * current.
 */
package brisavo;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen2;
import unnamed.MenuScreen;

public class GameMIDlet extends MIDlet{
	public GameMIDlet(){
		instance=this;
	}
	protected void pauseApp() {		
	}

	protected void startApp() throws MIDletStateChangeException {
		// Null until a screen has been set, so resuming after a pause keeps the player's screen
		// rather than rebuilding it.
		Displayable returnScreen = Display.getDisplay(this).getCurrent();
		
		if(returnScreen == null){
			menu=new MenuScreen();
			canvas=new GameScreen2(this);
			Display.getDisplay(this).setCurrent(GameMIDlet.canvas);
		}else{
			Display.getDisplay(this).setCurrent(returnScreen);
		}
	}

	public static void openWap()
	  {
	      try
	      {
	         wapOpened = instance.platformRequest("http://203.0.113.10:82/game.php");
	         System.out.println("openWap OK");
	      }
	      catch(ConnectionNotFoundException e)
	      {
	        e.printStackTrace();
	      }
	      // The MIDlet ends whatever the answer: true means it must exit before the request is
	      // served, and leaving is what the key asks for.
	      canvas.midlet.notifyDestroyed();
	      canvas.stopTimer();
	  }
	
	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// Assumes startApp has already created canvas.
		canvas.mainMenu.stage.close();
		canvas = null;
	}

	//define the variables
	   public static MenuScreen menu;
	   public static GameScreen2 canvas;
	   public static boolean wapOpened;
	   public static GameMIDlet instance;

}
