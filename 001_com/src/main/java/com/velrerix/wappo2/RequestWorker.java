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
	 * Images load whatever loadSettings returns. The high-score store is initialised only when the
	 * settings loaded (0): the result then follows initStore (4 on success, 5 otherwise), and
	 * after a failed load it is always 5.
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

	private void sendScreenshot() {
                String sender = ScreenForm.nameField.getString();
		String comment = ScreenForm.messageField.getString();		
		String url = this.app.form.fileName;
		url += this.app.form.selectedItem;
		url = "file://" + url;
		stateCode = app.getMmsHelper().sendMms(sender, comment, url);
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	private void markShowafriendSeen() {
		stateCode = app.getStorage().markShowafriendSeen();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	private void loadShowafriendFlag() {
		stateCode = app.getStorage().loadShowafriendFlag();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}
        
	private void loadImage() {
		stateCode = app.getPageViewer().loadCurrentImage();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	public void reloadList() {
            
                // pageNames is emptied before scanScreenshots runs, even if scanScreenshots then fails.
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
        
	public void saveScreenshot() {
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
							this.clearScore();
						}	                            			
						break; 
                                                
                        case 49:
						if (super.transitionTo((byte) 1)) {
							this.registerNick();
						}	                            			
						break; 

                        case 51:
						if (super.transitionTo((byte) 1)) {
							this.submitScore();
						}	                            			
						break; 
                                                
                        case 71:
						if (super.transitionTo((byte) 1)) {
							this.sendPicture();
						}	                            			
						break; 

                        case 84:
						if (super.transitionTo((byte) 1)) {
							this.saveScore();
						}	                            			
						break; 

					case 95:
                        // State 95 runs without the transitionTo(1) check, and cancelRequest reports
                        // 3 rather than 4 on success.
                        this.cancelRequest();
                        break;

                        case 120:
							if (super.transitionTo((byte) 1)) {
                                // saveTempScreenshot runs only when tempUsable is set. Its result is not
                                // checked; stateCode comes from loadShowafriendFlag alone.
                                if (ScreenshotManager.tempUsable)
                                this.app.screenshots.saveTempScreenshot();

								this.loadShowafriendFlag();
							}	                            			
							break;
	
                        case 122:
                                                if (super.transitionTo((byte) 1)) {
								this.markShowafriendSeen();
							}
                                                        break;

                        case 124:
                                                if (super.transitionTo((byte) 1)) {
								this.loadImage();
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
								this.sendScreenshot();
							}
						break;

                        case 184:
						if (super.transitionTo((byte) 1)) {
								this.saveScreenshot();
							}
						break;                            
                                                
                        case 196:
						if (super.transitionTo((byte) 1)) {
								this.connectFileBrowser();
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
        
	private void registerNick() {
            
	 // When alternativeNicks[9] is set, the selected choice replaces the typed text before it is
	 // read as the name.
	 if (NickRegistrar.alternativeNicks[9] != null)
	 {
	 ScreenForm.inputField.setString(ScreenForm.choiceList.getString(ScreenForm.choiceList.getSelectedIndex())); // selected option value
        this.app.getRegistrar().clearAlternatives();
        }
	
		String name = ScreenForm.inputField.getString();

                stateCode = app.getScores().saveScore("", HighScoreStore.score, name);

		// registerNick runs only if the score was saved, and the last stateCode decides the outcome.
		if (stateCode == 0)
                stateCode = this.app.getRegistrar().registerNick(name);
		if (stateCode == 0)
        super.transitionTo((byte) 4);
		else
        super.transitionTo((byte) 5);
		
	}

		private void submitScore() {
           		
                int score = HighScoreStore.score;
                
		String nick = ScreenForm.inputField.getString();

		stateCode = this.app.getRegistrar().submitHash(nick, score);
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

	private void cancelRequest() {
			stateCode = this.app.getRegistrar().closeConnections();			

        if (stateCode == 0)
            super.transitionTo((byte) 3);
                else
            super.transitionTo((byte) 5);
	}

	private void connectFileBrowser() {
		stateCode = this.app.getScores().connect();
		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);
	}

		private void sendPicture() {
                String sender = ScreenForm.nameField.getString();
		// The body has three lines: the input label and value, string 5 with the detail text,
		// then the file field, each ending in a newline.
		String body = ScreenForm.inputField.getLabel() + " " + ScreenForm.inputField.getString() + '\n';
		body += LangResources.getString((short) 5) + " " + ScreenForm.scoreItem.getText() + '\n'; 
 		body += ScreenForm.messageField.getString() + '\n';
		String url = this.app.getScores().getFileName();

			// bundled images are copied to the phone's pictures folder before being attached
			if (url.startsWith("/res/")) {
				stateCode = app.getMmsHelper().saveImage(url);
				if (stateCode == 0)
					stateCode = app.getMmsHelper().sendMms(sender, body, "file:///0:/Pictures/wappo2.jpg");
				else
					super.transitionTo((byte) 5);
			} else {
				url = "file:///" + url;
				stateCode = app.getMmsHelper().sendMms(sender, body, url);
			}
			if (stateCode == 0)
				super.transitionTo((byte) 4);
			else
				super.transitionTo((byte) 5);
	}

	private void saveScore() {
		String name = ScreenForm.inputField.getString();
		String title = ScreenForm.spacerItem2.getText();
	// Saves MainController.score under the title text, whereas registerNick saves
	// HighScoreStore.score with an empty first argument.
	stateCode = app.getScores().saveScore(title, MainController.score, name);

		if (stateCode == 0)
			super.transitionTo((byte) 4);
		else
			super.transitionTo((byte) 5);	
	}
	
       	private void clearScore() {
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
