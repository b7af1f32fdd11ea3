/*
 * Persists game settings and per-slot progress in a two-record store and restores them into
 * MainController's static fields, while a separate one-byte store tracks whether a show-a-friend
 * prompt was seen. loadSettings allocates the shared record buffer that saveSettings later writes
 * into, so it must run first. Record 1 carries a format version and a key derived from the IMEI,
 * and a mismatch in either makes loading fall back to defaults. Public methods return 0 on
 * success, -3 when the store is full and -4 for any other failure.
 */
package com.velrerix.framework;

import com.velrerix.framework.utils.LangResources;
import com.velrerix.wappo2.MainController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class SettingsStore {

	/**
	 * Stored as the first byte of record 1; any other value found on load discards the saved data.
	 */
	private static final byte VERSION = 50;

	private byte[] flags = new byte[] {1, 1, 1, 1};
	private final String settingsStoreName = "SettingsRS";
	private final String showafriendStoreName = "ShowafriendRS";
	
	public static byte[] recordBuffer;
	public static byte[] dataBuffer;
	/**
	 * Holds the best count reached so far; it changes only through setMaxCount, which never lowers
	 * it.
	 */
	public static int maxCount;
	/**
	 * Scratch space for fillDigits, holding six decimal digits as three two-digit bytes.
	 */
	byte[] encodeBuffer = new byte[3];
	byte[] imeiDigits = new byte[8];
	private static byte[] imeiKey = new byte[8];

	private static byte formatVersion; 
	private static boolean dirty;

	byte openCount = 0;
	
	public boolean flagSet = false;
	public byte[] flagRecord = {0};
	
	public SettingsStore()	{
	}

	public byte loadSettings() {
		RecordStore recordStore;
		int ret = 0;
		// Record 1 uses 33 bytes: 1 version, 8 key, 1 flags, 5 x 4 slot bytes and 3 max-count
		// bytes.
		recordBuffer = new byte[125];
		/*
		 * record 1: formatVersion(1B) + imeiKey(8B) + option flags(1B)
		 *           + 5 x (level flag(1B) + score digits(3B)) + maxCount digits(3B)
		 * record 2: textBuffer(UTF) + 5 x levelName(UTF)
		 */
		dataBuffer = new byte[144];
		recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore("wappo_settings_lg", true);
			openCount++;
			if (recordStore.getNumRecords() > 0) {
				int offset = 0;
				// Record IDs 1 and 2 are the ones created by the two addRecord calls in
				// saveSettings.
				int recSize = recordStore.getRecord(1, recordBuffer, offset);
				if (recSize > 0) {
					byte j;
					byte bufferPosition = (byte) offset;
					
					formatVersion = recordBuffer[bufferPosition++];
					if (formatVersion != SettingsStore.VERSION) {
						resetSettings();
						recordStore.closeRecordStore();
						return (byte) ret;
					}
	
					// validate IMEI
					for (j = 0; j < 8; j++) {
						imeiKey[j] = recordBuffer[bufferPosition++];
					}
					// Recomputes the key from the IMEI property with its first character dropped;
					// a difference in any of the 8 bytes resets to defaults.
					fillDigits(imeiDigits, Long.parseLong(System.getProperty("com.siemens.IMEI")
							.substring(1)));
					for (j = 0; j < 8; j++) {
						if (imeiDigits[j] != imeiKey[j]) {
							resetSettings();
							recordStore.closeRecordStore();
							return (byte) ret;
						}
					}
					
					byte flags = recordBuffer[bufferPosition++];
					if ((flags & 1) == 0) {
						MainController.musicOn = false;
					} else {
						MainController.musicOn = true;
					}

					if ((flags & 2) == 0) {
						MainController.lightOn = false;
					} else {
						MainController.lightOn = true;
					}

					if ((flags & 4) == 0) {
						MainController.vibrateOn = false;
					} else {
						MainController.vibrateOn = true;
					}
					
					for (j = 0; j < 5; j++) {
						MainController.slotProgress[j][0] = recordBuffer[bufferPosition++];
						// Rebuilds the score from three base-100 bytes, lowest first, as
						// fillDigits writes them: bytes 45, 23, 1 give 45 + 2300 + 10000 = 12345.
						MainController.slotProgress[j][1] = recordBuffer[bufferPosition++] + recordBuffer[bufferPosition++
								] * 100 + recordBuffer[bufferPosition++
								] * 10000;
					}
					// Goes through setMaxCount, so the stored value takes effect only if it
					// exceeds the count already in memory.
					setMaxCount(recordBuffer[bufferPosition++] + recordBuffer[bufferPosition++] * 100 + recordBuffer[bufferPosition++] * 10000);
					// Record 2 holds the text buffer and then the five slot names as modified-UTF
					// strings, read in the order they were written.
					dataBuffer = recordStore.getRecord(2);
					
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataBuffer);
					DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
					MainController.textBuffer = dataInputStream.readUTF();
					for (j = 0; j < 5; j++) {
						MainController.slotNames[j] = dataInputStream.readUTF();
					}
				} else {
					resetSettings();
				}
			} else {
				//	first load, init 	
				resetSettings();
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreFullException e) {
			try {
				ret = -3;
				recordStore.closeRecordStore();
			} catch (Exception ignore) {	
			}
		} catch (Exception e) {	
			try {
				ret = -4;
				recordStore.closeRecordStore();
			} catch (Exception ignore) {	
			}
		} finally {
			try {
				// Runs on every exit, including the early returns after a reset; exceptions from
				// closing an already closed store are ignored.
				recordStore.closeRecordStore();
			} catch (Exception ignore) {
			}
		}
		return (byte) ret;
	}

	/**
	 * Packs the absolute value into the array as two decimal digits per byte, lowest pair first,
	 * and drops digits beyond the array length. For 12345 and three bytes this gives 45, then 23,
	 * then 1.
	 */
	private static void fillDigits(byte[] digits, long value) {
		value = Math.abs(value);
		for (int i = 0; i < digits.length; i++) {
			int currentInt = 0;
			for (int j = 0; j < 2; j++) {
				if (j == 0) {
					currentInt = (int) (value % 10);
				} else {
					currentInt = (int) (value % 10) * 10 + currentInt;
				}
				value /= 10;
			}
			digits[i] = (byte) currentInt;
		}
	}

	/**
	 * Restores defaults in memory only, and sets the key for the current IMEI; nothing is written
	 * until saveSettings runs.
	 */
	private void resetSettings() {
		formatVersion = VERSION;
		fillDigits(imeiKey, Long.parseLong(System.getProperty("com.siemens.IMEI")
				.substring(1)));
		MainController.lightOn = true;
		MainController.musicOn = true;
		MainController.vibrateOn = true;
		setMaxCount(0);
		for (byte i = 0; i < 5; i++) {
			try {
				// initial level chart & names
				MainController.slotProgress[i][0] = 0;
				MainController.slotProgress[i][1] = 0; 
				setDefaultName(i);
			}
			catch (java.lang.Exception e) {
				System.out.println("Exception e" + e);
			}
		}
	}

	public void setMaxCount(int c) {
		if (c > maxCount) {
			dirty = true;
			maxCount = c;
		}
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setDefaultName(int level) {
		String base = LangResources.getString((short) 4);
		// Builds a 1-based label, so slot 0 becomes resource string 4 followed by 1.
		String name = base + new Byte((byte) (level + 1)).toString();
		MainController.slotNames[level] = name;
	}

	public byte saveSettings() {
		RecordStore recordStore = null;
		int ret = 0;
		
		try {
			recordStore = RecordStore.openRecordStore("wappo_settings_lg", true);
			int offset = 0;
			// A byte index is enough because record 1 ends at position 33.
			byte bufferPosition = (byte) offset;
			recordBuffer[bufferPosition++] = formatVersion;
			for (byte j = 0; j < 8; j++) {
				recordBuffer[bufferPosition++] = imeiKey[j];
			}

			// Bit 0 is music, bit 1 light and bit 2 vibration, matching the masks 1, 2 and 4 that
			// loadSettings reads.
			byte flags = 0;
			if (MainController.musicOn) {
				flags |= 1;
			}
			else { 
				flags &= ~1; 
			}
			if (MainController.lightOn) {
				flags |=  (1 << 1);
			}
			else {
				flags &= ~(1 << 1);
			}
			if (MainController.vibrateOn) {
				flags |=  (1 << 2);
			}
			else {
				flags &= ~(1 << 2);
			}
			recordBuffer[bufferPosition++] = flags;

			for (byte j = 0; j < 5; j++) {
				recordBuffer[bufferPosition++] = (byte) MainController.slotProgress[j][0];
				// Only the lowest six decimal digits of each score fit in the three bytes.
				fillDigits(encodeBuffer, MainController.slotProgress[j][1]);
				recordBuffer[bufferPosition++] = encodeBuffer[0];
				recordBuffer[bufferPosition++] = encodeBuffer[1];
				recordBuffer[bufferPosition++] = encodeBuffer[2];
			}

			fillDigits(encodeBuffer, getMaxCount());
			recordBuffer[bufferPosition++] = encodeBuffer[0];
			recordBuffer[bufferPosition++] = encodeBuffer[1];
			recordBuffer[bufferPosition++] = encodeBuffer[2];

			byte recSize = bufferPosition;

			dataBuffer = null;
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			
			dataOutputStream.writeUTF(MainController.textBuffer);
			for (byte j = 0; j < 5; j++) {
				dataOutputStream.writeUTF(MainController.slotNames[j]);
			}
			dataBuffer = byteArrayOutputStream.toByteArray();

			// An empty store gets both records added in order, which gives them IDs 1 and 2; later
			// saves overwrite those IDs.
			if (recordStore.getNumRecords() <= 0) {
				// first save, create
				recordStore.addRecord(recordBuffer, offset, recSize);
				recordStore.addRecord(dataBuffer, 0, dataBuffer.length);
			} else {
				recordStore.setRecord(1, recordBuffer, offset, recSize);
				recordStore.setRecord(2, dataBuffer, 0, dataBuffer.length);
			}
		} catch (RecordStoreFullException e) {
			ret = -3;
		} catch (Exception e) {
			ret = -4;
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		
		return (byte) ret;
	}
	
	public byte markShowafriendSeen() {
		flagSet = true;
		byte[] record = {1}; 
		
		RecordStore recordStore = null;
		int ret = 0;
		
		try {
			// Opens without creating, so the store must already exist, as loadShowafriendFlag
			// makes it; otherwise the open fails and -4 is returned.
			recordStore = RecordStore.openRecordStore(showafriendStoreName, false);
			recordStore.setRecord(1, record, 0, record.length);
		} 
		catch (RecordStoreFullException e) {
			try {
				ret = -3;
				recordStore.closeRecordStore();
			} catch (Exception ignore) {	
			}
		} catch (Exception e) {	
			try {
				ret = -4;
				recordStore.closeRecordStore();
			} catch (Exception ignore) {	
			}
		}
		finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ignore) {
			}
		}
		
		return (byte) ret;
	}
	


	public byte loadShowafriendFlag() {
		int ret = 0;
		RecordStore recordStore = null;

		try {
			recordStore = RecordStore.openRecordStore(showafriendStoreName, true);

			// A new store gets the default record {0} and flagSet stays false; an existing store
			// sets flagSet whatever byte it holds, and its record replaces flagRecord.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(flagRecord, 0, flagRecord.length);
			}
			else {
				flagSet = true;
				flagRecord = recordStore.getRecord(1);
			}
		} 
		catch (RecordStoreFullException e) {
			try {
				ret = -3;
				recordStore.closeRecordStore();
			} catch (Exception ignore) {	
			}
		} catch (Exception e) {	
			try {
				ret = -4;
				recordStore.closeRecordStore();
			} catch (Exception ignore) {	
			}
		}
		finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ignore) {
			}
		}
		
		return (byte) ret;
	}

	public String toString() { 
		return "Settings[SOUND=" + flags[0] + 
					"ILLUMINATION=" + flags[1] + 
					"SILENT_ALERT=" + flags[2] +
					"]"; 
	}
}
