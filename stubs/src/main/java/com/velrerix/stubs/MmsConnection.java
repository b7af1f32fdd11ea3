/*
 * Stand-in for the handset's mms: connection (JSR-205 MessageConnection, also the Siemens one):
 * send writes each message to a folder of its own under the outbox: message.txt (address,
 * subject and a line per part) and each part's bytes as a file.
 */
package com.velrerix.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessagePart;

import com.siemens.mp.wireless.messaging.MessageConnection;

public class MmsConnection implements MessageConnection {

	private static int sent = 0;

	private String url;
	private File outbox;
	private boolean open = true;

	MmsConnection(String url, File outbox) {
		this.url = url;
		this.outbox = outbox;
	}

	public Message newMessage(String type) {
		// Unlike JSR-205, which also makes text and binary messages, this stub refuses every type
		// but multipart.
		if (!MULTIPART_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only " + MULTIPART_MESSAGE + " messages: " + type);
		}
		return new MmsMessage(url);
	}

	public void send(Message msg) throws IOException {
		if (!open) {
			throw new IOException("connection closed");
		}
		// A null message also ends here and gives IllegalArgumentException, where JSR-205 throws
		// NullPointerException.
		if (!(msg instanceof MmsMessage)) {
			throw new IllegalArgumentException("not a multipart message");
		}
		MmsMessage mms = (MmsMessage) msg;
		String address = mms.getAddress() != null ? mms.getAddress() : url;
		if (address.length() <= "mms://".length()) {
			throw new IllegalArgumentException("no address");
		}
		File dir = newFolder(outbox);
		MessagePart[] parts = mms.getMessageParts();
		PrintWriter headers = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(new File(dir, "message.txt")), "UTF-8"));
		try {
			headers.println("To: " + address);
			headers.println("Subject: " + (mms.getSubject() == null ? "" : mms.getSubject().replace('\n', ' ')));
			headers.println("Parts: " + parts.length);
			for (int i = 0; i < parts.length; i++) {
				String file = (i + 1) + "-" + fileName(parts[i]);
				FileOutputStream out = new FileOutputStream(new File(dir, file));
				try {
					out.write(parts[i].getContent());
				} finally {
					out.close();
				}
				headers.println("Part: " + file + "; " + parts[i].getMIMEType() + "; id=" + parts[i].getContentID()
						+ "; location=" + parts[i].getContentLocation() + "; encoding=" + parts[i].getEncoding()
						+ "; length=" + parts[i].getLength());
			}
		} finally {
			headers.close();
		}
	}

	public void close() throws IOException {
		open = false;
	}

	private static synchronized File newFolder(File outbox) throws IOException {
		File dir;
		do {
			sent++;
			dir = new File(outbox, System.currentTimeMillis() + "-" + sent);
		} while (dir.exists());
		if (!dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		return dir;
	}

	private static String fileName(MessagePart part) {
		String name = part.getContentLocation() != null ? part.getContentLocation() : part.getContentID();
		StringBuffer safe = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			safe.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
		}
		return safe.toString();
	}
}
