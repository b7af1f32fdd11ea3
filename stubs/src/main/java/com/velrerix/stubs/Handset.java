/*
 * Stand-in for the Siemens handset's connections: registers with MicroEmulator (--impl) the file:
 * connection, whose connections are com.siemens.mp.io.file.FileConnection and whose work is done by
 * MicroEmulator's JSR-75 file system, and the mms: connection, which delivers to a folder; and the
 * handset's Menu, which runs the highlighted command.
 */
package com.velrerix.stubs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemFileConnection;
import org.microemu.device.impl.ui.CommandManager;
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
		selectHighlighted();
	}

	/**
	 * Makes the Menu's Select run the highlighted command, as the handset's does. MicroEmulator's
	 * Menu list shows the form again before it reads the highlighted entry, and showing the form
	 * rebuilds the list (CommandManager.updateCommands), so that it would run the first entry;
	 * here the command is read first.
	 */
	private void selectHighlighted() {
		try {
			final CommandManager manager = CommandManager.getInstance();
			final Field list = CommandManager.class.getDeclaredField("menuList");
			final Field commands = CommandManager.class.getDeclaredField("menuCommands");
			final Field previous = CommandManager.class.getDeclaredField("previous");
			Method lateInit = CommandManager.class.getDeclaredMethod("lateInit");
			list.setAccessible(true);
			commands.setAccessible(true);
			previous.setAccessible(true);
			lateInit.setAccessible(true);
			if (list.get(manager) == null) {
				lateInit.invoke(manager);
			}
			((List) list.get(manager)).setCommandListener(new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					try {
						Command selected = null;
						if (c.getCommandType() != Command.BACK) {
							int at = ((List) list.get(manager)).getSelectedIndex();
							selected = (Command) ((Vector) commands.get(manager)).elementAt(at);
						}
						Displayable form = (Displayable) previous.get(manager);
						DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
						display.setCurrent(form);
						if (selected != null) {
							display.commandAction(selected, form);
						}
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
