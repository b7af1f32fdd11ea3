/*
 * Entry point for the phone's application manager: it builds one MainController on the first
 * startApp and forwards pause, resume and shutdown to it. Music starts on resume when
 * MainController.musicOn is set, and the player is closed on pause.
 */
package com.velrerix.wappo2;

import javax.microedition.midlet.MIDlet;

public class Wappo2 extends MIDlet { 
	
   public String appVersion; 
   public static String appName; 
   
   private MainController controller = null;     
   
   public Wappo2() {	     
       com.siemens.ct.util.midp.logging.LogConfigurator.configure("both", "fine"); 
       try { 
           appVersion = this.getAppProperty("MIDlet-Version"); 
           appName = this.getAppProperty("MIDlet-Name"); 
           // Drops the "LG" marker and everything after it, so "1.2LG5" becomes "1.2".
           int lgIndex = appVersion.indexOf("LG");
           if (lgIndex != -1){
        	   appVersion = appVersion.substring(0,lgIndex);
           }
           com.siemens.ct.util.midp.logging.LogConfigurator.configure("fine", "both"); 
       }              
       catch (Exception e) { } 
   } 
   
   public void startApp() {
	   try {
		  if (controller == null) {
			controller = new MainController(this);
		  }
		  controller.setPaused(false);
	   } catch (Exception e) {
	        // A failure creating or resuming the controller shuts the MIDlet down.
	        exit();
	   }
	   
	   if (MainController.musicOn) {
		   try {
			   controller.startMusic();
		   } catch (Exception ex) {
			   System.out.println(" audio!");
		   }
	   }
   }
   
   public void pauseApp() {
	   if (controller != null) {
		  controller.setPaused(true);
		  try {
			  if (controller.player != null) {
				  controller.player.close();
			  }
		  } catch (Exception e) {
		  }
		  controller.player = null;
	   }
   }

   public void destroyApp(boolean unconditional) {
	   try {
		  controller.setPaused(false);
		  // Sends state -118 before notifyDestroyed, then waits for the controller thread to
		  // finish; any exception, including one from a null controller, is ignored.
		  MainController.advanceState((short) -118, MainController.state);
		  notifyDestroyed();
		  if (controller.thread != null) {
			  controller.thread.join();
		  }
	   } catch (Exception e) { }
   }

   public void exit() {
	   destroyApp(false);
	   notifyDestroyed();
   } 
   
}
