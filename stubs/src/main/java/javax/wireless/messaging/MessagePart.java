/* Stand-in for JSR-205 javax.wireless.messaging.MessagePart: one part of a multipart message. */
package javax.wireless.messaging;

public class MessagePart {

	private byte[] content;
	private String mimeType;
	private String contentId;
	private String contentLocation;
	private String encoding;

	public MessagePart(byte[] contents, String mimeType, String contentId, String contentLocation, String enc) {
		// Only nulls are refused here; JSR-205 also refuses non-ASCII IDs or locations and throws
		// SizeExceededException for oversized content.
		if (mimeType == null || contentId == null) {
			throw new IllegalArgumentException("mime type and content id are required");
		}
		this.content = contents == null ? new byte[0] : (byte[]) contents.clone();
		this.mimeType = mimeType;
		this.contentId = contentId;
		this.contentLocation = contentLocation;
		this.encoding = enc;
	}

	public byte[] getContent() {
		return (byte[]) content.clone();
	}

	public int getLength() {
		return content.length;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentID() {
		return contentId;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public String getEncoding() {
		return encoding;
	}
}
