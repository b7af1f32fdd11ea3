package com.velrerix.wappo2;

import com.velrerix.framework.WorkerThread;
import com.velrerix.framework.utils.LangResources;

/**
 * Background worker that runs the operation requested by the current game state.
 */
public class RequestWorker extends WorkerThread {

	private MainController app = null;
        
        public static byte[] pageBuffer;
        public static byte[] recordBuffer;
        
        byte[] header = new byte[3];
        
        byte[] keyBuffer = new byte[8];
        
        private static byte[] keyCache = new byte[8];
        
        byte state2 = 0;
        
	public static byte stage = 0;

	public RequestWorker(MainController app) {
		super();
		this.app = app;
		super.start();  // start WorkerThread
                
                MainController.slotProgress = new int[5][2];
                
                pageBuffer = new byte[125];
                recordBuffer = new byte[144];
                MainController.slotProgress = new int[5][2];	
                
                MainController.saveBuffer = new byte[5];
 }
	
	/**
	 * Images load whatever the record count. Only an empty store is initialised: with no records
	 * the result follows initStore (4 on success, 5 otherwise), and with records present it is
	 * always 5.
	 */
	private void syncConfig() throws Exception {
		stateCode = app.getStorage().loadSettings();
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
                String email = ScreenForm.nameField.getString();
		String comment = ScreenForm.pathField.getString();		
		String locale = this.app.form.fileName;
		locale += this.app.form.selectedItem;
		locale = "file://" + locale;
		stateCode = app.getMmsHelper().sendMms(email, comment, locale);
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	private void loadRecords() {
		stateCode = app.getStorage().markShowafriendSeen();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	private void loadStatus() {
		stateCode = app.getStorage().loadShowafriendFlag();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	private void loadAccount() {
		stateCode = app.getPageViewer().loadCurrentImage();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	public void reloadList() {
            
                // pageNames is emptied before clearEntries runs, even if clearEntries then fails.
                PageViewer.pageNames.removeAllElements();

		stateCode = app.screenshots.scanScreenshots();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
	
        public void removeItem() {

            // The name at currentIndex is read before the index is reset to 0. An empty pageNames
            // makes elementAt throw, which run reports as a failure.
            stateCode = app.screenshots.deleteScreenshot((String) PageViewer.pageNames.elementAt(PageViewer.currentIndex));
            PageViewer.currentIndex = 0;
            
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
                }
        
	public void clearAll() {

		stateCode = app.screenshots.cleanDirectory();
		PageViewer.currentIndex = 0;
		
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
}
        
	public void refreshList() {
		stateCode = app.screenshots.saveScreenshot();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	/**
	 * Executes operations as requested 
	 */
	public void run() {
		// An exception from an operation reports it failed (5), and the loop goes on.
		while (MainController.state > -118) {
			try {
				Thread.sleep(100);
				this.awaitWork();
				switch (MainController.state) {
                                    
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
                                this.app.screenshots.saveTempScreenshot();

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
			} catch (Exception ex) {
				super.transitionTo((byte) 5);
			}
		}
	}
        
	private void sendMessage() {
            
	 // When options[9] is set, the selected choice replaces the typed text before it is read as
	 // the name.
	 if (NickRegistrar.alternativeNicks[9] != null)
	 {
	 ScreenForm.inputField.setString(ScreenForm.choiceList.getString(ScreenForm.choiceList.getSelectedIndex())); // selected option value
        this.app.getRegistrar().clearAlternatives();
        }
	
		String name = ScreenForm.inputField.getString();

                stateCode = app.getScores().saveScore("", HighScoreStore.score, name);

		// addEntry runs only if the score was saved, and the last stateCode decides the outcome.
		if (stateCode == 0)
                stateCode = this.app.getRegistrar().registerNick(name);
		if (stateCode == 0)
        super.transitionTo((byte) 4);
		else
        super.transitionTo((byte) 5);
		
	}

		private void submitPost() {
           		
                int userrecord = HighScoreStore.score;
                
		String phoneNumber = ScreenForm.inputField.getString();

		stateCode = this.app.getRegistrar().submitHash(phoneNumber, userrecord);
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	private void postStatus() {
			stateCode = this.app.getRegistrar().closeConnections();			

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
                String email = ScreenForm.nameField.getString();
		// The subject has three lines: the input label and value, string 5 with the detail text,
		// then the file field, each ending in a newline.
		String subject = ScreenForm.inputField.getLabel() + " " + ScreenForm.inputField.getString() + '\n';
		subject += LangResources.getString((short) 5) + " " + ScreenForm.spacerItemGame.getText() + '\n'; 
 		subject += ScreenForm.pathField.getString() + '\n';
		String locale = this.app.getScores().getFileName();

			// bundled images are copied to the phone's pictures folder before being attached
			if (locale.startsWith("/res/")) {
				stateCode = app.getMmsHelper().saveImage(locale);
				if (stateCode == 0)
					stateCode = app.getMmsHelper().sendMms(email, subject, "file:///0:/Pictures/wappo2.jpg");
				else
					super.transitionTo((byte) 5);
			} else {
				locale = "file:///" + locale;
				stateCode = app.getMmsHelper().sendMms(email, subject, locale);
			}
			if (stateCode == 0)
				super.transitionTo((byte) 4);
			else
				super.transitionTo((byte) 5);
	}

	private void saveEntry() {
		String name = ScreenForm.inputField.getString();
		String filename = ScreenForm.spacerItem2.getText();
	// Saves GameEngine.score under the title text, whereas sendMessage saves HighScoreStore.score
	// with an empty first argument.
	stateCode = app.getScores().saveScore(filename, MainController.score, name);

		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);	
	}
	
       	private void resetEntry() {
			// Writes score 0 with empty strings. The input field is cleared whether or not that
			// save succeeds.
			stateCode = app.getScores().saveScore("", 0, "");
                        ScreenForm.inputField.setString("");

		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);	
	}
}
