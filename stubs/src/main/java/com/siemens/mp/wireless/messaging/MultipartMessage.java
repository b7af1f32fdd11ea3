/* Stand-in for the Siemens handset API com.siemens.mp.wireless.messaging.MultipartMessage, the same as JSR-205's. */
package com.siemens.mp.wireless.messaging;

public interface MultipartMessage extends javax.wireless.messaging.MultipartMessage {
}
