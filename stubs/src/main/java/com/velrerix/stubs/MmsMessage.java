/* Stand-in for the handset's JSR-205 multipart message (also the Siemens one): address, subject, parts. */
package com.velrerix.stubs;

import java.util.Vector;

import javax.wireless.messaging.MessagePart;

import com.siemens.mp.wireless.messaging.MultipartMessage;

public class MmsMessage implements MultipartMessage {

	private String address;
	private String subject;
	private Vector parts = new Vector();

	MmsMessage(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Unlike JSR-205, which throws SizeExceededException when a part will not fit, this stub sets
	 * no size limit.
	 */
	public void addMessagePart(MessagePart part) {
		if (part == null) {
			throw new NullPointerException("part");
		}
		for (int i = 0; i < parts.size(); i++) {
			if (((MessagePart) parts.elementAt(i)).getContentID().equals(part.getContentID())) {
				throw new IllegalArgumentException("content id already used: " + part.getContentID());
			}
		}
		parts.addElement(part);
	}

	public MessagePart[] getMessageParts() {
		MessagePart[] all = new MessagePart[parts.size()];
		parts.copyInto(all);
		return all;
	}
}
