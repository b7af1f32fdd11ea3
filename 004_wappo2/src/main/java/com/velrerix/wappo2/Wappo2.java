/*
 * Serves as the MIDlet entry point and owns one GameEngine, created on the first startApp and
 * reused after pauses. startApp wakes the engine and starts music if audio is on. pauseApp closes
 * the MIDI player and puts the engine to sleep. destroyApp wakes the engine, requests state -118
 * and joins its game thread.
 */
package com.velrerix.wappo2;

import javax.microedition.midlet.MIDlet;

public class Wappo2 extends MIDlet {

	private GameEngine game = null;
	public String version;
	
public Wappo2 () {
			// Cut everything from the "LG1" tag on off the MIDlet version.
			try {
				version = getAppProperty("MIDlet-Version");
				int last = version.indexOf("LG1");
				
				if (last != -1)
				{
					version = version.substring(0, last);
				}

			} catch (Exception e) {
			}
}
	public void startApp() {
		try {
			
			if (game == null) {
				game = new GameEngine(this);
				
			}
			
			{
				game.setSleeping(false);
			}

			
		} catch (Exception e) {
			// Any failure while creating or waking the engine shuts the MIDlet down.
			exit();
		}
		System.out.println("test >>>>>>>>>>>>>>>>>>>>>>>>Start appp............");
		
		if (GameEngine.audioOn)
		{
			// start music...
			try {
				game.startMusic();
			} catch (Exception e) {

				System.out.println(" audio!");
			}
		}
		
	}

	public void pauseApp() {
		

		try {
			if (game.midiPlayer!= null){
				game.midiPlayer.close();
				System.out.println("test >>>>>>>>>>>>>>>>>>>>>>>>pause appp............");
			}
			
		} catch (Exception e) {

		}
		
		game.midiPlayer = null;
		
		if (game != null){
			game.setSleeping(true);
		}

	}

	public void destroyApp(boolean unconditional) {
		try {
			
			notifyDestroyed();
			
			game.setSleeping(false);
			game.changeState((short)-118, GameEngine.currentState);
			
			if (game.gameThread != null)
			{
				// Blocks until the game thread finishes, so destroyApp returns only after it ends.
				game.gameThread.join();
			}
			
		} catch (Exception e) {
		}
	}
	
	public void exit() {
		destroyApp(false);	
		notifyDestroyed();
	}
	

}
