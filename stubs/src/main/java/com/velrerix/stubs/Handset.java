/*
 * Stand-in for the Siemens handset's connections: registers with MicroEmulator (--impl) the file:
 * connection, whose connections are com.siemens.mp.io.file.FileConnection and whose work is done by
 * MicroEmulator's JSR-75 file system, and the mms: connection, which delivers to a folder.
 */
package com.velrerix.stubs;

import java.io.File;
import java.util.Map;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemFileConnection;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public class Handset implements ImplementationInitialization {

	/** System property naming the file system root; MicroEmulator's default is ~/.microemulator/filesystem. */
	public static final String FS_ROOT = "stubs.fs.root";

	/** System property naming the folder the mms: connection delivers to; default ./mms-out. */
	public static final String MMS_DIR = "stubs.mms.dir";

	/** The phone's memory: file:///0:/... */
	public static final String PHONE_ROOT = "0:";

	private FileSystem fileSystem = new FileSystem();

	private File root;

	public void registerImplementation(Map params) {
		String fsRoot = (String) params.get(FileSystem.fsRootConfigProperty);
		if (fsRoot == null) {
			fsRoot = System.getProperty(FS_ROOT);
		}
		if (fsRoot != null) {
			File dir = new File(fsRoot).getAbsoluteFile();
			dir.mkdirs();
			fsRoot = dir.getPath();
			params.put(FileSystem.fsRootConfigProperty, fsRoot);
		}
		root = FileSystemFileConnection.getRoot(fsRoot);
		new File(root, PHONE_ROOT).mkdirs();

		fileSystem.registerImplementation(params);
		ConnectorDelegate files = ImplFactory.getCGFImplementation("file://");
		ImplFactory.registerGCF("file", new SiemensFileConnector(files, this));

		String mmsDir = System.getProperty(MMS_DIR, "mms-out");
		ImplFactory.registerGCF("mms", new MmsConnector(new File(mmsDir).getAbsoluteFile()));
	}

	public void notifyMIDletStart() {
		fileSystem.notifyMIDletStart();
	}

	public void notifyMIDletDestroyed() {
		fileSystem.notifyMIDletDestroyed();
	}

	/**
	 * Makes the phone's system folders named by the device's properties
	 * (com.siemens.mp.systemfolder.*), as a handset has them; called before each file: open,
	 * as the device's properties are only set once the emulator has loaded the device.
	 */
	synchronized void makeSystemFolders() {
		makeFolder(MIDletSystemProperties.getProperty("com.siemens.mp.systemfolder.pictures"));
		makeFolder(MIDletSystemProperties.getProperty("com.siemens.mp.systemfolder.ringingtone"));
	}

	private void makeFolder(String path) {
		if (path != null && path.startsWith(PHONE_ROOT + "/")) {
			File folder = new File(root, path);
			if (!folder.isDirectory()) {
				folder.mkdirs();
			}
		}
	}
}
