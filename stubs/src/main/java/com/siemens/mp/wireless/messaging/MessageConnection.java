/* Stand-in for the Siemens handset API com.siemens.mp.wireless.messaging.MessageConnection, the same as JSR-205's. */
package com.siemens.mp.wireless.messaging;

public interface MessageConnection extends javax.wireless.messaging.MessageConnection {
}
