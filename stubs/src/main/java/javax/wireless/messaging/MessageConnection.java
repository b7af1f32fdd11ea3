/* Stand-in for JSR-205 javax.wireless.messaging.MessageConnection (the members the game calls). */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	public static final String MULTIPART_MESSAGE = "multipart";

	public Message newMessage(String type);

	public void send(Message msg) throws IOException;
}
