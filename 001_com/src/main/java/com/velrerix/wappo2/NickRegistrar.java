/*
 * Registers a player nickname and sends scores to a score server over HTTP, and decodes ranking
 * replies. registerNick and submitHash each build a GET URL, fetch it through fetchUrl, and map
 * the reply text to a byte code that they both return and store in the static resultCode: 0
 * success, 1 alternative nick offered, 2 too many nicks, 3 registration refused, 4 exception, 5
 * server error or cancel. fetchUrl polls the worker's cancel flag between network steps. Outcomes
 * are left in static fields (nickName, alternativeNicks, responseText, nickKnown) for other code
 * to read.
 */
package com.velrerix.wappo2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class NickRegistrar {
	
	/**
	 * Shared by fetchUrl and closeConnections; closeConnections sets both to null after closing.
	 */
	private HttpConnection httpConnection = null;
	private InputStream responseStream = null;
	private MainController owner = null;
	private RequestWorker worker;
	public static String responseText;
	public static byte resultCode = 0;
	public static String nickName;
	/**
	 * clearAlternatives nulls all ten slots, and a "too many nicks" reply replaces the whole array
	 * with the store's list.
	 */
	public static String[] alternativeNicks = new String[10];
	public static boolean nickKnown = false;

	public NickRegistrar(MainController controller) {
		owner = controller;
		// Taken once here; its cancel flag is polled before and during each request.
		worker = owner.getWorker();
	}

	/*
	 * The score server: the JAD property Wappo2-Server where it is set, else the coded address.
	 */
	private static String serverAddress() {
		String address = MainController.midlet.getAppProperty("Wappo2-Server");
		return address != null ? address : "203.0.113.10";
	}

	/*
	 * Constructs the URL that will be opened Key: name|value Url: the url to
	 * open ** imei: the devices IMEI ** nick: the UTF-8 nickname entered by the
	 * user, encoded as hex code point string ** appid: the games unique id as
	 * 8 characters of hexadecimal code.
	 */
	private String buildRegisterUrl(String nick) {

		return "http://" + serverAddress() + "/hs/user.asp?imei="
				+ System.getProperty("com.siemens.IMEI").trim() + "&" + "nick="
				+ encodeHexGroups(toUtf8Bytes(nick)) + "&" + "appid="
				+ "APP_ID_PLACEHOLDER" + "&" + "mcc="
				+ System.getProperty("com.siemens.MCC") + "&" + "mnc="
				+ System.getProperty("com.siemens.MNC");
	}
	
	/**
	 * nickName is set to the nickname passed in, or to the decoded alternative when the server
	 * offers one.
	 */
	public byte registerNick(String nick) {
		byte rc = 0;
		
		nickKnown = false;
		NickRegistrar.resultCode = 0;
		String reply = null;
		try {
			String url = buildRegisterUrl(nick);

			if (worker.isCancelRequested()) {
				closeConnections();
				rc = NickRegistrar.resultCode = 5;
			}
			reply = fetchUrl(url);
			// Checks the store for HighScoreStore.playerName, not for the nick argument.
			nickKnown = owner.getScores().hasNickname(HighScoreStore.playerName);
			
			// No configuration from server. Can happen if connection problems.
			if (reply == null) {
				
				rc = NickRegistrar.resultCode;
				
			} else if (reply.indexOf("Error") != -1) {
				rc = NickRegistrar.resultCode = 5;
			} else if (reply.indexOf("alternative nick") != -1) {
				// 58 is the code of ':'; the four-digit hex groups after the first colon hold the
				// suggested nickname.
				int colon = reply.indexOf(58);
				if (colon != -1) {
					nick = decodeUnicodeHex(reply
							.substring(colon + 1));
				}
				rc = NickRegistrar.resultCode = 1;
			}else if (reply.indexOf("too many nicks") != -1) {
				alternativeNicks = owner.getScores().listNicknames();
				rc = NickRegistrar.resultCode = 2;

			}
			else if (reply.indexOf("registration successful") != -1) {
				owner.getScores().addNickname(nick);
				rc = NickRegistrar.resultCode = 0;
			} else if (reply.indexOf("registration not successful") != -1) {
				rc = NickRegistrar.resultCode = 3;
			}

			

		} catch (Exception e) {
			//No connection
			rc = NickRegistrar.resultCode = 4;
		}
		NickRegistrar.nickName = nick;
		return rc;
	}
	
	public void clearAlternatives(){
		for(int i=0;i<10;i++){
			alternativeNicks[i] =null;
		}
	}

	/**
	 * Same query as registration but against hs.asp, adding the encoded score as hs.
	 */
	private String buildHashUrl(String nick, byte[] hs) {

		return "http://" + serverAddress() + "/hs/hs.asp?imei="
				+ System.getProperty("com.siemens.IMEI").trim() + "&" + "nick="
				+ encodeHexGroups(toUtf8Bytes(nick)) + "&" + "appid="
				+ "APP_ID_PLACEHOLDER" + "&" + "hs=" + toHex(hs);
	}

	/**
	 * Walks the bytes from last to first, two uppercase digits each, so {0x01, 0xAB} gives "AB01".
	 */
	public String toHex(byte[] byteData) {
		String hexOut = "";
		String res = "";
		for (int i = byteData.length - 1; i >= 0; --i) {
			int value = byteData[i] & 0xFF;
			hexOut = Integer.toHexString(value);
			if (hexOut.length() == 1) {
				hexOut = "0" + hexOut;
			}
			res += hexOut;
		}
		res = res.toUpperCase();
		return res;
	}

	/**
	 * The score is split low byte first and each byte is XORed with a fixed mask; 300 (0x12C)
	 * gives 0x2C, 0x01, 0, 0 before masking, and toHex then writes them highest byte first.
	 */
	public byte submitHash(String nick, int score) {
		byte rc = 0;
		NickRegistrar.resultCode = 0;
		byte[] hsData = new byte[4];
		hsData[0] = (byte) (score & 0x000000FF);
		hsData[1] = (byte) ((score & 0x0000FF00) >> 8);
		hsData[2] = (byte) ((score & 0x00FF0000) >> 16);
		hsData[3] = (byte) ((score & 0xFF000000) >> 24);
		hsData[0] ^= 0xEF;
		hsData[1] ^= 0xD2;
		hsData[2] ^= 0xB3;
		hsData[3] ^= 0xA1;
		String url = buildHashUrl(nick, hsData);

		if (worker.isCancelRequested()) {
			closeConnections();
			rc = NickRegistrar.resultCode = 5;
		}
		try {
			// The raw reply is kept in the static responseText.
			responseText = fetchUrl(url);

			//Any errors on server return??
			if (responseText.indexOf("Error") != -1) {
				rc = NickRegistrar.resultCode = 5;
			}
			
		} catch (Exception e) {
			rc = NickRegistrar.resultCode = 4;
		}
		return rc;
	}

	/**
	 * Returns null if UTF-8 is not supported.
	 */
	private byte[] toUtf8Bytes(String str) {
		byte[] retVal = null;
		try {
			retVal = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}
		;
		return retVal;
	}

	private String encodeHexGroups(byte[] data) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Each byte becomes a four-digit group, such as "0041" for 'A' and "00c3" for 0xC3,
			// the groups decodeUnicodeHex reads back.
			String digits = Integer.toHexString(data[i] & 0xff);
			while (digits.length() < 4)
				digits = "0" + digits;
			ret.append(digits);
		}
		return ret.toString();
	}

	/**
	 * Takes four hex digits at a time, the last group taking whatever is left; "0000" groups and
	 * groups that fail to parse are dropped. Example: "00410042" gives "AB".
	 */
	private String decodeUnicodeHex(String hexData) {
		StringBuffer r = new StringBuffer();
		int i = 0;
		int start = 0;

		String group = "";

		try {
			while (i < hexData.length()) {
				i += 4;

				// Get the next 4 chars
				if (i + 1 > hexData.length()) {
					group = hexData.substring(start, hexData.length());
				} else {
					group = hexData.substring(start, i);
				}

				try {
					start = i;
					
					// Cast to char and check if it is valid
					// if not ignore the HexDec to lines above.
					if(!group.equals("0000")){
						char c = (char) Integer.parseInt(group,16);
						Character character = new Character(c);
						if(!character.equals(null)){
							r.append(c);
						}
					}

				} catch (Exception e) {}
			}

		} catch (Exception e) {}

		return r.toString();
	}

	/**
	 * A full reply is 234 chars: chars 2 to 9 hold the rank in hex, then four 56-char records of
	 * 48 digits of nickname groups and 8 hex digits of score. Returns nicknames in slots 0 to 3,
	 * scores in 4 to 7 and rank in 8.
	 */
	public String[] parseResponse(String response) {
		String rank = "";
		int length = 234;
		String[] nicks = new String[9];
		String[] scores = new String[4];
		try {
			// Replies holding one, two or three records are padded with zeros after the ten-char
			// header, so the real records move to the last slots: a 66-char reply gets 168 zeros
			// and its record lands in slot 3, while the empty slots decode to "" and score "0".
			if (response.length() == 66 || response.length() == 122 || response.length() == 178) {
				StringBuffer stringBuffer = new StringBuffer();

				stringBuffer.append(response.substring(0, 10));
				for (int i = 10; i < 10 + (length - response.length()); i++) {
					stringBuffer.append("0");
				}
				stringBuffer.append(response.substring(10, response.length()));
				response = new String(stringBuffer);
			}
			// Any other length leaves slots 0 to 7 null and the rank "".
			if (response.length() == length) {

				rank = String.valueOf(Integer.parseInt(response.substring(2, 10), 16));
				for (int i = 0; i < 4; i++) {
					int nickStart = 10;
					nicks[i] = decodeUnicodeHex(response.substring(nickStart + (i * 56), nickStart + (i * 56) + 48));
					int scoreStart = 58;
					scores[i] = String.valueOf(new Integer(parseHexNumber(response.substring(scoreStart + (i * 8) + (i * 48), scoreStart + (i * 8) + (i * 48) + 8))));
				}

			}
			System.arraycopy(scores, 0, nicks, 4, 4);

			nicks[8] = rank;

		} catch (Exception e) {}
		return nicks;
	}

	/**
	 * The loop body runs once because i jumps to the string length, so the whole string is parsed
	 * as hex; "00", text that does not parse and values above 7FFFFFFF all give 0.
	 */
	private int parseHexNumber(String s) {
		int retVal = 0;
		String t = "";
		for (int i = 0; i < s.length(); i = s.length()) {
			t = s.substring(i, s.length());
			try {
				if (t.equals("00"))
					continue;
				retVal = Integer.parseInt(t, 16);
			} catch (Exception e) {
			}
		}
		return retVal;
	} // parseHexNumber(..)

	/**
	 * Builds a User-Agent of "platform appName/version" and throws if platform or version is
	 * missing. A non-200 status throws IOException to the caller. A cancel seen at any of the four
	 * checks closes the connection, sets resultCode 5 and returns "Error", which the callers'
	 * "Error" test maps to 5. The finally block closes stream and connection on every path.
	 */
	private String fetchUrl(String url) throws Exception {
		StringBuffer stringBuffer = null;
		int length = 0;

		try {

			/* Construct User-Agent from platform, **
			 ** application name and version */

			String platform = System.getProperty("microedition.platform");
			String appName;
			appName = Wappo2.appName.trim();
			String appVersion = MainController.midlet.appVersion;
			if (platform == null || appVersion == null) {
				throw new Exception("Exception in User Agent");
			}
			appVersion = appVersion.trim();
			if (appVersion.length() < 0) {
				throw new Exception("Exception invalid version format");
			}
			String profiles = System.getProperty("microedition.profiles");
			String configuration = System
					.getProperty("microedition.configuration");

			StringBuffer userAgent;

			userAgent = new StringBuffer();
			userAgent.append(platform).append(" ").append(appName);
			userAgent.append("/").append(appVersion);

			// Retrieve data through HTTP
			httpConnection = (HttpConnection) Connector.open(url);

			httpConnection.setRequestProperty("User-Agent", userAgent.toString());
			
			if (worker.isCancelRequested()) {
				closeConnections();
				NickRegistrar.resultCode = 5;
				return "Error";
			}
			int response = httpConnection.getResponseCode();
			if (response != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + response);
			}
			
			responseStream = httpConnection.openInputStream();
			
			if (worker.isCancelRequested()) {
				closeConnections();
				NickRegistrar.resultCode = 5;
				return "Error";
			}
			
			String type = httpConnection.getType();
			length = (int) httpConnection.getLength();
			if (worker.isCancelRequested()) {
				closeConnections();
				NickRegistrar.resultCode = 5;
				return "Error";
			}

			if (length > 0) {
				int actual = 0;
				int bytesread = 0;
				// Reads in chunks of at most 1024 bytes, never asking for more than the bytes
				// still due.
				byte[] chunk = new byte[Math.min(length, 1024)];
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				
				// Ends once Content-Length bytes are read or the stream ends early.
				while ((bytesread != length) && (actual != -1)) {
					actual = responseStream.read(chunk, 0, Math.min(chunk.length, length
							- bytesread));
					if (actual > 0) {
						data.write(chunk, 0, actual);
						bytesread += actual;
					}
				}
				// Bytes become text in the platform's default encoding.
				stringBuffer = new StringBuffer(new String(data.toByteArray()));
			} else { // If Content-Length not available, download till EOF
				stringBuffer = new StringBuffer();
				int ch;
				while ((ch = responseStream.read()) != -1) {
					// Only the first 100 chars are kept, but reading goes on to the end of the
					// stream.
					if (stringBuffer.length() < 100) {
						stringBuffer.append((char) ch);
					}
				}
			}
			if (worker.isCancelRequested()) {
				closeConnections();
				NickRegistrar.resultCode = 5;
				return "Error";
			}
		} catch (ClassCastException e) {
			try {
				if (responseStream != null) {
					responseStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
			} catch (Exception ignore) {
			}
		} finally {
			try {
				if (responseStream != null) {
					responseStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
			} catch (Exception ignore) {
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Returns -4 if either close throws, which includes a field already null. The finally block
	 * then tries each close on its own, clears both fields and asks for garbage collection.
	 */
	public byte closeConnections() {
		byte rc = 0;
		try {
			responseStream.close();
			httpConnection.close();
		} catch (Exception e) {
			rc = -4;
			e.printStackTrace();

		} finally {
			try {
				responseStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				httpConnection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			responseStream = null;
			httpConnection = null;
			System.gc();
		}
		return rc;
	}

}
