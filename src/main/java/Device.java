/*
 * Runs the game on a full-screen MIDP canvas. The constructor fixes the screen size and copies it
 * into GameController, builds the version text, initializes the controller, then starts the
 * game-loop thread and a RefreshTask thread. Each pass of run advances GameController's state and
 * repaints, and the app is destroyed when an update returns true. The show, hide, pause and resume
 * calls switch a shared paused flag that the loop checks. Key events set and clear bits in the
 * shared keyState, which game code reads through held and pressed; digit keys also drive multi-tap
 * text entry into a char buffer, started by resetInput.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Device extends Canvas implements Runnable {
	
	
	private static Image offscreenBuffer;
	public static Random random;
	public static int width;
	public static int height;
	public static int halfWidth;
	public static Device instance;
	private static Thread gameThread;
	public static int frameCounter = 0;
	public static char [] versionText;
	public static String versionString;
	public static char [] inputBuffer;
	public static boolean ready;
	public static boolean gameLinkEnabled;
	public static String gameUrl;
	
	
	Device(){
		instance = this;
		setFullScreenMode(true);
		height = (short)getHeight();
		width =(short)getWidth();	
		// The sizes read from the canvas are replaced by a fixed 132 by 176 layout, and every
		// later size copies it, giving halfWidth and centerX 66 and centerY 88.
		height = 176;
		width = 132;
		Display.getDisplay((MIDlet)MIDletMM.instance);
		// The offscreen image is made only when the platform does not double-buffer; paint tests
		// it for null to choose buffered or direct drawing.
		if (!isDoubleBuffered())
			offscreenBuffer = Image.createImage((int) width, (int) height);
		
		// If the descriptor has no MIDlet-Version, getAppProperty returns null and
		// StringBuffer.append writes "null", so the text reads VERSION: null.
		String verString = ((MIDlet)MIDletMM.instance).getAppProperty("MIDlet-Version");
		TextTable.clearBuffer();
		TextTable.buffer.insert(0, "VERSION: ");
		TextTable.buffer.append(verString);
		versionText = new char[ TextTable.buffer.length()];
		TextTable.buffer.getChars(0, TextTable.buffer.length(), versionText, 0);
		GameController.screenWidth = width;
		GameController.screenHeight = height;
		GameController.centerX = halfWidth = width >> 1;
		GameController.centerY = height >> 1;
		
		// The controller is initialized before either thread starts, so the first update and paint
		// see its prepared state.
		GameController.init();
		random = new Random (System.currentTimeMillis());
		gameThread = new Thread(this);
		gameThread.start();
		
		Thread refreshThread = new Thread(new RefreshTask(this));
		refreshThread.start();
	}
	
   public final void resume()
   {
     System.gc();
     paused = false;
   }
 
   public final void pause()
   {
     suspendGame();
   }
   
   public static void freeMemory()
   {
     System.gc();
     Thread.yield();
   }
 
   protected final void showNotify()
   {
     System.gc();
     paused = false;
   }
 
   protected final void hideNotify()
   {
     suspendGame();
   }
 
   private static boolean paused = false;
   
   /**
    * Saves the current state only on the first call, so a second hide or pause while already
    * paused keeps the state from before pausing.
    */
   private static void suspendGame()
   {
     if (!paused) {
       Game.resumeState = GameController.currentState;
     }
     paused = true;
   }
 
   public final void run()
   {
	   // Any Exception or OutOfMemoryError lands in the catches at the end, which leave run, so
	   // the game thread stops and no more updates happen.
	   try {
		   for (;;) {
			   // While paused the loop only yields and clears keyState, so input held while hidden
			   // is dropped; when Game.type is 1 and Game.visible holds, state 6 is applied on
			   // every pass.
			   if (paused) {
				   if (Game.type == 1)
					   if (Game.visible) {
						   GameController.setNextState((byte) 6);
						   GameController.applyNextState();
					   }
				   keyState = 0;
				   Thread.yield();
		       continue;
		     }
	
		     final long millisec = System.currentTimeMillis();
			
		     
			// An interrupted sleep is swallowed here, and the wait below still holds the frame to
			// its minimum length.
			try {
				Thread.yield();
				Thread.sleep(75L);
				Thread.yield();
			} catch (Exception _ex) {
			}
			
	
			// A true result ends the app, and the thread returns at once without drawing this
			// frame.
			if(GameController.updateCurrentState()){
			      MIDletMM.instance.destroyApp(true);
			      return;
			}
			(this).repaint();
			(this).serviceRepaints();
	
			// keep each frame at least 33 ms long
			while (System.currentTimeMillis() - millisec < 33L)
			{
				Thread.yield();
			}
		
		 }
	
	  }
	  catch (Exception e)
	  {
	
	  }
	  catch (OutOfMemoryError e)
	  {
	  	
	  }
   }
   
   /**
    * Sets redrawAll and then blocks in serviceRepaints until paint has run.
    */
   public final void restart() {
	   GameController.redrawAll = true;
	   (this).repaint();
	   (this).serviceRepaints();
   	}
   
   public final void paint(Graphics g) {
	   Graphics g_b = g;
	   if (offscreenBuffer != null)
	   		g_b = offscreenBuffer.getGraphics();
	   GameController.render(g_b, width, height);
	   if (offscreenBuffer != null){
		   g.setClip(0, 0, width,
		             height);
		   // Anchor 20 is Graphics.TOP | LEFT, so the image's top-left corner sits at the screen
		   // origin.
		   g.drawImage(offscreenBuffer, 0, 0, 20);
	   }
  }
   
   private static long keyHoldTime = 0;
  

   final private static byte keyGroup0 = 0;
   final private static byte keyGroup1 = 1;
   final private static byte keyGroup2 = 2;
   final private static byte keyGroup3 = 3;
   final private static byte keyGroup4 = 4;
   final private static byte keyGroup5 = 5;
   final private static byte keyGroup6 = 6;
   final private static byte keyGroup7 = 7;
   final private static byte keyGroup8 = 8;
   final private static byte keyGroup9 = 9;
   
   
   private static byte lastKeyGroup;
   private static byte prevKeyGroup;
   private static long lastInputTime;
   
   // characters cycled through by each digit key, indexed by key group
   final private static char keyLetterTable [][] = {
   	{ ' ', '0' }, { '-', '.', '?', '!', '[', ']', '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
   	{ 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' },
   	{ 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' }};

   /**
    * Digits 0 to 9 map to bits 1 to 512, '#' to 1024, '*' to 2048, and the directions to 0x1000 to
    * 0x8000, with FIRE at 0x10000.
    */
   protected final void keyPressed(int keyCode) 
   {
	     int quit = 0;
	     // FIRE counts only when its code is neither -4 nor -1; those two codes fall through to
	     // keyCodeToMask and get their own bits, 262144 and 131072.
	     if (keyCode == instance.getKeyCode(Canvas.UP))
	    	 quit = 0x1000;
	    else if (keyCode == instance.getKeyCode(Canvas.DOWN))
	    		quit = 0x2000;
	    	else if (keyCode == instance.getKeyCode(Canvas.RIGHT))
	    			quit = 0x8000;
	    	else if (keyCode == instance.getKeyCode(Canvas.LEFT))
	    	 	    quit = 0x4000;
	    	else if (keyCode == instance.getKeyCode(Canvas.FIRE) && (keyCode != -4) && (keyCode != -1))
	    			quit = 0x10000;
	    
	     else
	         quit = keyCodeToMask(keyCode);
	    
	     // Both this block and the static synchronized clearKeys methods lock Device.class, so a
	     // press and a clear never interleave their read-modify-write of keyState.
	     if (quit != 0)
	    	 synchronized (Device.class) {
	    		 keyState |= quit;
	    	 }
   	}
   
   protected final void keyReleased(int keyCode) {
	   int quit = 0;
	   if (keyCode == instance.getKeyCode(Canvas.UP))
		   quit = 0x1000;
	   else if (keyCode == instance.getKeyCode(Canvas.DOWN))
	   		quit = 0x2000;
	   else if (keyCode == instance.getKeyCode(Canvas.RIGHT))
			quit = 0x8000;
	   else if (keyCode == instance.getKeyCode(Canvas.LEFT))
			quit = 0x4000;
	   	else if (keyCode == instance.getKeyCode(Canvas.FIRE) && (keyCode != -4) && (keyCode != -1))
	   			quit = 0x10000;
	   
	   else
		   quit = keyCodeToMask(keyCode);
	    
	    // An unrecognized code gives mask 0, which clears nothing.
	    clearKeys(quit);
	    keyHoldTime = 0L;
   }
   
   public static void resetKeyHoldTime() {
	    keyHoldTime = 0;
   }
   
   
   // maps a raw key code to its key bit and remembers the digit key group for text input
   private static int keyCodeToMask(int keyCode)
   {
	   // Set to -1 first, so a non-digit key leaves no group and applyT9Input then writes char 0.
	   lastKeyGroup = -1;
     switch (keyCode)
     {
     case 42: 
       return 2048;
     case 48: 
    	lastKeyGroup = keyGroup0;
    	return 1;
     case 49: 
      lastKeyGroup = keyGroup1;
      return 2;
     case 50: 
      lastKeyGroup = keyGroup2;
      return 4;
     case 51: 
      lastKeyGroup = keyGroup3;
      return 8;
     case 52: 
      lastKeyGroup = keyGroup4;
      return 16;
     case 53: 
      lastKeyGroup = keyGroup5;
      return 32;
     case 54: 
      lastKeyGroup = keyGroup6;
      return 64;
     case 55: 
      lastKeyGroup = keyGroup7;
      return 128;
     case 56: 
      lastKeyGroup = keyGroup8;
      return 256;
     case 57: 
      lastKeyGroup = keyGroup9;
      return 512;
     case 35: 
       return 1024;
     case -1: 
       return 131072;
     case -4: 
       return 262144;
     }
     return 0;
   }
   
   public static int pollKeys() {
	     return keyState;
	   }
	 
	   public static synchronized void clearKeys() {
	     keyState = 0;
	   }
	 
	   public static synchronized void clearKeys(int paramInt) {
	     // XOR with all ones is bitwise NOT, so only the given bits are cleared: keyState 0x1004
	     // cleared with 4 becomes 0x1000.
	     keyState &= (paramInt ^ 0xFFFFFFFF);
	   }

	   
	   public static boolean held(int paramInt)  {
		     if ((keyState & paramInt) != 0)
		       return true;
		     return false;
	   }
	 
	 
	   public static boolean anyKeyDown() {
		     if (keyState != 0)
		       return true;
		     return false;
	   }
 
	   /**
	    * Clears the bits it finds, so one press reports true once even if the key is still down.
	    */
	   public static boolean pressed(int paramInt) {
	     if (held(paramInt)){
	       clearKeys(paramInt);
	       return true;
	     }
	     return false;
	   }
	   
	   public static byte inputPos;

	   /**
	    * Position -1 makes the first digit key advance to index 0.
	    */
	   public static void resetInput(){
		   inputPos = -1;
		   prevKeyGroup = -1;
	   }
	   
	   // multi-tap text entry: repeated presses of the same key within a second cycle the current character,
	   // another key moves to the next position
	   public static void applyT9Input(char [] buffer){
		   char newChar = 0;
		   // After a second with no input, the next press counts as a new key even if it is the
		   // same digit, so it moves on to a new position.
		   if ( System.currentTimeMillis() > lastInputTime + 1000)
		   {
			   prevKeyGroup = -1;
		   }
		   
		  // Guards against indexing past the buffer.
		  if (inputPos >= buffer.length)
				 return;
		   
		   // At the last position the index no longer advances, so further keys overwrite that
		   // last character.
		   if ((prevKeyGroup != lastKeyGroup) && (inputPos < buffer.length - 1))
		   {
			   inputPos++;
		   }
		   
		   if (inputPos >= 0)
		   {
			   if (lastKeyGroup != -1) {
				newChar = keyLetterTable[lastKeyGroup][0];
				// Each press steps to the next letter of the key's group: '2' on a blank slot
				// gives 'A', then 'B', 'C', '2' and back to 'A'; a character not in the group
				// restarts at the group's first entry.
				for ( int i = 0; i< keyLetterTable[lastKeyGroup].length; i++)
					if (buffer[inputPos] == keyLetterTable[lastKeyGroup][i])
					{
						i++;
						if ( i >= keyLetterTable[lastKeyGroup].length)
							i = 0;
						newChar = keyLetterTable[lastKeyGroup][i];
						break;
					}
			   }
		  
				buffer[inputPos] =  newChar;
				prevKeyGroup = lastKeyGroup;
				lastInputTime = System.currentTimeMillis();
		   }
		} 
	   
	private	static int keyState;

	   
}
