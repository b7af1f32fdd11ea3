package com.velrerix.wappo2;

import com.velrerix.framework.BackgroundThread;

/**
 * Background thread that loads, saves and clears the high score.
 */
public class ScoreSaveThread extends BackgroundThread {

	/* pointer to the GameEngine instance */
	private GameEngine game = null;

	public static byte[] sendBuffer;

	public static byte[] receiveBuffer;

	byte[] header = new byte[3];

	byte[] keyBuffer = new byte[8];

	private static byte[] nonceBuffer = new byte[8];

	byte flags = 0;

	public static byte mode = 0x00;

	/**
	 * Create ScoreSaveThread instance.
	 *
	 * @param game
	 *            Pointer to GameEngine instance.
	 */
	public ScoreSaveThread(GameEngine game) {
		this.game = game;
		start();
		GameEngine.levelScores = new int[5][2];
		sendBuffer = new byte[125];
		receiveBuffer = new byte[144];
		GameEngine.levelScores = new int[5][2];
		GameEngine.scratchBuffer = new byte[5];

	}

	/**
	 * Loads the stored records and resources, then initialises the high
	 * score store.
	 */
	private void loadAll() throws Exception {

		BackgroundThread.status = game.getRecordStore().loadRecords();

		// Resources load whether or not loadRecords succeeded; initStore runs only if it did.
		game.loadResources();
		if (BackgroundThread.status == 0) {
			BackgroundThread.status = game.getHighScores().initStore();
			if (BackgroundThread.status == 0)
				signal((byte) 4);
			else
				signal((byte) 5);
		}else{
			signal((byte) 5);
		}

	}

	/* (non-Javadoc)
	 * @see com.velrerix.framework.BackgroundThread#run()
	 */
	public void run() {
		// Polls every 100 ms until currentState drops to -118 or below; an exception thrown by a
		// job reports it failed (5), and the loop goes on.
		while (GameEngine.currentState > -118) {
			try {
				Thread.sleep(100);
				update();
				switch (GameEngine.currentState) {
				case 1:
					// A job runs only when signal((byte) 1) returns true; jobs report 4 on success
					// and 5 on failure.
					if (signal((byte) 1))
						loadAll();
					break;
				case 3:
					if (signal((byte) 1))
						loadAll();
					break;
				case 213:
					if (signal((byte) 1))
						loadAll();
					break;
				case 84:
					if (signal((byte) 1))
						submitScore();
					break;
				case 43:
					if (signal((byte) 1))
						clearScore();
					break;
				}
			} catch (Exception e) {
				signal((byte) 5);
			}
		}
	}

	/**
	 * Submit score.
	 */
	private void submitScore() {
		String nick = OptionsScreen.nickField.getString();
		// The separator item text is stored as the country name and the nick field text as the
		// nickname.
		String countryName = OptionsScreen.separatorItem.getText();
		BackgroundThread.status = game.getHighScores().saveScore(countryName, GameEngine.score,
				nick);
		if (BackgroundThread.status == 0) {
			signal((byte) 4);
		}else{
			signal((byte) 5);
		}
	}

	/**
	 * Clear the score
	 */
	private void clearScore() {
		// Clearing overwrites the record with empty names and score 0, which also sets bestScore
		// to 0.
		BackgroundThread.status = game.getHighScores().saveScore("", 0, "");
		OptionsScreen.nickField.setString("");
		if (BackgroundThread.status == 0) {
			signal((byte) 4);
		}else{
			signal((byte) 5);
		}
	}

}
