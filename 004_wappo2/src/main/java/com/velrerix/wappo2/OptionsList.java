/*
 * Builds a multiple-choice list whose entry 0 sets audio and entry 1 sets vibration, taking the
 * engine, record store and worker thread from the GameEngine passed in. When OK or Back is pressed
 * while the engine is in state 10, both selections are pushed to the engine, the record store is
 * saved, and the engine moves to state 7 or 27 depending on settingsOrigin.
 */
package com.velrerix.wappo2;

import com.velrerix.framework.DataSaver;
import com.velrerix.framework.utils.StringTable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsList extends List implements CommandListener {

	private GameEngine controller = null;
	private Command okCommand;
	private Command backCommand;
	private ScoreSaveThread worker;
    DataSaver recordStore;

	public OptionsList(GameEngine controller) {
		// A MULTIPLE list, so each entry is toggled independently.
		super(null, List.MULTIPLE);

		this.controller = controller;
		worker =new ScoreSaveThread(controller);
		

		this.worker = controller.getWorkerThread();
		setCommandListener(this);
		recordStore=controller.getRecordStore();

		try {
			okCommand = new Command(StringTable
					.getString((short) 33), Command.SCREEN, 1);
			addCommand(okCommand);
		} catch (Exception e) {
			System.out.println("");
		}

		backCommand = new Command("", Command.BACK, 2);
		addCommand(backCommand);
		
	
	
	}
	

	public void commandAction(Command c, Displayable d) {

		// Commands that arrive in any other engine state are ignored.
		if (GameEngine.currentState == 10){
		if ( c== okCommand ||c==backCommand ){
			controller.setAudioEnabled(isSelected(0));
			controller.setVibration(isSelected(1));
			try{
				// A failed save is swallowed, so the state change below still runs.
				recordStore.save();
				
				}
				catch(Exception e){
					
				}
				// A settingsOrigin other than 1 or 2 changes no state.
				if(controller.settingsOrigin==1){
		controller.changeState((short) 7, (short) 10);
		
				}
				else if (controller.settingsOrigin==2){
				controller.changeState((short) 27, (short) 10);
				
				}
		
	}
	}}
	
}
