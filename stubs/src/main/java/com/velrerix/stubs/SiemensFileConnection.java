/*
 * Stand-in for the Siemens handset's file connection (com.siemens.mp.io.file.FileConnection): every
 * call goes to MicroEmulator's JSR-75 file connection; setFileConnection, which MicroEmulator leaves
 * empty, reopens the connection on a file or folder of the current folder ("..": its parent).
 */
package com.velrerix.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import com.siemens.mp.io.file.FileConnection;

public class SiemensFileConnection implements FileConnection {

	private SiemensFileConnector connector;
	private javax.microedition.io.file.FileConnection fc;
	private int mode;
	private boolean timeouts;

	SiemensFileConnection(SiemensFileConnector connector, javax.microedition.io.file.FileConnection fc,
			int mode, boolean timeouts) {
		this.connector = connector;
		this.fc = fc;
		this.mode = mode;
		this.timeouts = timeouts;
	}

	public void setFileConnection(String name) throws IOException {
		if (!fc.isOpen()) {
			throw new IOException("connection closed");
		}
		if (!fc.isDirectory()) {
			throw new IOException("not a directory: " + fc.getURL());
		}
		String url = fc.getURL();
		if (name.equals("..") || name.equals("../")) {
			String path = url.substring(0, url.length() - 1);
			int slash = path.lastIndexOf('/');
			if (fc.getName().length() == 0 || slash < "file:///".length()) {
				throw new IOException("no parent: " + url);
			}
			url = path.substring(0, slash + 1);
		} else {
			if (name.length() == 0 || name.startsWith("/")) {
				throw new IllegalArgumentException("not a name in the folder: " + name);
			}
			url = url + name;
		}
		javax.microedition.io.file.FileConnection next = connector.openFile(url, mode, timeouts);
		if (!next.exists()) {
			next.close();
			throw new IllegalArgumentException("no such file or folder: " + url);
		}
		fc.close();
		fc = next;
	}

	/** MicroEmulator notes whether the target is a folder when it opens it, so reopen after mkdir. */
	private void reopen(String url) throws IOException {
		javax.microedition.io.file.FileConnection next = connector.openFile(url, mode, timeouts);
		fc.close();
		fc = next;
	}

	public boolean isOpen() {
		return fc.isOpen();
	}

	public InputStream openInputStream() throws IOException {
		return fc.openInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return fc.openDataInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return fc.openOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return fc.openDataOutputStream();
	}

	public OutputStream openOutputStream(long byteOffset) throws IOException {
		return fc.openOutputStream(byteOffset);
	}

	public long totalSize() {
		return fc.totalSize();
	}

	public long availableSize() {
		return fc.availableSize();
	}

	public long usedSize() {
		return fc.usedSize();
	}

	public long directorySize(boolean includeSubDirs) throws IOException {
		return fc.directorySize(includeSubDirs);
	}

	public long fileSize() throws IOException {
		return fc.fileSize();
	}

	public boolean canRead() {
		return fc.canRead();
	}

	public boolean canWrite() {
		return fc.canWrite();
	}

	public boolean isHidden() {
		return fc.isHidden();
	}

	public void setReadable(boolean readable) throws IOException {
		fc.setReadable(readable);
	}

	public void setWritable(boolean writable) throws IOException {
		fc.setWritable(writable);
	}

	public void setHidden(boolean hidden) throws IOException {
		fc.setHidden(hidden);
	}

	public Enumeration list() throws IOException {
		return fc.list();
	}

	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		return fc.list(filter, includeHidden);
	}

	public void create() throws IOException {
		fc.create();
	}

	public void mkdir() throws IOException {
		fc.mkdir();
		String url = fc.getURL();
		reopen(url.endsWith("/") ? url : url + "/");
	}

	public boolean exists() {
		return fc.exists();
	}

	public boolean isDirectory() {
		return fc.isDirectory();
	}

	public void delete() throws IOException {
		fc.delete();
	}

	public void rename(String newName) throws IOException {
		fc.rename(newName);
	}

	public void truncate(long byteOffset) throws IOException {
		fc.truncate(byteOffset);
	}

	public String getName() {
		return fc.getName();
	}

	public String getPath() {
		return fc.getPath();
	}

	public String getURL() {
		return fc.getURL();
	}

	public long lastModified() {
		return fc.lastModified();
	}

	public void close() throws IOException {
		fc.close();
	}
}
