/* Stand-in for JSR-205 javax.wireless.messaging.MultipartMessage (the members the game and the mms: connection use). */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

	public String getSubject();

	public void setSubject(String subject);

	public void addMessagePart(MessagePart part);

	public MessagePart[] getMessageParts();
}
