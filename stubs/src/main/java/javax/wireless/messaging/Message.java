/* Stand-in for JSR-205 javax.wireless.messaging.Message (the members the game and the mms: connection use). */
package javax.wireless.messaging;

public interface Message {

	public String getAddress();

	public void setAddress(String address);
}
