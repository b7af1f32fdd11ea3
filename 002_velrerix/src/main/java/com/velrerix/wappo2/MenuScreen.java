/*
 * Drives the game's menu screens. One implicit List is cleared and refilled as the main menu,
 * pause menu, options, friend menu or file list. Separate forms show messages, the about picture,
 * purchase info, text input and slot renaming, and a slot list is rebuilt on demand. The show
 * methods fill a screen, put it on the display and mostly report a pair of codes to
 * controller.navigate. Every command from these displayables reaches commandAction, which handles
 * returnCommand by displayable, then list selections by AppController.currentScreen, then form
 * commands. The constructor must run first, because it creates every form, command and the digit
 * buffer the others reuse.
 */
package com.velrerix.wappo2;

import com.siemens.mp.resource.Resource;

import com.velrerix.framework.utils.LocalizedStrings;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Registers itself as the command listener of every displayable it creates, so one commandAction
 * serves the list, all five forms and slotList.
 */
public class MenuScreen extends List implements CommandListener, ItemStateListener {

	/**
	 * Assigned once in the constructor. Every screen change, slot read and purchase goes through
	 * this reference.
	 */
	private AppController controller=null;
			
	/**
	 * okCommand, nextCommand, closeCommand and confirmCommand are built with the device Command
	 * subclass so they carry a centre-key icon. The others are plain MIDP commands.
	 */
	private Command okCommand;
	private Command nextCommand;
	private Command closeCommand;
	private Command renameCommand;	
	private Command clearCommand;	
	private Command returnCommand;
	
	private Command confirmCommand;

	private Command resetCommand;
	
	private Command tutorialCommand;

	/**
	 * Shared by every showMessage mode, so its command set is whatever the last mode added and
	 * removed.
	 */
	public Form summaryForm=null;

	public Form aboutForm=null;

	public Form infoForm=null;

	public Form inputForm=null;

	public Form renameForm=null;

	/**
	 * Static and replaced on each construction. commandAction reads it when confirmCommand arrives
	 * on screen 82.
	 */
	public static TextField inputField=null;

	public TextField nameField=null;

	public StringItem summaryItem=null;

	public StringItem scoreItem=null;

	public StringItem digitsItem=null;

	/**
	 * Built once in the constructor. showEditForm later overwrites only the digit slots, so the
	 * labels, dashes and newline stay in place.
	 */
	private char[] digitBuffer=null;

	private byte levelDigitsEnd;

	public static int counter=0;

	/**
	 * Updated from slotList events. showSlotList uses it to reselect a row, and the pause menu
	 * uses it to bump that slot's count, so it must stay in 0..4.
	 */
	public int selectedSlot;
	
	public static Image friendIcon;	
	
	 /**
	  * Null until showSlotList first runs. Identity checks against it in commandAction are simply
	  * false before then.
	  */
	 List slotList=null;
	 
	 /**
	  * Static copy of the controller's Display. showOptions and showEditForm use it, while the
	  * other methods call controller.getDisplay().
	  */
	 private static Display display;

	public String selectedLabel;

	/**
	 * Row of the main menu last chosen. showMainMenu reselects it, so it must stay below the six
	 * entries that method appends.
	 */
	public int lastSelectedIndex;

	public int selectedRow;

	/**
	 * Row of the options list last chosen, restored by showOptions. Case 8 and the return on
	 * screen 47 set it back to 0.
	 */
	public int selectedMenuIndex;
	 
	/**
	 * Creates every command, form, text field and the digit buffer in one pass. Forms are created
	 * before items are appended to them, and the buffer is filled before digitsItem copies it.
	 */
	public MenuScreen(AppController control) {
		
		// An IMPLICIT list delivers each selection to commandAction as List.SELECT_COMMAND. The
		// null title is replaced by each show method.
		super(null,List.IMPLICIT);
		
		controller=control;
		
		display=controller.getDisplay();		
		
		setCommandListener(this);

		// If the image fails to load, friendIcon stays null and the entries using it show text
		// only.
		try{
		friendIcon=Image.createImage("/res/showafriend.png");
		}catch(Exception ex){System.out.println("");}					
		
		okCommand=new com.siemens.mp.lcdui.Command(LocalizedStrings.getString((short)43),Command.BACK, 1,Resource.getCenterKeyIcon(1));
	
		nextCommand=new com.siemens.mp.lcdui.Command(LocalizedStrings.getString((short)45),Command.SCREEN, 2,Resource.getCenterKeyIcon(1));
		
		closeCommand=new com.siemens.mp.lcdui.Command(LocalizedStrings.getString((short)46),Command.BACK, 3,Resource.getCenterKeyIcon(1));

		// The label is empty and the command object is shared by the input form, rename form, main
		// list and slotList. commandAction tells the sources apart by the displayable argument.
		returnCommand = new Command("",Command.BACK, 4);

		renameCommand = new Command(LocalizedStrings.getString((short)72),Command.SCREEN, 2);	
		
		tutorialCommand = new Command(LocalizedStrings.getString((short)98),Command.SCREEN, 2);	
	
		clearCommand=new Command(LocalizedStrings.getString((short)29),Command.SCREEN, 1);

		confirmCommand=new com.siemens.mp.lcdui.Command(LocalizedStrings.getString((short)28),Command.SCREEN, 2,Resource.getCenterKeyIcon(1));
	
		resetCommand=new Command(LocalizedStrings.getString((short)52),Command.ITEM,1);		
		
		summaryForm=new Form(LocalizedStrings.getString((short)10));
		
		inputForm=new Form(LocalizedStrings.getString((short)5));
		
		// Both label lengths are kept as bytes and used directly as offsets into digitBuffer
		// below.
		byte levelLabelLength=(byte)LocalizedStrings.getString((short)25).length();

		byte scoreLabelLength=(byte)LocalizedStrings.getString((short)27).length();		

	    // The buffer holds label 25, a dash, three count digits, a newline, label 27, a dash and
	    // five price digits, so its length is levelLabelLength+scoreLabelLength+11. With levelLabelLength 5 and scoreLabelLength 6
	    // it is 22 chars: 0-4 label, 5 dash, 6-8 count, 9 newline, 10-15 label, 16 dash, 17-21
	    // price.
	    digitBuffer=new char[levelLabelLength+scoreLabelLength+2*5+1];
						
		// Copies label 25 into slots 0..levelLabelLength-1. Nothing is written to the three count
		// slots yet, so they keep the default char value until showEditForm fills them.
		for(byte i=0;i<levelLabelLength;i++){
			digitBuffer[i]=LocalizedStrings.getString((short)25).charAt(i);
		}		
		
		// The offset levelLabelLength+5 skips the dash, the three count digits and the newline
		// that follow the first label.
		for(byte i=0;i<scoreLabelLength;i++){
			digitBuffer[i+levelLabelLength+5]=LocalizedStrings.getString((short)27).charAt(i);
		}
		
		// levelDigitsEnd is levelLabelLength+3, the last of the three count slots, and it is passed to
		// writeNumber as the position for the count.
		levelDigitsEnd=(byte) (levelLabelLength+3);			
		
		digitBuffer[levelLabelLength]='-';
		
		// length-6 equals levelLabelLength+scoreLabelLength+5, the slot right after label 27, which leaves the last
		// five slots for the price.
		digitBuffer[digitBuffer.length-6]='-';
		
		// Character code 10 is the newline, so the price line shows under the count line.
		digitBuffer[levelLabelLength+4]=10;
			  				
		// The maximum length comes from AppController.initialText and the field accepts any
		// characters.
		inputField=new TextField(LocalizedStrings.getString((short)36),"",AppController.initialText,TextField.ANY   );
		
		inputForm.append(inputField);
		
		inputForm.addCommand(confirmCommand);
		
		inputForm.addCommand(returnCommand);		

		inputForm.setCommandListener(this);
		
        summaryItem = new StringItem(null,LocalizedStrings.getString((short)60));
        
        // The score text starts as "0" followed by label 56.
        scoreItem=new StringItem(LocalizedStrings.getString((short)38),"0 "+LocalizedStrings.getString((short)56));

        inputForm.append(scoreItem);
        
        // Until showEditForm runs, the digit positions still hold the default char value.
        digitsItem=new StringItem(null,new String(digitBuffer,0,digitBuffer.length));

		summaryForm.append(summaryItem);

		summaryForm.setCommandListener(this);
        
        aboutForm=new Form(LocalizedStrings.getString((short)17));

        infoForm=new Form(LocalizedStrings.getString((short)130));
        		
		aboutForm.addCommand(okCommand);		
			
		aboutForm.setCommandListener(this);
		
		infoForm.addCommand(nextCommand);		
		
		infoForm.addCommand(closeCommand);		
		
		infoForm.setCommandListener(this);

        // The about picture is drawn onto a 132x138 mutable image. If loading or drawing throws,
        // the about form keeps only its OK command and no picture.
        Image bufferImage=null;

        try{
        
        Font dimFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        Image aboutImage=Image.createImage("/res/about.png");
        
        bufferImage=Image.createImage(132,138);
        
        Graphics aboutGraphics=bufferImage.getGraphics();
        
        aboutGraphics.drawImage(aboutImage, 0, 0,Graphics.TOP|Graphics.LEFT);
        
        aboutGraphics.setFont(dimFont);
        
        aboutGraphics.setColor(0,0,255);

        // Anchor 0 means TOP|LEFT in MIDP. The version text starts 24 px left of the picture's
        // centre and 20 px above its bottom, so a 132x138 picture puts it at x=42, y=118.
        aboutGraphics.drawString("Ver."+AppController.info.version, (aboutImage.getWidth()/2)-24, (aboutImage.getHeight()-20), 0);
        
        aboutForm.append(bufferImage);
        
        }catch(Exception ex){System.out.println(" br...");}
		
		renameForm=new Form(LocalizedStrings.getString((short)23));

        // Holds up to 10 characters. showEditForm sets the same limit again before binding a
        // slot's name.
        nameField=new TextField(LocalizedStrings.getString((short)26),"",10,TextField.ANY);
        
        renameForm.append(nameField);
        
        renameForm.append(digitsItem);
        
		renameForm.addCommand(returnCommand);
		renameForm.addCommand(confirmCommand);
		renameForm.setCommandListener(this);
	
}
		
	/**
	 * Rebuilds the shared list as the six-entry main menu. commandAction case 8 dispatches by
	 * label, not by row, so the order here does not decide the action.
	 */
	public void showMainMenu(){	
	
		removeCommand(okCommand);
		
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.iconHome);

		while(this.size()>0){delete(0);};
		
		setTitle(LocalizedStrings.getString((short)0));
		
		append(LocalizedStrings.getString((short)4), controller.iconHome);

		append(LocalizedStrings.getString((short)5), controller.iconOptions);	
		
		append(LocalizedStrings.getString((short)11), controller.iconMenu);
		
		append(LocalizedStrings.getString((short)10), controller.iconList);		

		append(LocalizedStrings.getString((short)17), controller.iconInfo);

		append(LocalizedStrings.getString((short)18), controller.iconExit);

		addCommand(returnCommand);
		
		// Restores the row chosen last time. It is 0 on first use because int fields start at 0.
		this.setSelectedIndex(lastSelectedIndex,true);
				
		controller.getDisplay().setCurrent(this);
		
		controller.navigate((short)8, (short)7); 
		
	}
		
		/**
		 * Each slot name is wrapped in a new String and appended without an image, in slot order 0
		 * to 4.
		 */
		public void fillSlotList(){
			// Requires slotList to be built first, as showSlotList does. It always lists
			// exactly five slots, 0 to 4.
			for(byte i=0;i<5;i++){
				slotList.append(new String(controller.slotName(i)),null);
			}
			
		}
		
		/**
		 * Adds returnCommand, renameCommand and clearCommand to the new list before registering
		 * the listener, so all three reach commandAction.
		 */
		public void showSlotList(){
		
		// A new list is built on every call and replaces the previous slotList. selectedSlot
		// must be in 0..4 for the reselect below.
		slotList=new List(LocalizedStrings.getString((short)24),List.IMPLICIT);
		
		slotList.addCommand(returnCommand);
		
		slotList.addCommand(renameCommand);			
		
		slotList.addCommand(clearCommand);		
		
		fillSlotList();
		
		slotList.setCommandListener(this);
		
		slotList.setSelectedIndex(selectedSlot,true);
				
		controller.getDisplay().setCurrent(slotList);		
		
	}
	
	/**
	 * Rebuilds the shared list as the pause menu. The entries depend on controller.stage and
	 * AppController.fullVersion. A negative stage matches no branch, so the list is left empty
	 * apart from returnCommand.
	 */
	public void showPauseMenu(){
		
		removeCommand(okCommand);
		
		setHeadline(controller.iconHome);		

		while(this.size()>0){delete(0);};
		
		this.setTitle(LocalizedStrings.getString((short)42));
					
		// Stage 0 gives two entries (21 and 97). Stage 1 or more gives five entries in the trial
		// version (110 first) and four in the full version, without 110.
		if(controller.stage==0){	
				append(LocalizedStrings.getString((short)21),controller.iconSelect);	
				append(LocalizedStrings.getString((short)97), controller.iconHelp);							
		}else				
		if(controller.stage>=1 && AppController.fullVersion==false){	
				
			        append(LocalizedStrings.getString((short)110), controller.iconStar);
			        
				 	append(LocalizedStrings.getString((short)21),controller.iconSelect);
				 	
				 	// friendIcon may be null if its image failed to load, in which case the entry
				 	// shows text only.
				 	append(LocalizedStrings.getString((short)63), friendIcon);	
								
					append(LocalizedStrings.getString((short)11), controller.iconMenu);		
				
					append(LocalizedStrings.getString((short)18), controller.iconExit);
			
		}else if(controller.stage>=1 && AppController.fullVersion==true){
								
					append(LocalizedStrings.getString((short)21),controller.iconSelect);
					
				 	append(LocalizedStrings.getString((short)63), friendIcon);					
								
				    append(LocalizedStrings.getString((short)11), controller.iconMenu);		
				
					append(LocalizedStrings.getString((short)18), controller.iconExit);
		}
				
		addCommand(returnCommand);		
		
		controller.getDisplay().setCurrent(this);
		
		controller.navigate((short)40, (short)27);
		
	}
	
	/**
	 * Resets the summary form to one text item, then adjusts its commands and content by mode.
	 * Modes 1, 2, 3 and 5 show the form. Any other mode only updates the title and text and
	 * changes no screen.
	 */
	public void showMessage(String title,String content,byte mode){
		
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(summaryForm,controller.iconHome);
		
		summaryForm.setTitle(title);
		
		// Deleting everything first drops the legend images a previous mode 2 call appended, so
		// they never stack up.
		summaryForm.deleteAll();

		summaryForm.append(summaryItem);
		
		summaryItem.setText(content);
		
		// Mode 1: OK and reset commands, with the next, close and tutorial commands removed.
		if(mode==1){
			
		  summaryForm.removeCommand(tutorialCommand);		
			
		  summaryForm.removeCommand(nextCommand);
		
		  summaryForm.removeCommand(closeCommand);
		  
		  summaryForm.addCommand(okCommand);
		
		  summaryForm.addCommand(resetCommand);

          controller.navigate((short)29, (short)28);		
		
		  controller.getDisplay().setCurrent(summaryForm);		   	   
		  
		}else if(mode==2){			  
		
	      // Mode 2 replaces the headline icon set at the top of the method and builds two legend
	      // images beneath the text.
	      com.siemens.mp.lcdui.Displayable.setHeadlineIcon(summaryForm,controller.iconList);
		
		  summaryForm.removeCommand(nextCommand);
				
		  summaryForm.removeCommand(resetCommand);

		  summaryForm.removeCommand(closeCommand);

		  summaryForm.addCommand(tutorialCommand);
		
		  summaryForm.addCommand(okCommand);

		  // The upper image holds five icon rows, 30 px apart from y=0, and the lower image holds
		  // three. Captions sit at x=27, to the right of the icons.
		  Image upperLegend=Image.createImage(132, 150); 	
		  
		  Image lowerLegend=Image.createImage(132,90);	
		  
		  Graphics upperGraphics=upperLegend.getGraphics();

		  Graphics lowerGraphics=lowerLegend.getGraphics();

		  // each row: an icon at the left edge and its caption beside it
		 
		  upperGraphics.drawImage(controller.slotImage1, 0, 0,Graphics.TOP|Graphics.LEFT);

		  upperGraphics.drawString(LocalizedStrings.getString((short)160), 27,15, 0);

		  upperGraphics.drawImage(controller.slotImage2, 0, 30,Graphics.TOP|Graphics.LEFT);		  

		  upperGraphics.drawString(LocalizedStrings.getString((short)161), 27, 45, 0);		  

		  upperGraphics.drawImage(controller.slotImage3, 0, 60,Graphics.TOP|Graphics.LEFT);		  

		  upperGraphics.drawString(LocalizedStrings.getString((short)162), 27,75, 0);		  

		  upperGraphics.drawImage(controller.slotImage4, 0, 90,Graphics.TOP|Graphics.LEFT);		  

   	      upperGraphics.drawString(LocalizedStrings.getString((short)163), 27, 101, 0);		  
   	   	  		  
   	   	  upperGraphics.drawImage(controller.slotImage5, 0, 125,Graphics.TOP|Graphics.LEFT);		  
  	   	  		  
   	    	try{
		  		    	    	
   	    		// The wrapped lines are stored in controller.game.wrappedLines and drawn 13 px
   	    		// apart from y=124. Two lines land at y=124 and 137, and anything below y=150
   	    		// falls off the image. Each wrap block has its own catch, so one failure does not
   	    		// stop the others.
   	    		controller.game.wrappedLines=controller.game.wrapText(85, 0, 0,LocalizedStrings.getString((short)159));
   	   	    	
   	    		for (int i=0; i<controller.game.wrappedLines.size(); i++){ 	   	    			
   	    			
   	    			upperGraphics.drawString((String)controller.game.wrappedLines.elementAt(i), 27, 124+(i*13),Graphics.TOP|Graphics.LEFT); 

   	    		}
   	    		
   	    	}catch(Exception ex){System.out.println("56");}

		  lowerGraphics.drawImage(controller.slotImage6, 0, 0,Graphics.TOP|Graphics.LEFT);		  

		  lowerGraphics.drawString(LocalizedStrings.getString((short)158), 27,10, 0);		  
		  
		  lowerGraphics.drawImage(controller.slotImage7, 0, 30,Graphics.TOP|Graphics.LEFT);		  

		  try{
		  		    	    	
   	    		// Same wrapping as the upper block, starting at y=32 to sit beside slotImage7.
   	    		controller.game.wrappedLines=controller.game.wrapText(85, 0, 0,LocalizedStrings.getString((short)165));
   	   	    	
   	    		for (int i=0; i<controller.game.wrappedLines.size(); i++){ 	   	    			
   	    			
   	    			lowerGraphics.drawString((String)controller.game.wrappedLines.elementAt(i), 27, 32+i*13,Graphics.TOP|Graphics.LEFT); 

   	    		}
   	    		
   	    	}catch(Exception ex){System.out.println("45");}
		   	  		  		 
		  lowerGraphics.drawImage(controller.slotImage8, 0, 60,Graphics.TOP|Graphics.LEFT);		  

		  try{
		  		    	    	
   	    		// Starts at y=63 beside slotImage8. With the same 13 px step, a third line at y=89
   	    		// is the last that fits in the 90 px image.
   	    		controller.game.wrappedLines=controller.game.wrapText(85, 0, 0,LocalizedStrings.getString((short)164));
   	   	    	
   	    		for (int i=0; i<controller.game.wrappedLines.size(); i++){ 	   	    			
   	    			
   	    			lowerGraphics.drawString((String)controller.game.wrappedLines.elementAt(i), 27, 63+i*13,Graphics.TOP|Graphics.LEFT); 

   	    		}
   	    		
   	    	}catch(Exception ex){System.out.println("46");}
		  
		  summaryForm.append(upperLegend);

		  summaryForm.append(lowerLegend);

		  // Requests a collection after allocating the two legend images. The VM may ignore the
		  // request.
		  System.gc();
			   
		  controller.getDisplay().setCurrent(summaryForm);		   	   
		  
		}else if(mode==3){			  
			
		  summaryForm.removeCommand(tutorialCommand);		
			
		  summaryForm.removeCommand(resetCommand);

		  summaryForm.removeCommand(okCommand);

		  summaryForm.removeCommand(returnCommand);
		  
		  summaryForm.addCommand(nextCommand);
		
		  summaryForm.addCommand(closeCommand);
					   
		  controller.getDisplay().setCurrent(summaryForm);		   	   
		  	  
		  }else if(mode==5){			  

			  summaryForm.removeCommand(tutorialCommand);		
				
			  summaryForm.removeCommand(resetCommand);

			  summaryForm.addCommand(nextCommand);
			
			  summaryForm.addCommand(closeCommand);
			  
			  summaryForm.removeCommand(returnCommand);
		
			  summaryForm.removeCommand(okCommand);

			  controller.getDisplay().setCurrent(summaryForm);		
		  }		
		
	}	
	
	/**
	 * Only sets the title and headline icon. The picture was composed once in the constructor.
	 */
	public void showAboutForm(String title){
		
		aboutForm.setTitle(title);
		
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(aboutForm,controller.iconInfo);		
		
		controller.getDisplay().setCurrent(aboutForm);
	
	}
	
	/**
	 * Clears and refills the info form. Stage 50 shows text 104, the game logo and text 123. Stage
	 * 100 shows text 105 and text 123. Any other stage leaves the form empty, with only its next
	 * and close commands.
	 */
	public void showInfoForm(String title){
		
		infoForm.deleteAll();
		
		infoForm.setTitle(title);
		
		if(controller.stage==50){
	
		    infoForm.append(LocalizedStrings.getString((short)104));
			
		    infoForm.append(controller.game.logo);
		    
		    infoForm.append(LocalizedStrings.getString((short)123));
		
		}else if(controller.stage==100){
			
		    infoForm.append(LocalizedStrings.getString((short)105));
			
		    infoForm.append(LocalizedStrings.getString((short)123));
			
		}
				
		controller.getDisplay().setCurrent(infoForm);
		
	}
	
	/**
	 * Rebuilds the shared list with two entries and reselects selectedMenuIndex, which must
	 * therefore be 0 or 1. Unlike the other list screens, it does not call navigate.
	 */
	public void showOptions(){
		
		deleteAll();

		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.iconOptions);

		this.setTitle(LocalizedStrings.getString((short)5)); 

		append(LocalizedStrings.getString((short)31), null);

		append(LocalizedStrings.getString((short)61), null);

		this.setSelectedIndex(selectedMenuIndex,true);
		
		display.setCurrent(this);
		
	}
		
	
	/**
	 * Fills the count and price digits for one slot into the shared buffer, shows them under the
	 * name field, binds that slot's name to the field and focuses it.
	 */
	public void showEditForm(int slot){
			
		// Counts above 100 are shown as 100 so they fit the three count slots. A count of 250
		// therefore shows as "100".
		if(controller.getCount(slot)>100){
			
		      AppController.writeNumber(digitBuffer, 100, levelDigitsEnd, 3);			
			
		}else{
			
		      AppController.writeNumber(digitBuffer, controller.getCount(slot), levelDigitsEnd, 3);					
			
		}
		
	    // The price ends at the buffer's last index and uses the five slots after the second dash.
	    AppController.writeNumber(digitBuffer, controller.getPrice(slot), digitBuffer.length-1,5);	

		digitsItem.setText(new String(digitBuffer ,0,digitBuffer.length));
		
		// The limit is set again before controller.bindField fills the field for this slot.
		nameField.setMaxSize(10);
		
		controller.bindField(slot,nameField);
		
		display.setCurrentItem(nameField);
							
		controller.getDisplay().setCurrent(renameForm);
				
		controller.navigate((short)33, (short)32);		
	
	}

	/**
	 * Shows the shared list first, then refills it with the names from FileConfig.listFiles. Any
	 * exception is swallowed, so a failure can leave the list partly filled.
	 */
	public void showFileList(){

		try{

			controller.getDisplay().setCurrent(this);		
							
			this.deleteAll();		
			
			setTitle("Filesystem");		

			removeOkCommand();

			Vector list=controller.getFileConfig().listFiles();

			for(int i=0;i<list.size();i++){
				append((String)list.elementAt(i),null);
			}

		}catch(Exception ex){}

	}	

	/**
	 * Returns false only for keys other than -4 and -12, so the caller can handle those itself.
	 * Every -4 or -12 press returns true, even when no branch below acts on it.
	 */
	public boolean handleKey(int key) {
		
		// This branch does not return. A -4 press on screen 4 calls navigate(7,4), passes the gate
		// below (the key is -4 and the screen is not 15), matches none of the later branches and
		// returns true.
		if(key==-4 && (AppController.currentScreen==4 || AppController.currentScreen==6)){
			
			controller.navigate((short)7,AppController.currentScreen);
		}		
		
		// Keys other than -4 and -12 end here with false, so the caller treats them as unhandled.
		// -4 on screen 15 is handled here; the other -4 and -12 presses reach the checks below.
		if (key != -4 && key != -12 || key == -4 && AppController.currentScreen == 15) {
			
			if(key==-4 && AppController.currentScreen==15){
				
				controller.navigate((short)7,(short)15);
				
				return true;
			}
			
			if(key==-12){
				
				controller.reset();
				
				controller.game.lastKey=-118;
				
				controller.navigate((short)38,(short)25);
				
				return true;
			}
			
			return false;
		}
				
		// Screens 104, 105 and 25 are recorded as AppController.returnScreen before either key is
		// handled.
		if(AppController.currentScreen==104 ||
		AppController.currentScreen==105 ||
		AppController.currentScreen==25){
			
		    AppController.returnScreen=AppController.currentScreen;			
		  				
		}
			
		// Screens 104, 105 and 25 all handle -4 the same way: reset, possibly flag a reload, set
		// lastKey to -118 and navigate to 27 with the current screen.
		if(AppController.currentScreen==104 && key==-4){	
										
			controller.reset();
			
			// The reload flags are set only outside the tutorial path, which tutorialCommand marks
			// by setting previousScreen to 12, and only when stage is not 0.
			if(AppController.previousScreen!=12 && controller.stage!=0){
									
				FileConfig.reload=true;					
				
				FileConfig.pending=false;
			}								
												
			controller.game.lastKey=-118;
			
			controller.navigate((short)27, AppController.currentScreen);	
						
		}else if(AppController.currentScreen==105 && key==-4){	
			
			controller.reset();	
				
			if(AppController.previousScreen!=12 && controller.stage!=0){
									
				FileConfig.reload=true;					
				
				FileConfig.pending=false;
			}				
			
			controller.game.lastKey=-118;
			
			controller.navigate((short)27, AppController.currentScreen);	
			
		}else if(AppController.currentScreen==25 && key==-4){	
			
			controller.reset();	
			
			if(AppController.previousScreen!=12 &&  controller.stage!=0){
									
				FileConfig.reload=true;					
				
				FileConfig.pending=false;
			}
							
			controller.game.lastKey=-118;
			
			controller.navigate((short)27, AppController.currentScreen);	
			
		}else if(AppController.currentScreen==104 && key==-12){	
		    
			controller.game.lastKey=-118;
			
			controller.navigate((short)37, (short)104);	
			
		}else if(AppController.currentScreen==105 && key==-12){	
					    
			controller.game.lastKey=-118;

			controller.navigate((short)37, (short)105);	

		}else if(AppController.currentScreen==25 && key==-12){	
		    
			controller.game.lastKey=-118;
			
			controller.navigate((short)37, (short)25);	
						
		}else if(AppController.currentScreen==41 && (key==-12 || key==-4)){	
			
			controller.reset();
			
			controller.navigate((short)27, (short)41);	
		}

		return true;
	}
	
	/**
	 * Rebuilds the shared list as the friend menu. Entry 146 is added only when
	 * FileConfig.fileName is exactly "Screenshot.jpg". Case 134 dispatches by label, so the
	 * optional entry does not shift the others.
	 */
	public void showFriendMenu(){
		
		this.deleteAll();

		setHeadline(friendIcon);		

		this.setTitle(LocalizedStrings.getString((short)42));

		append(LocalizedStrings.getString((short)65), null);

		if(FileConfig.fileName.equals("Screenshot.jpg")){

			append(LocalizedStrings.getString((short)146), null);
		}

		append(LocalizedStrings.getString((short)87), null);		

		append(LocalizedStrings.getString((short)88), null);					

		removeOkCommand();
		
		controller.navigate((short)134, (short)133);		
		
		controller.getDisplay().setCurrent(this);				
		
	}
	
	public void setHeadline(Image icon){		
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,icon);		
	}
	
	/**
	 * Removes the OK command from this list.
	 */
	private void removeOkCommand(){		
		// Removing a command the list does not hold has no effect in MIDP, so this is harmless
		// when OK was never added.
		removeCommand(okCommand);		
	}
							
	public void itemStateChanged(Item li) {
	}

	/**
	 * Works in three stages on each event: returnCommand by source displayable, then list
	 * selection by AppController.currentScreen, then the form commands. The later stages read
	 * currentScreen after any navigate call made earlier in the same event.
	 */
	public void commandAction(Command command,Displayable displayable) {
		
		
		// Cleared on every event, so a label from an earlier selection never carries over.
		selectedLabel=null;

		if(command == returnCommand){ 
								
		     // Sources are compared by identity. The branches below run only when returnCommand
		     // came from that exact displayable.
		     if(displayable==slotList){
		    	 
		    	 controller.navigate((short)7, (short)22);		    	 
		    	 
		     }else if(displayable==summaryForm || displayable==aboutForm){
		    	 
				 if(AppController.currentScreen==13){
					    	 
					 controller.navigate((short)7 , (short)13);
						 	 						
				 }else if(AppController.currentScreen==15){
					    	 
					 controller.navigate((short)7 , (short)15);
						 	 						
				 }else if(AppController.currentScreen==29){
				    	 
					 controller.navigate((short)7 , (short)29);
					 	 						
				 }else if(AppController.currentScreen==17){
						
					 controller.navigate((short)7 , (short)17);
					 
				 }else if(AppController.currentScreen==18){
						
					 controller.navigate((short)27 , (short)18);
					 
				 }else if(AppController.currentScreen==42){
			    	 
					 // rememberScreen runs before AppController.returnScreen is read. The same
					 // order is used at 808 and for closeCommand on screen 42.
					 controller.rememberScreen();
					 
					 controller.navigate(AppController.returnScreen , (short)42);
					 	 						
				 }else if(infoForm==displayable && (controller.stage==50 || controller.stage==100)){
			    	 
					 controller.navigate((short)23 , (short)204);
				 
				 }
		     
		     }else if(displayable==inputForm){
		    	 
		    	 controller.navigate((short)7 , (short)82);		    	 
		    	 
		     }else if(displayable==renameForm){
		    	 
		    	 controller.navigate((short)206 , (short)33);		    	 
		    	 
		     }else if(AppController.currentScreen==8){
		    	 
		    	 controller.navigate((short)16 , (short)8);
		    	 
		     }else if(AppController.currentScreen==40){
		    	 
		    	 controller.game.lastAction=-118;
		    	 
		    	 controller.rememberScreen();
		    	 
		    	 controller.navigate(AppController.returnScreen , (short)40);
		     }
		}
		
		// Any exception from the selection or form handling is printed and swallowed, leaving the
		// display as it was.
		try{
			
			// A screen code of -118 or below skips both the selection switch and the form command
			// handling.
			if(AppController.currentScreen<=-118){
				return;
			}
			
			switch(AppController.currentScreen){
			
			case 8:{
					 
					 // The chosen row is saved for showMainMenu, and the options row is reset so
					 // the options list opens on its first entry.
					 lastSelectedIndex=getSelectedIndex();					 
					 
					 selectedMenuIndex=0;
					  					 					 
					 // On an empty list getSelectedIndex gives -1 and getString throws, and the
					 // outer catch absorbs the exception.
					 selectedLabel=getString(getSelectedIndex());
					 
				        if(LocalizedStrings.getString((short)4).equals(selectedLabel)){
					 
				        	controller.navigate((short)21, (short)8);
				        
				        }else if(LocalizedStrings.getString((short)5).equals(selectedLabel)){
								 	
				        	controller.navigate((short)28, (short)8);
							 					 
				        }else if(LocalizedStrings.getString((short)10).equals(selectedLabel)){				
					 			 
				        	controller.navigate((short)12, (short)8);  
				        	
				        }else if(LocalizedStrings.getString((short)11).equals(selectedLabel)){				
				        	
					       controller.listType=1;
					       
				           controller.navigate((short)9 , (short)8);				         
				        
				        }else if(LocalizedStrings.getString((short)17).equals(selectedLabel)){
					 			 					 
					       controller.navigate((short)15 , (short)8);				         
				        
				        }else if(LocalizedStrings.getString((short)18).equals(selectedLabel)){
				        	
					       controller.navigate((short)16 , (short)8);				         
				        }
			}
			break;
					       
			case 22:{
			    	 
			    	// Kept so showSlotList reselects this slot when it rebuilds the list.
			    	selectedSlot=slotList.getSelectedIndex();
			    	 					
			    	// Selecting a row picks that slot. Rename and clear act only when the event
			    	// came from slotList itself.
			    	if (command == List.SELECT_COMMAND){					
										
						controller.selectIndex(selectedSlot);
						
					}else if(command==renameCommand && displayable==slotList){
						
						controller.navigate((short)32, (short)22);										
						
					}else if(command==clearCommand && displayable==slotList){
						
						controller.navigate((short)39, (short)22);										
						
					}
			}
			break;
					
			case 40:{									
				 
					 selectedRow=getSelectedIndex();
					
					 String selectedItem=getString(getSelectedIndex());
					 
					        // Entries are matched by label because showPauseMenu builds different
					        // lists depending on stage and version, so the same index can mean
					        // different entries.
					        if(LocalizedStrings.getString((short)110).equals(selectedItem)){							 	
					        	
					        	controller.rememberScreen();
					        	
							    controller.navigate(AppController.returnScreen ,  (short)40);
							    					 							    
					        }else if(LocalizedStrings.getString((short)21).equals(selectedItem)){	
					        	
					           controller.navigate((short)23 ,  (short)40);	 					 
					        
					        }else if(LocalizedStrings.getString((short)11).equals(selectedItem)){	
					        	
						       controller.listType=2;
							    
						       controller.navigate((short)9 ,  (short)40);				    					 								    
						       
					        }else if(LocalizedStrings.getString((short)18).equals(selectedItem)){	
					        	
						       controller.prepareView();		    					 
					    
					           controller.navigate((short)38 ,  (short)40);				    
						       
					        }else if(LocalizedStrings.getString((short)97).equals(selectedItem)){						        	

					        	// Entry 97 is appended only at stage 0. Off the tutorial path, it
					        	// raises the stage and the selected slot's count. The count is
					        	// cast to byte, so a count of 127 becomes -128.
					        	if(AppController.previousScreen!=12){

									controller.stage++;

					        		controller.setCount(selectedSlot,(byte)(controller.getCount(selectedSlot)+1));

					        		controller.navigate((short)23,  (short)40);				    					 								    	

					        	}else{ 

					        		controller.navigate((short)12,  (short)40);					        	
					        	}

					        }else if(LocalizedStrings.getString((short)63).equals(selectedItem)){						        	
					        	
					        	controller.navigate((short)119,  (short)40);				    					 								    
						       
					        }		
			}
			break;
					 
			case 47:{
					 
					 			// The options list is on screen 47. Row 0 navigates (64,47). Row 1
					 			// first opens a fixed resource path, then navigates (66,47). Other
					 			// rows do nothing.
					 			if (command == List.SELECT_COMMAND){														
																	
								selectedMenuIndex=this.getSelectedIndex();							
								
							    switch(this.getSelectedIndex()){						    
							    
							    case 0:{						   			
							     controller.navigate((short)64, (short)47); 					
								}
								;break;
								case 1:{						   			
									controller.getFileConfig().openPath("/res/wappo2.png");
									controller.navigate((short)66, (short)47);
								}
								;break;		    
							    default:
							    	break;
							    }						
		
					 }else if(command==returnCommand){
						 
						// Leaving options resets the remembered row, so the next showOptions
						// starts at the top.
						selectedMenuIndex=0; 
						
						controller.navigate((short)44, (short)47);
						
					}
			}
			break;
			
			case 134:{
				
					// The label is read before the command is checked, so it is set even when the
					// event is returnCommand.
					selectedLabel=getString(getSelectedIndex());
					
					if(command == List.SELECT_COMMAND){
						
						if(LocalizedStrings.getString((short)65).equals(selectedLabel)){
							
							controller.navigate((short)155, (short)134);
							
						}else if(LocalizedStrings.getString((short)146).equals(selectedLabel)){
							
							controller.navigate((short)138, (short)134);
							
						}else if(LocalizedStrings.getString((short)87).equals(selectedLabel)){
							
							controller.navigate((short)148, (short)134);
							
						}else if(LocalizedStrings.getString((short)88).equals(selectedLabel)){
							
							controller.navigate((short)170, (short)134);
						}
						
					}else if(command == returnCommand){
						
						controller.navigate((short)114, (short)134);
					}
			}
			break;
					 			
			case 198:{
		        	
			        if(command == returnCommand){
			        	
		        		// At the pictures directory, return resets rootDir to it and leaves the
		        		// browser. Otherwise it moves up one level and redisplays the list through
		        		// (195,198).
		        		if(controller.getFileConfig().currentPath().equals(Paths.picturesDir)){
		        			
		        			controller.getFileConfig().rootDir=Paths.picturesDir;
		        			
		            		controller.navigate((short)66,  (short)198);
		        		}
		        		else
		                {
				        	
				            controller.getFileConfig().goUp();				            
				           
				            controller.navigate((short)195,  (short)198);
		                }			        
		        	}else if (command == List.SELECT_COMMAND){					
						
						// Enters the entry named by the selected row, then redisplays through the
						// same code as going up.
						controller.getFileConfig().enter(this.getString(this.getSelectedIndex()));
										
						controller.navigate((short)195,  (short)198);
					}		        	
			}
			break;
			
			default:
				break;
			}
						
			 		// OK acts only on the summary or about form and only on screens 13, 15 and 29.
			 		// On other screens it does nothing.
			 		if(command == okCommand && (displayable==summaryForm || displayable==aboutForm)){			 		
				    
				    	if(AppController.currentScreen==13){
				    		
				    		controller.navigate((short)7 , (short)13);
					 	 						
						 }else if(AppController.currentScreen==15){
					    	 
							 controller.navigate((short)7 , (short)15);
								 	 						
						 }else if(AppController.currentScreen==29){				    	 
							 
							 controller.navigate((short)7 , (short)29);
							 	 						
						 }
						
			 		}
			 		else if(command == tutorialCommand){
			 			
			 			// previousScreen is set to 12 before navigating. That value later routes
			 			// the pause menu and the summary next command along the tutorial path.
			 			// stage is reset only after navigate has run.
			 			AppController.previousScreen = 12;
			 			
			 			controller.navigate((short)22 , (short)13);
			 			
			 			controller.stage=0;
			 			
			 			// Slot 4 is the last of the five slots that fillSlotList lists.
			 			controller.selectIndex(4);			 			
			 			
			 		}
			 		else if(command == nextCommand && displayable==summaryForm){
			 			
				    	if(AppController.currentScreen==18){
							    	 
							 // The test is strictly greater. Coins equal to Score.threshold take
							 // the (7,...) branch.
							 if(AppController.coins>Score.threshold){
								 
			                    controller.navigate((short)81, (short)18);
			                    
							 }
							 else{
								 
			                    controller.navigate((short)7 , (short)18); 
			                    
			                 }					 	 						
							 
						 }else if(AppController.currentScreen==42){
							 
							 // On the tutorial path (previousScreen 12), screen 42 goes to (12,42)
							 // without the coin check.
							 if(AppController.previousScreen!=12){
							 
								 if(AppController.coins>Score.threshold){
									 
				                    controller.navigate((short)81, (short)42);
				                    
								 }
								 else{
									 
				                    controller.navigate((short)7 , (short)42); 
				                    
				                 }
							 }else{
								 
								 controller.navigate((short)12 , (short)42);
							 }
				    											 
						 }else if(AppController.currentScreen==17){
						    	 					
							     controller.navigate((short)31 , (short)17);
								 	 						
						 }
				    	else if(AppController.currentScreen==35){
				    		
							 controller.navigate((short)36 , (short)35);
							 	 							
				    	}
			 
						}
				        else if(command == nextCommand  && displayable==infoForm){						    	 							 		
						    		 
							 // Stage 50 starts the basic purchase and stage 100 the full one.
							 // Other stages ignore the command.
							 if(controller.stage==50){
						    		
						    	controller.buyBasic();
					        }
							
							else  if(controller.stage==100){
						    	
						    	controller.buyFull();
					        }

						}
						else if(command == closeCommand  && displayable==summaryForm){					    	
						    	 						    	 
							 if(AppController.currentScreen==18){								 
						    		 
								 controller.navigate((short)27 , (short)18);									 		
								 					
							 }else if(AppController.currentScreen==42){								 
						    		 
								 controller.rememberScreen();
								 
								 controller.navigate(AppController.returnScreen, (short)42);									 		
									
							 }
							 else if(AppController.currentScreen==17){
						    		 
								 controller.navigate((short)7, (short)17);									 		
									
							 }
							 else if(AppController.currentScreen==35){
						    		 
								 controller.navigate((short)21, (short)35);									 		
									
							 }
			 
						}	
						else if(command == closeCommand  && displayable==infoForm){					    	
						    	 						    	 
							 // Closing the info form is handled only at stages 50 and 100, and
							 // both go to (23,204).
							 if(controller.stage==50 ||
									 controller.stage==100								 
							   ){								 
						    		 
								 controller.navigate((short)23 , (short)204);									 		
								 					
							 }			
			 
						}						
						else if (command==confirmCommand){						
							
							if(AppController.currentScreen==33){
												
								controller.navigate((short)34 , (short)33);				    	
							}			 		
							else if(AppController.currentScreen==82){
								
								inputField.getString();
												
								// Screen 82 moves on only when the field is not empty and
								// controller.checkInput returns a positive value. Otherwise the
								// input form stays shown.
								if(inputField.size()>0 && controller.checkInput(inputField)>0){
									
									controller.navigate((short)83 , (short)82);
								}
							}
						}
						else if(command == resetCommand){
							
							// The reset command is added only by showMessage mode 1. It always
							// navigates from screen 29, whatever the current screen is.
							controller.navigate((short)43 , (short)29);
						}
	
		}catch(Exception ex){ex.printStackTrace();
		}
	
	}

}
