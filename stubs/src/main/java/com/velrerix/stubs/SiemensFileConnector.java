/* Stand-in for the Siemens handset's file: connector: hands out SiemensFileConnections over MicroEmulator's. */
package com.velrerix.stubs;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class SiemensFileConnector extends ConnectorAdapter {

	private ConnectorDelegate files;
	private Handset handset;

	public SiemensFileConnector(ConnectorDelegate files, Handset handset) {
		this.files = files;
		this.handset = handset;
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		handset.makeSystemFolders();
		return new SiemensFileConnection(this, openFile(name, mode, timeouts), mode, timeouts);
	}

	FileConnection openFile(String name, int mode, boolean timeouts) throws IOException {
		return (FileConnection) files.open(name, mode, timeouts);
	}
}
