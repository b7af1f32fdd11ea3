/* Stand-in for the Siemens handset API com.siemens.mp.wireless.messaging.MessagePart, the same as JSR-205's. */
package com.siemens.mp.wireless.messaging;

public class MessagePart extends javax.wireless.messaging.MessagePart {

	public MessagePart(byte[] contents, String mimeType, String contentId, String contentLocation, String enc) {
		super(contents, mimeType, contentId, contentLocation, enc);
	}
}
