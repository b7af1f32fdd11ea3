/* Stand-in for the Siemens handset API com.siemens.mp.io.file.FileConnection: the JSR-75 FileConnection the handset hands out for file:///. */
package com.siemens.mp.io.file;

import java.io.IOException;

public interface FileConnection extends javax.microedition.io.file.FileConnection {

	public void setFileConnection(String name) throws IOException;
}
