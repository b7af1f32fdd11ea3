/* Stand-in for the handset's mms: connector (JSR-205): opens MmsConnections that deliver to a folder. */
package com.velrerix.stubs;

import java.io.File;
import java.io.IOException;

import javax.microedition.io.Connection;

import org.microemu.microedition.io.ConnectorAdapter;

public class MmsConnector extends ConnectorAdapter {

	private File outbox;

	public MmsConnector(File outbox) {
		this.outbox = outbox;
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (!name.startsWith("mms://")) {
			throw new IllegalArgumentException("not an mms: address " + name);
		}
		return new MmsConnection(name, outbox);
	}
}
