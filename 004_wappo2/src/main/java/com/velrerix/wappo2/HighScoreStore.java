package com.velrerix.wappo2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * High Score Store/Retrieve handler. Offer methods to retrieve and store scores
 * to RMS.
 */
public class HighScoreStore {

	/* record store holding the high score */
	private static RecordStore recordStore;

	public static int bestScore = 0;

	public static String bestName = "";
	/**
	 * The stream pair is shared by all writes and reset before each, so a record holds only its
	 * own entry.
	 */
	private final static ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private static final DataOutputStream dataOut = new DataOutputStream(buffer);

	/**
	 * Init Store
	 *
	 * @return The function result. 0 for success, -1 for failure
	 */
	public byte initStore() {
		byte retCode = 0;
		byte[] tempBuffer = null;

		try {
			// Record 1 holds UTF name, int score, UTF nickname. On an empty store the seed is
			// added as record 1, the first ID RMS assigns.
			recordStore = RecordStore.openRecordStore("HighScore", true);
			if (recordStore.getNumRecords() == 0) {
				buffer.reset();
				// Seeding leaves bestScore and bestName at their defaults.
				dataOut.writeUTF("Rookie");
				dataOut.writeInt(0);
				dataOut.writeUTF("");
				tempBuffer = buffer.toByteArray();
				recordStore.addRecord(tempBuffer, 0, tempBuffer.length);
			} else {
				loadScore();
			}
		} catch (Exception e) {
			retCode = -1;
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {
			}
		}
		return retCode;
	}

	/**
	 * Saves the Score.
	 *
	 * @param countryName
	 *            the country name
	 * @param score
	 *            The score to save
	 * @return The function result. 0 for success, -1 for failure
	 */
	public byte saveScore(String countryName, int score, String nickName) {
		byte retCode = 0;

		byte[] tempBuffer = null;
		try {
			// create is false, so initStore must have run first; setRecord replaces record 1,
			// keeping a single entry.
			recordStore = RecordStore.openRecordStore("HighScore", false);
			// write the values serialised onto the buffer
			buffer.reset();
			dataOut.writeUTF(countryName);
			dataOut.writeInt(score);
			dataOut.writeUTF(nickName);
			tempBuffer = buffer.toByteArray();
			recordStore.setRecord(1, tempBuffer, 0, tempBuffer.length);
			// The cached best values change only after setRecord succeeds.
			bestScore = score;
			bestName = nickName;
			retCode = 0;
		} catch (Exception e) {
			retCode = -1;
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {
			}
		}
		return retCode;
	}


	/**
	 * Loads the Score.
	 *
	 * @return The function result. 0 for success, -1 for failure
	 */
	public byte loadScore() {
		byte retCode = 0;
		String countryName = null;
		DataInputStream din = null;
		ByteArrayInputStream bin = null;
		byte[] tempBuffer = null;
		try {
			recordStore = RecordStore.openRecordStore("HighScore", false);
			tempBuffer = recordStore.getRecord(1);
			bin = new ByteArrayInputStream(tempBuffer);
			din = new DataInputStream(bin);
			countryName = din.readUTF();
			// Fields are assigned as read, so a failure at the nickname leaves bestScore updated
			// and bestName unchanged.
			bestScore = din.readInt();
			bestName = din.readUTF();
			

		} catch (Exception e) {
			retCode = -1;

		} finally {
			try {
				recordStore.closeRecordStore();
				din = null;
				bin = null;
			} catch (Exception e1) {
			}
		}
		return retCode;

	}

}
