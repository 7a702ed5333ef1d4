/*
 * Shows a full-screen canvas and runs an SmsProgressTask on it while blocking the caller, then
 * returns to the previous screen with the task's result. The canvas records the latest key code
 * from key events. getKeyStates hands that code out once per poll and remaps it according to the
 * key layout number passed in.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class KeyMapCanvas
  extends GameCanvas
{
  private static KeyMapCanvas instance;
  private static Graphics graphics;
  private static Display display;
  private int keyLayout;
  private int lastKey;
  private int idleCounter = 0;
  
  /**
   * The canvas makes itself the current display at once, so it is visible before the task starts.
   */
  private KeyMapCanvas(boolean paramBoolean, MIDlet paramMIDlet, int paramInt)
  {
    super(false);
    setFullScreenMode(true);
    this.keyLayout = paramInt;
    graphics = getGraphics();
    display = Display.getDisplay(paramMIDlet);
    display.setCurrent(this);
  }
  
  /**
   * Only one dialog runs at a time, since the instance, graphics and display are static. They are
   * cleared afterwards, and the return value is whatever isFinished reports.
   */
  public static boolean runDialog(MIDlet paramMIDlet, Displayable paramDisplayable, String[] paramArrayOfString, int paramInt)
  {
    instance = new KeyMapCanvas(false, paramMIDlet, paramInt);
    Font localFont = Font.getFont(0, 0, 8);
    graphics.setFont(localFont);
    SmsProgressTask localSmsProgressTask = new SmsProgressTask(instance, graphics, paramArrayOfString);
    Thread localThread = new Thread(localSmsProgressTask);
    localThread.start();
    try
    {
      // The caller blocks here until the task's thread ends; an interruption is printed, and the
      // result is still read.
      localThread.join();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    boolean bool = localSmsProgressTask.isFinished();
    display.setCurrent(paramDisplayable);
    display = null;
    graphics = null;
    instance = null;
    return bool;
  }
  
  /**
   * Returns the last key code and clears it, so each press is reported once, and a poll with no
   * new press returns 0.
   */
  public final int getKeyStates()
  {
    int i = this.lastKey;
    this.lastKey = 0;
    KeyMapCanvas localKeyMapCanvas = this;
    boolean bool;
    // The first poll after construction returns the raw code unmapped; every later poll is
    // remapped.
    if (localKeyMapCanvas.idleCounter++ > 0)
    {
      if (localKeyMapCanvas.lastKey != 0) {
        localKeyMapCanvas.idleCounter = 0;
      }
      bool = true;
    }
    else
    {
      bool = false;
    }
    if (bool) {
      // Layout 0 passes keys through, while layouts 1 to 4 remap device codes onto -1..-7. For
      // example, layout 3 swaps -6 and -7, and layout 1 turns -20 into -5.
      if (this.keyLayout == 0) {
        switch (i)
        {
        case -1: 
          return -1;
        case -2: 
          return -2;
        case -3: 
          return -3;
        case -4: 
          return -4;
        case -5: 
          return -5;
        case -6: 
          return -6;
        case -7: 
          return -7;
        }
      } else if (this.keyLayout == 1) {
        switch (i)
        {
        case -1: 
          return -1;
        case -2: 
          return -3;
        case -5: 
          return -4;
        case -6: 
          return -2;
        case -20: 
          return -5;
        case -21: 
          return -6;
        case -22: 
          return -7;
        }
      } else if (this.keyLayout == 2) {
        switch (i)
        {
        case -1: 
          return -1;
        case -2: 
          return -2;
        case -3: 
          return -3;
        case -4: 
          return -4;
        case -5: 
          return -5;
        case -21: 
          return -6;
        case -22: 
          return -7;
        }
      } else if (this.keyLayout == 3) {
        switch (i)
        {
        case -1: 
          return -1;
        case -2: 
          return -2;
        case -3: 
          return -3;
        case -4: 
          return -4;
        case -5: 
          return -5;
        case -6: 
          return -7;
        case -7: 
          return -6;
        }
      } else if (this.keyLayout == 4) {
        switch (i)
        {
        case -1: 
          return -1;
        case -2: 
          return -2;
        case -3: 
          return -3;
        case -4: 
          return -4;
        case -5: 
          return -5;
        case -10: 
          return -6;
        case -11: 
          return -7;
        }
      }
      // Digits, '#' and '*' come back unchanged, and any code not matched above is returned as it
      // is.
      switch (i)
      {
      case 48: 
        return 48;
      case 49: 
        return 49;
      case 50: 
        return 50;
      case 51: 
        return 51;
      case 52: 
        return 52;
      case 53: 
        return 53;
      case 54: 
        return 54;
      case 55: 
        return 55;
      case 56: 
        return 56;
      case 57: 
        return 57;
      case 35: 
        return 35;
      case 42: 
        return 42;
      }
    }
    return i;
  }
  
  /**
   * Only the latest key between polls is kept; an earlier press is overwritten.
   */
  protected final void keyPressed(int paramInt)
  {
    this.lastKey = paramInt;
  }
  
  protected final void keyRepeated(int paramInt)
  {
    this.lastKey = paramInt;
  }
}
