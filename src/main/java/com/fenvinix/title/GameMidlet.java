package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry MIDlet; it builds one GameScreen and stays reachable through a static field.
 */
public class GameMidlet extends MIDlet {
	
    private GameScreen canvas;
    
    public static GameMidlet instance;
    
    public GameMidlet() {
    	// TitleScreen reaches the MIDlet through this field to end the application.
    	instance = this;
    }

    /**
     * Starts the MIDlet, starting the main-class Canvas
     */
    public void startApp() {
        // startApp may run again after a pause; the check keeps a single GameScreen.
        if(canvas == null){
            canvas = new GameScreen(Display.getDisplay(this));
        }
    }
    
    /**
     * Not used
     */
    public void pauseApp() {
    }

    /**
     * Ends the screen loop once its current screen returns.
     * @param unconditional Whether the MIDlet must be destroyed
     */
    public void destroyApp(boolean unconditional) {
        unnamed.GameLoop.stopped = true;
    }
}
