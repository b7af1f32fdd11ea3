/*
 * Stand-in for the game's online high-score server: answers GET /hs/user.asp (nick registration)
 * and GET /hs/hs.asp (score submission) on 127.0.0.1 as NickRegistrar expects, keeping nicks per
 * IMEI and each nick's best score in memory (and in a file when one is named).
 *
 * java -cp wappo2-stubs-1.0.jar com.velrerix.stubs.ScoreServer [port (8090)] [file]
 */
package com.velrerix.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {

	/** As many nicks as the game keeps for a phone (HighScoreStore's "Nicknames" store). */
	public static final int MAX_NICKS = 10;
	/** A record holds 12 characters of 4 hex digits. */
	public static final int MAX_NICK_LENGTH = 12;
	public static final int SCORE_KEY = 0xA1B3D2EF;

	/** One registered nick: its phone and its best score (-1: none yet), in order of registration. */
	static class Player {
		String nick;
		String imei;
		long score = -1;
		long order;
	}

	private Hashtable players = new Hashtable();
	private File file;
	private long submissions = 0;

	public ScoreServer(File file) throws IOException {
		this.file = file;
		if (file != null && file.exists()) {
			load();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File file = args.length > 1 ? new File(args[1]) : null;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/hs/", new ScoreServer(file));
		server.start();
		System.out.println("score server on http://127.0.0.1:" + port + "/hs/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			Hashtable query = parseQuery(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (!"GET".equals(exchange.getRequestMethod())) {
				answer = "Error: GET only";
			} else if (path.equals("/hs/user.asp")) {
				answer = register(query);
			} else if (path.equals("/hs/hs.asp")) {
				answer = submit(query);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (RuntimeException e) {
			answer = "Error: " + e.getMessage();
		}
		System.out.println(exchange.getRequestURI() + " -> " + answer);
		byte[] body = answer.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** user.asp?imei=..&nick=<hex>&appid=..&mcc=..&mnc=.. */
	synchronized String register(Hashtable query) throws IOException {
		String imei = required(query, "imei");
		required(query, "appid");
		String nick = decodeNick(required(query, "nick"));
		if (nick == null || nick.trim().length() == 0 || nick.length() > MAX_NICK_LENGTH) {
			return "registration not successful";
		}
		Player player = (Player) players.get(nick);
		if (player != null && player.imei.equals(imei)) {
			return "registration successful";
		}
		if (nicksOf(imei) >= MAX_NICKS) {
			return "too many nicks";
		}
		if (player != null) {
			return "alternative nick:" + encodeNick(alternative(nick));
		}
		player = new Player();
		player.nick = nick;
		player.imei = imei;
		player.order = submissions++;
		players.put(nick, player);
		save();
		return "registration successful";
	}

	/** hs.asp?imei=..&nick=<hex>&appid=..&hs=<8 hex digits: score XOR 0xA1B3D2EF> */
	synchronized String submit(Hashtable query) throws IOException {
		String imei = required(query, "imei");
		required(query, "appid");
		String nick = decodeNick(required(query, "nick"));
		String hs = required(query, "hs");
		if (hs.length() != 8) {
			return "Error: bad hs";
		}
		long score = (Long.parseLong(hs, 16) ^ SCORE_KEY) & 0xFFFFFFFFL;
		Player player = nick == null ? null : (Player) players.get(nick);
		if (player == null || !player.imei.equals(imei)) {
			return "Error: nick not registered for this phone";
		}
		if (score > player.score) {
			player.score = score;
			player.order = submissions++;
			save();
		}
		Player[] ranked = ranking();
		int rank = 0;
		for (int i = 0; i < ranked.length; i++) {
			if (ranked[i] == player) {
				rank = i + 1;
			}
		}
		int records = Math.min(4, ranked.length);
		StringBuffer answer = new StringBuffer();
		answer.append(hex(records, 2)).append(hex(rank, 8));
		for (int i = 0; i < 4; i++) {
			if (i < records) {
				String nickHex = encodeNick(ranked[i].nick);
				answer.append(nickHex);
				for (int j = nickHex.length(); j < 48; j++) {
					answer.append('0');
				}
				answer.append(hex(ranked[i].score, 8));
			} else {
				for (int j = 0; j < 56; j++) {
					answer.append('0');
				}
			}
		}
		return answer.toString();
	}

	/** Players with a score, best first; equal scores in the order they were reached. */
	private Player[] ranking() {
		Vector list = new Vector();
		for (java.util.Enumeration e = players.elements(); e.hasMoreElements();) {
			Player p = (Player) e.nextElement();
			if (p.score < 0) {
				continue;
			}
			int i = 0;
			while (i < list.size()) {
				Player q = (Player) list.elementAt(i);
				if (p.score > q.score || (p.score == q.score && p.order < q.order)) {
					break;
				}
				i++;
			}
			list.insertElementAt(p, i);
		}
		Player[] all = new Player[list.size()];
		list.copyInto(all);
		return all;
	}

	private int nicksOf(String imei) {
		int n = 0;
		for (java.util.Enumeration e = players.elements(); e.hasMoreElements();) {
			if (((Player) e.nextElement()).imei.equals(imei)) {
				n++;
			}
		}
		return n;
	}

	/** The nick with the lowest number after it that is free, cut so that it stays 12 characters. */
	private String alternative(String nick) {
		for (int n = 1;; n++) {
			String suffix = String.valueOf(n);
			String base = nick.length() + suffix.length() > MAX_NICK_LENGTH
					? nick.substring(0, MAX_NICK_LENGTH - suffix.length()) : nick;
			if (!players.containsKey(base + suffix)) {
				return base + suffix;
			}
		}
	}

	/** The nick as the game sends it: the UTF-8 bytes, each as 4 hex digits ("0041" for 'A'). */
	static String decodeNick(String hex) {
		if (hex.length() % 4 != 0) {
			return null;
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try {
			for (int i = 0; i < hex.length(); i += 4) {
				int b = Integer.parseInt(hex.substring(i, i + 4), 16);
				if (b > 0xff) {
					return null;
				}
				bytes.write(b);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (NumberFormatException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 4 hex digits a character, as the game's decodeUnicodeHex reads them. */
	static String encodeNick(String nick) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < nick.length(); i++) {
			hex.append(hex(nick.charAt(i), 4));
		}
		return hex.toString();
	}

	static String hex(long value, int digits) {
		String s = Long.toHexString(value).toUpperCase();
		while (s.length() < digits) {
			s = "0" + s;
		}
		return s.substring(s.length() - digits);
	}

	private static String required(Hashtable query, String name) {
		String value = (String) query.get(name);
		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException("missing " + name);
		}
		return value;
	}

	private static Hashtable parseQuery(String query) throws UnsupportedEncodingException {
		Hashtable values = new Hashtable();
		if (query == null) {
			return values;
		}
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
						URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8").trim());
			}
		}
		return values;
	}

	/** One line a nick: imei, nick (4 hex digits a character), best score or -1, order. */
	private void save() throws IOException {
		if (file == null) {
			return;
		}
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			for (java.util.Enumeration e = players.elements(); e.hasMoreElements();) {
				Player p = (Player) e.nextElement();
				out.println(p.imei + " " + encodeNick(p.nick) + " " + p.score + " " + p.order);
			}
		} finally {
			out.close();
		}
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split(" ");
				if (f.length != 4) {
					continue;
				}
				Player p = new Player();
				p.imei = f[0];
				StringBuffer nick = new StringBuffer();
				for (int i = 0; i + 4 <= f[1].length(); i += 4) {
					nick.append((char) Integer.parseInt(f[1].substring(i, i + 4), 16));
				}
				p.nick = nick.toString();
				p.score = Long.parseLong(f[2]);
				p.order = Long.parseLong(f[3]);
				submissions = Math.max(submissions, p.order + 1);
				players.put(p.nick, p);
			}
		} finally {
			in.close();
		}
	}
}
