package com.velrerix.wappo2;

import com.velrerix.framework.WorkerThread;
import com.velrerix.framework.utils.LangResources;

/**
 * Background worker that runs the operation requested by the current game state.
 */
public class RequestWorker extends WorkerThread {

	private GameEngine app = null;
        
        public static byte[] pageBuffer;
        public static byte[] recordBuffer;
        
        byte[] header = new byte[3];
        
        byte[] keyBuffer = new byte[8];
        
        private static byte[] keyCache = new byte[8];
        
        byte state2 = 0;
        
	public static byte stage = 0;

	public RequestWorker(GameEngine app) {
		super();
		this.app = app;
		super.start();  // start WorkerThread
                
                GameEngine.levelFlags = new int[5][2];
                
                pageBuffer = new byte[125];
                recordBuffer = new byte[144];
                GameEngine.levelFlags = new int[5][2];	
                
                GameEngine.saveBuffer = new byte[5];
 }
	
	/**
	 * Images load whatever the record count. Only an empty store is initialised: with no records
	 * the result follows initStore (4 on success, 5 otherwise), and with records present it is
	 * always 5.
	 */
	private void syncConfig() throws Exception {
		stateCode = app.getStorage().countRecords();
			app.loadImages();
		if (stateCode == 0)
		{
			stateCode = app.getScores().initStore();
			if (stateCode == 0)
				super.transitionTo((byte) 4);
			else
				super.transitionTo((byte) 5);
		} else {
				super.transitionTo((byte) 5);
		}
	}

	private void saveFileCopy() {
                String email = EntryForm.nameField.getString();
		String comment = EntryForm.fileField.getString();		
		String locale = this.app.menus.directory;
		locale += this.app.menus.fileName;
		locale = "file://" + locale;
		stateCode = app.getTracker().submitEntry(email, comment, locale);
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	private void loadRecords() {
		stateCode = app.getStorage().readRecords();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	private void loadStatus() {
		stateCode = app.getStorage().readStatus();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	private void loadAccount() {
		stateCode = app.getHighscores().loadHighscores();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	public void reloadList() {
            
                // pageNames is emptied before clearEntries runs, even if clearEntries then fails.
                PageViewer.pageNames.removeAllElements();

		stateCode = app.menuFactory.clearEntries();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
	
        public void removeItem() {

            // The name at currentIndex is read before the index is reset to 0. An empty pageNames
            // makes elementAt throw, which ends run.
            stateCode = app.menuFactory.selectEntry((String) PageViewer.pageNames.elementAt(PageViewer.currentIndex));
            PageViewer.currentIndex = 0;
            
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
                }
        
	public void clearAll() {

		stateCode = app.menuFactory.rebuildEntries();
		PageViewer.currentIndex = 0;
		
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
}
        
	public void refreshList() {
		stateCode = app.menuFactory.reloadEntries();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	/**
	 * Executes operations as requested 
	 */
	public void run() {
		try {
			// Any exception from an operation ends this loop and the thread, because the catch
			// sits outside it.
			while (GameEngine.state > -118) {
				Thread.sleep(100);
				this.awaitWork();
				switch (GameEngine.state) {
                                    
                        case 1:
                        case 3:
                        case 213:
						// Each operation runs only when transitionTo(1) returns true. The helpers
						// then report 4 when stateCode is 0 and 5 otherwise.
						if (super.transitionTo((byte) 1)) {
							this.syncConfig();
						}	                        
                                                break;

                        case 43: 
						if (super.transitionTo((byte) 1)) {
							this.resetEntry();
						}	                            			
						break; 
                                                
                        case 49:
						if (super.transitionTo((byte) 1)) {
							this.sendMessage();
						}	                            			
						break; 

                        case 51:
						if (super.transitionTo((byte) 1)) {
							this.submitPost();
						}	                            			
						break; 
                                                
                        case 71:
						if (super.transitionTo((byte) 1)) {
							this.uploadPicture();
						}	                            			
						break; 

                        case 84:
						if (super.transitionTo((byte) 1)) {
							this.saveEntry();
						}	                            			
						break; 

					case 95:
                        // State 95 runs without the transitionTo(1) check, and postStatus reports
                        // 3 rather than 4 on success.
                        this.postStatus();
                        break;

                        case 120:
							if (super.transitionTo((byte) 1)) {
                                // saveEntries runs only when tempUsable is set. Its result is not
                                // checked; stateCode comes from loadStatus alone.
                                if (ScreenshotManager.tempUsable)
                                this.app.menuFactory.saveEntries();

								this.loadStatus();
							}	                            			
							break;
	
                        case 122:
                                                if (super.transitionTo((byte) 1)) {
								this.loadRecords();
							}
                                                        break;

                        case 124:
                                                if (super.transitionTo((byte) 1)) {
								this.loadAccount();
							}
                                                        break;                        

                        case 127:
                        case 167:
                                                if (super.transitionTo((byte) 1)) {
                                                                        this.reloadList();
							}
                                                        break;

                        case 142:
                                                if (super.transitionTo((byte) 1)) {
                                                    this.removeItem();
                                                    PageViewer.currentIndex = 0;
							}
                                                        break;

                        case 145:
                                                if (super.transitionTo((byte) 1)) {
                                                    this.clearAll();
                                                    PageViewer.currentIndex = 0;
							}
                                                        break;

                        case 160:
						if (super.transitionTo((byte) 1)) {
								this.saveFileCopy();
							}
						break;

                        case 184:
						if (super.transitionTo((byte) 1)) {
								this.refreshList();
							}
						break;                            
                                                
                        case 196:
						if (super.transitionTo((byte) 1)) {
								this.retrieveData();
							}
						break;

                        default:
						break;
                }
			}
		} catch (Exception ex) {
		}
	}
        
	private void sendMessage() {
            
	 // When options[9] is set, the selected choice replaces the typed text before it is read as
	 // the name.
	 if (Settings.options[9] != null)
	 {
	 EntryForm.inputField.setString(EntryForm.choiceList.getString(EntryForm.choiceList.getSelectedIndex())); // selected option value
        this.app.getHud().refresh();
        }
	
		String name = EntryForm.inputField.getString();

                stateCode = app.getScores().saveScore("", HighScoreStore.score, name);

		// addEntry runs only if the score was saved, and the last stateCode decides the outcome.
		if (stateCode == 0)
                stateCode = this.app.getHud().addEntry(name);
		if (stateCode == 0)
        super.transitionTo((byte) 4);
		else
        super.transitionTo((byte) 5);
		
	}

		private void submitPost() {
           		
                int userrecord = HighScoreStore.score;
                
		String phoneNumber = EntryForm.inputField.getString();

		stateCode = this.app.getHud().storeEntry(phoneNumber, userrecord);
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	private void postStatus() {
			stateCode = this.app.getHud().clearHud();			

        if (stateCode == 0)
            super.transitionTo((byte) 3);
                else
            super.transitionTo((byte) 5);
	}

	private void retrieveData() {
		stateCode = this.app.getScores().connect();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

		private void uploadPicture() {
                String email = EntryForm.nameField.getString();
		// The subject has three lines: the input label and value, string 5 with the detail text,
		// then the file field, each ending in a newline.
		String subject = EntryForm.inputField.getLabel() + " " + EntryForm.inputField.getString() + '\n';
		subject += LangResources.getString((short) 5) + " " + EntryForm.detailItem.getText() + '\n'; 
 		subject += EntryForm.fileField.getString() + '\n';
		String locale = this.app.getScores().getFileName();

			// bundled images are copied to the phone's pictures folder before being attached
			if (locale.startsWith("/res/")) {
				stateCode = app.getTracker().attachImage(locale);
				if (stateCode == 0)
					stateCode = app.getTracker().submitEntry(email, subject, "file:///0:/Pictures/wappo2.jpg");
				else
					super.transitionTo((byte) 5);
			} else {
				locale = "file:///" + locale;
				stateCode = app.getTracker().submitEntry(email, subject, locale);
			}
			if (stateCode == 0)
				super.transitionTo((byte) 4);
			else
				super.transitionTo((byte) 5);
	}

	private void saveEntry() {
		String name = EntryForm.inputField.getString();
		String filename = EntryForm.titleItem.getText();
	// Saves GameEngine.score under the title text, whereas sendMessage saves HighScoreStore.score
	// with an empty first argument.
	stateCode = app.getScores().saveScore(filename, GameEngine.score, name);

		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);	
	}
	
       	private void resetEntry() {
			// Writes score 0 with empty strings. The input field is cleared whether or not that
			// save succeeds.
			stateCode = app.getScores().saveScore("", 0, "");
                        EntryForm.inputField.setString("");

		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);	
	}
}
