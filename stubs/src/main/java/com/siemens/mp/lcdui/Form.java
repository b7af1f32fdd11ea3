/*
 * Stand-in for the Siemens handset API com.siemens.mp.lcdui.Form: a plain MIDP Form whose soft keys
 * also offer its items' commands, and whose text field has the focus when nothing else has it, as
 * the handset's do (MicroEmulator offers only the form's own commands, and focuses an item only
 * the first time a form is shown).
 */
package com.siemens.mp.lcdui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;

public class Form extends javax.microedition.lcdui.Form {

	private static Method formCommands;

	private static Method focusable;

	private static Field itemCommands;

	private static Method itemCommand;

	private static Field ui;

	private static Field focusIndex;

	private static Method hasFocus;

	private static Method setFocus;

	public Form(String title) {
		super(title);
	}

	/**
	 * MicroEmulator sets the soft keys of a shown form on the thread that adds or removes one of
	 * its commands, besides its event thread (showNotify, and each repaint: getTitle below), and
	 * its Menu list breaks when two threads rebuild it at once. So the form is shown only to the
	 * event thread, and a command added or removed on another thread asks that one for a repaint.
	 */
	public boolean isShown() {
		return super.isShown() && EventDispatcher.EVENT_DISPATCHER_NAME.equals(Thread.currentThread().getName());
	}

	public void addCommand(javax.microedition.lcdui.Command cmd) {
		super.addCommand(cmd);
		repaintShown();
	}

	public void removeCommand(javax.microedition.lcdui.Command cmd) {
		super.removeCommand(cmd);
		repaintShown();
	}

	private void repaintShown() {
		if (super.isShown()) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().repaint();
		}
	}

	/**
	 * Each repaint of the shown form asks for its title (Screen.paint), also after a key has moved
	 * the focus and after MicroEmulator has put the form's own commands on the soft keys; it paints
	 * the soft keys after the form. So the soft keys are given here MIDP's Form.getCommands(), the
	 * form's commands and the focused item's, and the commands of the items MicroEmulator never
	 * focuses (an ImageItem), which a handset focuses. MicroEmulator gives such an item command
	 * (a copy made by Command.getItemCommand) to the item's ItemCommandListener.
	 */
	public String getTitle() {
		if (isShown()) {
			try {
				if (ui == null) {
					formCommands = javax.microedition.lcdui.Form.class.getDeclaredMethod("getCommands");
					focusable = Item.class.getDeclaredMethod("isFocusable");
					itemCommands = Item.class.getDeclaredField("commands");
					itemCommand = javax.microedition.lcdui.Command.class.getDeclaredMethod("getItemCommand", Item.class);
					ui = javax.microedition.lcdui.Command.class.getDeclaredField("ui");
					focusIndex = javax.microedition.lcdui.Form.class.getDeclaredField("focusItemIndex");
					hasFocus = Item.class.getDeclaredMethod("hasFocus");
					setFocus = Item.class.getDeclaredMethod("setFocus", boolean.class);
					formCommands.setAccessible(true);
					focusable.setAccessible(true);
					itemCommands.setAccessible(true);
					itemCommand.setAccessible(true);
					ui.setAccessible(true);
					focusIndex.setAccessible(true);
					hasFocus.setAccessible(true);
					setFocus.setAccessible(true);
				}
				focusTextField();
				Vector others = new Vector();
				for (int i = 0; i < size(); i++) {
					if (!((Boolean) focusable.invoke(get(i))).booleanValue()) {
						Vector own = (Vector) itemCommands.get(get(i));
						for (int j = 0; j < own.size(); j++) {
							others.addElement(itemCommand.invoke(own.elementAt(j), get(i)));
						}
					}
				}
				// Last, so that a copy the focused item shares goes to the focused item.
				Vector all = (Vector) formCommands.invoke(this);
				for (int i = 0; i < others.size(); i++) {
					if (!all.contains(others.elementAt(i))) {
						all.addElement(others.elementAt(i));
					}
				}
				// In order of priority, as MicroEmulator's own list is: CommandManager loses a
				// command that comes after one of a lower priority.
				Vector uis = new Vector();
				for (int i = 0; i < all.size(); i++) {
					javax.microedition.lcdui.Command c = (javax.microedition.lcdui.Command) all.elementAt(i);
					int at = uis.size();
					while (at > 0 && ((CommandUI) uis.elementAt(at - 1)).getCommand().getPriority() > c.getPriority()) {
						at--;
					}
					uis.insertElementAt(ui.get(c), at);
				}
				CommandManager.getInstance().updateCommands(uis);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return super.getTitle();
	}

	/**
	 * A form the game rebuilds in place (deleteAll, then append) while it is shown, or after it
	 * was shown with nothing to focus, keeps MicroEmulator's old focus index, so that no item has
	 * the focus and typed letters go nowhere. The game names the field to type in with
	 * Display.setCurrentItem, which MicroEmulator leaves undone; on each of its forms that is the
	 * last text field. So that field is focused here, as the handset focuses it.
	 */
	private void focusTextField() throws Exception {
		int at = focusIndex.getInt(this);
		if (at >= 0 && at < size() && ((Boolean) hasFocus.invoke(get(at))).booleanValue()) {
			return;
		}
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) instanceof TextField) {
				setFocus.invoke(get(i), Boolean.TRUE);
				focusIndex.setInt(this, i);
				return;
			}
		}
	}
}
