/*
 * Builds the game's menu, message, about, result, name-entry and code screens, and turns their
 * commands and two raw key codes into state changes on the owning GameEngine. The class is itself
 * an implicit List that serves as both the main menu and the options menu, while separate Forms
 * and a slot List (rebuilt on each showing) cover the other screens. Show methods fill a screen,
 * make it current and often call owner.changeState. commandAction then dispatches on the command,
 * the source screen and GameEngine.currentState, and it matches list picks by their StringTable
 * label text. The constructor must run first, since it creates the forms and commands the other
 * methods use.
 */
package com.velrerix.wappo2;

import com.velrerix.framework.utils.StringTable;
import javax.microedition.lcdui.Choice;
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

public class MainScreen extends List implements CommandListener, ItemStateListener
{
    /**
     * Engine that supplies the display, icons, sprites and slot data, and through which every
     * changeState call here goes; set once in the constructor.
     */
    private GameEngine owner = null;
    private Command backCommand;
    private Command confirmCommand;
    private Command cancelCommand;
    private Command newCommand;
    private Command editCommand;
    private Command returnCommand;
    private Command saveCommand;
    private Command clearCommand;
    private Command menuCommand;
    private Command resetCommand;
    private Command okCommand;
    public Form messageForm = null;
    public Form aboutForm = null;
    public Form resultForm = null;
    public Form inputForm = null;
    public Form codeForm = null;
    /**
     * Static, so a second MainScreen would replace it. When Save is chosen in state 82, its
     * content is handed to owner.copyFieldChars.
     */
    public static TextField inputField = null;
    public TextField slotNameField = null;
    public StringItem messageItem = null;
    public StringItem scoreItem = null;
    public StringItem codeItem = null;
    /**
     * Code text layout: prefix, '-', 3 level digits, '\n', postfix, '-', 5 score digits. For
     * example, a 4-char prefix and a 3-char postfix give 18 chars: '-' at 4, level 5..7, '\n' at
     * 8, postfix 9..11, '-' at 12, score 13..17.
     */
    private char[] codeChars = null;
    /**
     * Fixed after construction. With a 4-char prefix it is 7, the last of the level indices 5..7.
     */
    private byte codeOffset;
    public static int counter = 0;
    /**
     * Slot row picked in the slot list (case 22 of commandAction). showSlotList highlights it
     * again, and the next-level branch of case 40 raises the level of this slot.
     */
    public int selectedIndex;
    /**
     * Null until showSlotList first runs. Each call replaces it with a new List, and commandAction
     * compares the source screen with the latest one.
     */
    List slotList = null;
    /**
     * Static copy of owner.getDisplay(). Within this class only showCodeEdit reads it, to request
     * focus on the slot name field.
     */
    private static Display display;
    public String selectedItem;
    /**
     * Main menu row saved in case 8 of commandAction; showMainMenu restores it so the highlight
     * returns to the last choice.
     */
    public int mainSelection;
    public int menuIndex;
    public int subIndex;
    
    
    public MainScreen(GameEngine owner)
    {
        // Starts as an untitled implicit List; showMainMenu and showOptions supply the title and
        // rows.
        super(null, Choice.IMPLICIT);
        
        this.owner = owner;

        display = owner.getDisplay();
        
        // This List's own commands, including the implicit select, reach commandAction; each form
        // below registers the same listener.
        setCommandListener(this);
        
        backCommand = new Command(StringTable.get((short)12), Command.BACK, 1);
        confirmCommand = new Command(StringTable.get((short)34), Command.SCREEN, 2);
        cancelCommand = new Command(StringTable.get((short)35), Command.BACK, 3);
        returnCommand = new Command(StringTable.get((short)12), Command.BACK, 4);
        okCommand = new Command(StringTable.get((short)31), Command.BACK, 2);
        menuCommand = new Command(StringTable.get((short)79), Command.BACK, 4);
        newCommand = new Command( StringTable.get((short)49), Command.SCREEN, 1 );
        resetCommand = new Command(StringTable.get((short)70), Command.SCREEN, 2);
        editCommand = new Command( StringTable.get((short)26), Command.SCREEN, 2 );
        saveCommand = new Command( StringTable.get((short)25), Command.SCREEN, 2 );
        clearCommand = new Command( StringTable.get((short)39), Command.ITEM, 1 );

        messageForm = new Form( StringTable.get((short)7) );
        
        inputForm = new Form( StringTable.get((short)4) );
        
        // The prefix and postfix lengths fix the array size and the positions of both dashes and
        // the newline, so they are read before the array is allocated.
        byte prefixlength = (byte)StringTable.get((short)22).length();
        byte postfixlength = (byte)StringTable.get((short)24).length();
        
        // The 11 extra chars are two dashes, a newline, 3 level digits and 5 score digits.
        codeChars = new char[prefixlength + postfixlength + 11];
        
        for(byte j = 0; j < prefixlength; j++)
            codeChars[j] = StringTable.get((short)22).charAt(j);
        
        // The postfix starts after the prefix, the dash, three level digits and the newline, hence
        // the extra offset of 5.
        for(byte j = 0; j < postfixlength; j++)
            codeChars[j + prefixlength + 5] = StringTable.get((short)24).charAt(j);
        
        // Last index of the 3-digit level field (prefix+1..prefix+3). This matches the score write,
        // which passes the last index codeChars.length-1 with width 5.
        codeOffset = (byte)(prefixlength + 3);
        codeChars[prefixlength] = '-';
        // length - 6 is the dash just before the five score digits, which take the last five
        // places.
        codeChars[codeChars.length - 6] = '-';
        codeChars[prefixlength + 4] = '\n';
        
        // Its maximum length comes from GameEngine.maxTextLength, while the slot name field below
        // is capped at 10.
        inputField = new TextField( StringTable.get((short)28), "", GameEngine.maxTextLength, TextField.ANY);
        inputForm.append(inputField);
        inputForm.addCommand( saveCommand );
        inputForm.addCommand( okCommand );
        inputForm.setCommandListener( this );
        
        messageItem = new StringItem( null, StringTable.get((short)43));
        
        scoreItem = new StringItem( StringTable.get((short)29), new StringBuffer().append("0").append(" ").append(StringTable.get((short)41)).toString());
        inputForm.append(scoreItem);
        // At this point the digit positions still hold the char value 0. showCodeEdit rewrites
        // them and refreshes this item on each call.
        codeItem = new StringItem( null, new String(codeChars, 0, codeChars.length) );
        
        messageForm.append( messageItem );
        messageForm.setCommandListener( this );

        aboutForm = new Form(StringTable.get((short)14));
        resultForm = new Form(StringTable.get((short)66));
        aboutForm.addCommand( backCommand );
        aboutForm.setCommandListener( this );
        
        resultForm.addCommand( confirmCommand );
        resultForm.addCommand( cancelCommand );
        resultForm.setCommandListener( this );
        
        
        Image aboutImg = null;
        Image transImg = null;
        Font font;

        // Any failure while loading or drawing the about picture is printed and skipped. aboutForm
        // is then left with no content, only its back command.
        try
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            aboutImg = Image.createImage("/res/about.png");
            // The loaded resource image is immutable and cannot be drawn on. A blank mutable
            // 240x268 image therefore receives the picture plus a version line, and that copy is
            // what the form shows.
            transImg = Image.createImage(240, 268);
            Graphics g = transImg.getGraphics();
            g.drawImage (aboutImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setFont(font);
            g.setColor(0, 0, 255);
            // The version text starts 35 px left of the picture's horizontal centre and 30 px
            // above its bottom edge; anchor 0 is treated as TOP | LEFT.
            g.drawString("Ver." + GameEngine.midlet.version, aboutImg.getWidth()/2 - 35, aboutImg.getHeight() - 30, 0);
            aboutForm.append(transImg);
        }
        catch(Exception e)
        {
            System.out.println(" test errronbnbnbr..." + e);
        }
        
        codeForm = new Form( StringTable.get((short)20) );
        slotNameField = new TextField(StringTable.get((short)23), "", 10, TextField.ANY);
        codeForm.append(slotNameField);
        codeForm.append(codeItem);
        codeForm.addCommand( saveCommand );
        codeForm.addCommand( okCommand );
        codeForm.setCommandListener( this );
    }
    
    /**
     * Turns this List into the main menu. Only menuCommand stays added, and the six rows are
     * rebuilt. Their labels must equal the strings case 8 of commandAction compares, because picks
     * are matched by text rather than by row index.
     */
    public void showMainMenu()
    {
        removeCommand( backCommand );
        removeCommand( returnCommand );
        
        // Rows are removed from index 0 until none remain, so rows left over from the options menu
        // do not survive.
        while(size()>0)
            delete(0);
        
        setTitle( StringTable.get((short)0) );
        append( StringTable.get((short)3), owner.playIcon );
        append( StringTable.get((short)4), owner.highScoreIcon );
        append( StringTable.get((short)8), owner.settingsIcon );
        append( StringTable.get((short)7), owner.helpIcon );
        append( StringTable.get((short)14), owner.aboutIcon );
        append( StringTable.get((short)79), owner.quitIcon );
        addCommand( menuCommand );
        // mainSelection must be a valid row of this six-row list. It starts at 0, and within this
        // class it is written only from getSelectedIndex in case 8.
        setSelectedIndex(mainSelection, true);
        
        owner.getDisplay().setCurrent( this );
        owner.changeState( (short)8, (short)7 );
    }
    
    /**
     * Appends the text of slots 0 through 4 as five rows with no icons. It expects slotList to be
     * the fresh, empty list that showSlotList has just built.
     */
    public void fillSlotList()
    {
        for( byte i = 0; i < 5; i++ )
            slotList.append( new String(owner.getFieldText( i )), null );
    }
    
    public void showSlotList()
    {
        // A new List is built on every call, so rows never pile up and the previous list is simply
        // dropped.
        slotList = new List(StringTable.get((short)21), Choice.IMPLICIT);
        slotList.addCommand( returnCommand );
        slotList.addCommand( newCommand );
        slotList.addCommand( editCommand );
        fillSlotList();
        slotList.setCommandListener( this );
        // selectedIndex must lie in 0..4, the five rows fillSlotList adds, or setSelectedIndex
        // throws.
        slotList.setSelectedIndex(selectedIndex, true);
        owner.getDisplay().setCurrent( slotList );
    }

    /**
     * Reuses this List as the options menu and chooses rows from owner.levelIndex and
     * GameEngine.levelDone. Level 0 gets two rows; level 1 or more gets four while the level is
     * unfinished and three once it is done. A negative levelIndex leaves the list empty. The
     * labels must match the strings case 40 of commandAction compares.
     */
    public void showOptions()
    {
        // menuCommand is removed and returnCommand added, the reverse of showMainMenu, so the list
        // carries only one of the two.
        removeCommand( backCommand );
        removeCommand( menuCommand );
        showImage(owner.playIcon);

        while(size()>0)
            delete(0);
        
        setTitle( StringTable.get((short)32) );
        
        if( owner.levelIndex == 0 )
        {
            append( StringTable.get((short)18), owner.restartIcon );
            append( StringTable.get((short)52), owner.nextLevelIcon );
        }
        else if( owner.levelIndex >= 1 && !GameEngine.levelDone )
        {
            append( StringTable.get((short)57), owner.resumeIcon );
            append( StringTable.get((short)18), owner.restartIcon );
            append( StringTable.get((short)8), owner.settingsIcon );
            append( StringTable.get((short)15), owner.quitIcon );
        }
        else if( owner.levelIndex >= 1 && GameEngine.levelDone )
        {
            append( StringTable.get((short)18), owner.restartIcon );
            append( StringTable.get((short)8), owner.settingsIcon );
            append( StringTable.get((short)15), owner.quitIcon );
        }
        
        addCommand( returnCommand );
        
        owner.getDisplay().setCurrent( this );
        owner.changeState( (short)40, (short)27 );
    }
    
    /**
     * Refills messageForm with the shared messageItem and the given text, then sets its commands
     * by mode. Mode 1 gets back and clear; mode 2 gets reset and back plus a picture legend; modes
     * 3 and 5 get confirm and cancel. Any other mode changes only the title and text, not the
     * display. deleteAll runs first so images from an earlier mode 2 call are dropped.
     */
    public void showMessage( String title, String text, byte buttons )
    {
        messageForm.setTitle( title );
        messageForm.deleteAll();
        messageForm.append( messageItem );
        messageItem.setText( text );

        if( buttons == 1 )
        {
            messageForm.removeCommand( resetCommand );
            messageForm.removeCommand( confirmCommand );
            messageForm.removeCommand( cancelCommand );
            messageForm.addCommand( backCommand );
            messageForm.addCommand( clearCommand );
            // Only this mode calls changeState; modes 2, 3 and 5 do not change state here.
            owner.changeState( (short)29, (short)28 );
            
            owner.getDisplay().setCurrent( messageForm );
        }
        else if( buttons == 2 )
        {
            messageForm.removeCommand( confirmCommand );
            messageForm.removeCommand( clearCommand );
            messageForm.removeCommand( cancelCommand );
            messageForm.addCommand( resetCommand );
            messageForm.addCommand( backCommand );

            // Two mutable canvases, 220x155 and 220x90, hold the legend. Each sprite is drawn at x
            // 0 with its label at x 30, and rows sit about 30 px apart.
            Image wappoImage = Image.createImage(220, 155);
            Image scoreImage = Image.createImage(220, 90);
        
            Graphics gW = wappoImage.getGraphics();
            Graphics gS = scoreImage.getGraphics();
        
            gW.drawImage(owner.wappoSprite, 0, 0, Graphics.TOP | Graphics.LEFT);
            gW.drawString(StringTable.get((short)73), 30, 9, 0);
        
            gW.drawImage(owner.xotSprite, 0, 30, Graphics.TOP | Graphics.LEFT);
            gW.drawString(StringTable.get((short)74), 30, 39, 0);

            gW.drawImage(owner.yelSprite, 0, 60, Graphics.TOP | Graphics.LEFT);
            gW.drawString(StringTable.get((short)75), 30, 69, 0);

            gW.drawImage(owner.polSprite, 0, 90, Graphics.TOP | Graphics.LEFT);
            gW.drawString(StringTable.get((short)76), 30, 99, 0);

            gW.drawImage(owner.teleSprite, 0, 125, Graphics.TOP | Graphics.LEFT);
            gW.drawString(StringTable.get((short)72), 30, 124, 0);

            gS.drawImage(owner.flameSprite, 0, 0, Graphics.TOP | Graphics.LEFT);
            gS.drawString(StringTable.get((short)71), 30, 7, 0);

            gS.drawImage(owner.vWall, 0, 30, Graphics.TOP | Graphics.LEFT);
            gS.drawString(StringTable.get((short)78), 30, 35, 0);

            gS.drawImage(owner.cVWall, 0, 60, Graphics.TOP | Graphics.LEFT);
            gS.drawString(StringTable.get((short)77), 30, 65, 0);

            messageForm.append(wappoImage);
            messageForm.append(scoreImage);
            
            Runtime.getRuntime().gc();
            
            owner.getDisplay().setCurrent( messageForm );
        }
        else if( buttons == 3 )
        {
            // Modes 3 and 5 end with the same command set, confirm and cancel only; they differ
            // just in the order of the calls.
            messageForm.removeCommand( resetCommand );
            messageForm.removeCommand( clearCommand );
            messageForm.removeCommand( backCommand );
            messageForm.removeCommand( returnCommand );
            messageForm.addCommand( confirmCommand );
            messageForm.addCommand( cancelCommand );
            
            owner.getDisplay().setCurrent(messageForm);
        }
        else if( buttons == 5 )
        {
            messageForm.removeCommand( resetCommand );
            messageForm.removeCommand( clearCommand );
            messageForm.addCommand( confirmCommand );
            messageForm.addCommand( cancelCommand );
            messageForm.removeCommand( returnCommand );
            messageForm.removeCommand( backCommand );

            owner.getDisplay().setCurrent(messageForm);
        }
    }

    public void showAbout( String text )
    {
        aboutForm.setTitle( text );
        owner.getDisplay().setCurrent( aboutForm );
    }
    
    /**
     * Rebuilds resultForm. Levels 50 and 100 add their text, and level 50 also adds the canvas
     * logo; for any other level only the title changes. The confirm and cancel handlers in
     * commandAction act on the same two level values.
     */
    public void showResult( String text )
    {
        resultForm.deleteAll();
        resultForm.setTitle( text );

        if(owner.levelIndex == 50){
            resultForm.append(StringTable.get((short)55));
            resultForm.append(owner.gameCanvas.logo);
            resultForm.append(StringTable.get((short)65));
        }
        else if(owner.levelIndex == 100){
            resultForm.append(StringTable.get((short)56));
            resultForm.append(StringTable.get((short)65));
        }
        
        
        owner.getDisplay().setCurrent( resultForm );
    }
    
    /**
     * Writes the slot's level and score into codeChars and shows the result beneath the slot name
     * field on codeForm. The level check calls getSlotLevel a second time, so both calls must
     * return the same value.
     */
    public void showCodeEdit( int slotIndex )
    {
        // Levels above 100 are shown as 100, so the value always fits the 3-digit field.
        if( owner.getSlotLevel( slotIndex ) > 100 )
            GameEngine.writeNumber( codeChars, 100, codeOffset, 3 );
        else
            GameEngine.writeNumber( codeChars, owner.getSlotLevel( slotIndex ), codeOffset, 3 );
        
        GameEngine.writeNumber( codeChars, owner.getLevelScore( slotIndex ), codeChars.length - 1, 5 );
        
        codeItem.setText( new String(codeChars, 0, codeChars.length) );
        
        // Resets the cap to 10 before loading the slot text, matching the size given at
        // construction.
        slotNameField.setMaxSize(10);
        owner.loadFieldText( slotIndex, slotNameField );
        // The focus request on slotNameField is made before codeForm is made current.
        display.setCurrentItem(slotNameField);
        
        owner.getDisplay().setCurrent( codeForm );
        owner.changeState( (short)33, (short)32 );
    }
    
    /**
     * Maps the raw key codes -7 and -11 to state changes and returns true when it handled one; any
     * other code returns false with no effect. In states 104, 105 and 25 it first stores the state
     * in GameEngine.previousState. There, -7 pauses the game and moves to state 27, while -11
     * moves to 37 without pausing. State 41 pauses and moves to 27 on either key.
     */
    public boolean handleKey( int keyCode )
    {
        // With -7 in state 4 or 6 this changes to state 7, and control still goes on to the test
        // below.
        if( keyCode == (-7) && (GameEngine.currentState == 4 || GameEngine.currentState == 6 ) )
        {
            owner.changeState( (short)7, GameEngine.currentState );
        }
        
        // This test reads currentState again, so if the changeState call above set it, the new
        // value decides the branch.
        if( keyCode == (-11) || ( keyCode == (-7) && GameEngine.currentState != 15 ) )
        {
            if( GameEngine.currentState == 104 || GameEngine.currentState == 105 || GameEngine.currentState == 25 )
                    GameEngine.previousState = GameEngine.currentState;

            if( GameEngine.currentState == 104 && keyCode == (-7) )
            {
                owner.pauseGame();
                
                if( GameEngine.pendingAction == 12 || owner.levelIndex == 0 )
                {
                }
                
                // lastKey gets -118 here and in each of the other branches for states 104, 105 and
                // 25.
                owner.gameCanvas.lastKey = (-118);
                owner.changeState( (short)27, GameEngine.currentState );
            }
            else if( GameEngine.currentState == 105 && keyCode == (-7) )
            {
                owner.pauseGame();
                
                if( GameEngine.pendingAction == 12 || owner.levelIndex == 0 )
                {
                }
                
                owner.gameCanvas.lastKey = (-118);
                owner.changeState( (short)27, GameEngine.currentState );
            }
            else if( GameEngine.currentState == 25  && keyCode == (-7) )
            {
                owner.pauseGame();
                
                if( GameEngine.pendingAction == 12 || owner.levelIndex == 0 )
                {
                }
                
                owner.gameCanvas.lastKey = (-118);
                owner.changeState( (short)27, GameEngine.currentState );
            }
            else if( GameEngine.currentState == 104 && keyCode == (-11) )
            {
                owner.gameCanvas.lastKey = (-118);
                owner.changeState( (short)37, (short)104 );
            }
            else if( GameEngine.currentState == 105 && keyCode == (-11) )
            {
                owner.gameCanvas.lastKey = (-118);
                owner.changeState( (short)37, (short)105 );
            }
            else if( GameEngine.currentState == 25  && keyCode == (-11) )
            {
                owner.gameCanvas.lastKey = (-118);
                owner.changeState( (short)37, (short)25 );
            }
            else if( GameEngine.currentState == 41 && ( keyCode == (-11) || keyCode == (-7) ) )
            {
                owner.pauseGame();
                owner.changeState( (short)27, (short)41 );
            }
        }
        else if( keyCode == (-7) )
        {
            // -7 in state 15 reaches here because the first test excludes that state; it changes
            // to state 7.
            if( GameEngine.currentState == 15 )
            {
                owner.changeState((short)7, (short)15);
                return true;
            }
        }
        else if( keyCode == (-11) )
        {
            owner.pauseGame();
            owner.gameCanvas.lastKey = (-118);
            owner.changeState( (short)38, (short)25 );
            return true;
        }
        else
            return false;
        
        return true;
    }
    
    public void itemStateChanged( Item item )
    {
    }

    /**
     * Dispatches in two stages. First, return, menu and OK commands are routed by source screen
     * and current state. Then, inside a try block, a switch handles list picks in states 8, 22 and
     * 40, followed by a chain for back, reset, confirm, cancel, save and clear. Exceptions thrown
     * in the second stage are printed, not rethrown.
     */
    public  void commandAction( Command c, Displayable s )
    {
        // Cleared on every command and set again only when case 8 reads a main menu pick.
        selectedItem = null;

        if( c == returnCommand ||
            c == menuCommand ||
            c == okCommand )
        {
            if( s == slotList )
                owner.changeState( (short)7, (short)22 );
            else if( s == messageForm || s == aboutForm )
            {
                // The current state, not which of the two forms sent the command, chooses the
                // target; in states other than those listed, this stage does nothing for these
                // forms.
                if( GameEngine.currentState == 13 )
                    owner.changeState( (short)7, (short)13 );
                else if( GameEngine .currentState == 15 )
                    owner.changeState( (short)7, (short)15 );
                else if( GameEngine .currentState == 29 )
                    owner.changeState( (short)7, (short)29 );
                else if( GameEngine .currentState == 17 )
                    owner.changeState( (short)7, (short)17 );
                else if( GameEngine .currentState == 18 )
                {
                    owner.changeState( (short)27, (short)18 );
                }
                else if( GameEngine.currentState == 42 )
                {
                    owner.showGameCanvas();
                    owner.changeState(GameEngine.previousState, (short)42);
                }
                else if( s == resultForm && (owner.levelIndex == 50 || owner.levelIndex == 100) )
                    owner.changeState( (short)23, (short)204 );
            }
            else if( s == inputForm )
                owner.changeState( (short)7, (short)82 );
            else if( s == codeForm )
                owner.changeState( (short)206, (short)33 );
            else if( GameEngine.currentState == 8 )
                owner.changeState( (short)16, (short)8 );
            else if( GameEngine.currentState == 40 )
            {
                // Marks the canvas with -118, shows it, and returns to GameEngine.previousState,
                // such as the value handleKey stores before pausing.
                owner.gameCanvas.pendingCanvasAction = (-118);
                owner.showGameCanvas();
                owner.changeState(GameEngine.previousState, (short)40);
            }
        }
        
        try
        {
            // A state of -118 or below skips the switch and every command branch below.
            if( GameEngine.currentState <= (-118) )
                return;
            
            switch(GameEngine.currentState)
            {
                case 8:
                    // mainSelection keeps the row for showMainMenu. Picks are then matched by
                    // label text, so the row order can change without touching these branches.
                    mainSelection = getSelectedIndex();
                    subIndex = 0;
                    selectedItem = getString(getSelectedIndex());

                    if( StringTable.get((short)3).equals( selectedItem ) )
                    {
                        owner.changeState( (short)21, (short)8 );
                    }
                    else if( StringTable.get((short)4).equals( selectedItem ) )
                    {
                        owner.changeState( (short)28, (short)8 );
                    }
                    else if( StringTable.get((short)7).equals( selectedItem ) )
                    {
                        owner.changeState( (short)12, (short)8 );
                    }
                    else if( StringTable.get((short)8).equals( selectedItem ) )
                    {
                        owner.settingsOrigin = 1;
                        owner.changeState( (short)9, (short)8 );
                    }
                    else if( StringTable.get((short)14).equals( selectedItem ) )
                    {
                        owner.changeState( (short)15, (short)8 );
                    }
                    else if( StringTable.get((short)79).equals( selectedItem ) )
                    {
                        owner.changeState( (short)16, (short)8 );
                    }
                    break;
                case 22:
                    selectedIndex = slotList.getSelectedIndex();
                    // List.SELECT_COMMAND is the slot list's implicit select; it restarts play in
                    // the chosen slot. New and Edit are honoured only when the slot list sent
                    // them.
                    if( c == List.SELECT_COMMAND )
                    {
                        owner.restartLevel(selectedIndex);
                    }
                    else if( c == newCommand && s == slotList )
                        owner.changeState( (short)32, (short)22 );
                    else if( c == editCommand && s == slotList )
                        owner.changeState( (short)39, (short)22 );
                    break;
                case 40:
                    menuIndex = getSelectedIndex();
                    // Picks are matched by label; which rows exist depends on the branch
                    // showOptions took.
                    String selectedLabel = getString(getSelectedIndex());
                    
                    if( StringTable.get((short)57).equals( selectedLabel ) )
                    {
                        owner.showGameCanvas();
                        owner.changeState(GameEngine.previousState, (short)40);
                    }
                    else if( StringTable.get((short)18).equals( selectedLabel ) )
                    {
                        owner.changeState( (short)23, (short)40 );
                    }
                    else if( StringTable.get((short)8).equals( selectedLabel ) )
                    {
                        owner.settingsOrigin = 2;
                        owner.changeState( (short)9, (short)40 );
                    }
                    else if( StringTable.get((short)15).equals( selectedLabel ) )
                    {
                        owner.resumeFromPause();
                        owner.changeState( (short)38, (short)40);
                    }
                    else if(StringTable.get((short)52).equals(selectedLabel)){
                        // 12 is the value the reset command stores in pendingAction. While it is
                        // set, the next-level row moves to state 12 instead of advancing.
                        if(GameEngine.pendingAction != 12){
                            owner.levelIndex++;
                            // The level is stored as a byte; adding 1 past 127 wraps negative.
                            owner.setSlotLevel(selectedIndex, (byte)(owner.getSlotLevel(selectedIndex) + 1));
                            owner.playerSteps = 0;
                            
                            owner.changeState( (short)23, (short)40 );
                        }
                        else
                            owner.changeState( (short)12, (short)40 );
                    }
                    break;
            }
            
            // This chain runs after the switch whatever the state. A list select command matches
            // none of its branches, so list picks act only through the switch.
            if( c == backCommand && (s == messageForm || s == aboutForm) )
            {
                if( GameEngine.currentState == 13 )
                    owner.changeState( (short)7, (short)13 );
                else if( GameEngine.currentState == 15 )
                    owner.changeState( (short)7, (short)15 );
                else if( GameEngine.currentState == 29 )
                    owner.changeState( (short)7, (short)29 );
            }

            else if( c == resetCommand )
            {
                // Sets pendingAction to 12, which the confirm and next-level checks later test. It
                // then resets levelIndex to 0 and restarts slot 4, the last of the five slots
                // fillSlotList lists.
                GameEngine.pendingAction = 12;
                owner.changeState( (short)22, (short)13 );
                
                owner.levelIndex = 0;
                owner.restartLevel(4);
            }
            else if( c == confirmCommand && s == messageForm )
            {
                if( GameEngine.currentState == 18 )
                {
                    // A score above HighScoreStore.bestScore goes to state 81; an equal or lower
                    // score goes to state 7.
                    if( GameEngine.score > HighScoreStore.bestScore )
                        owner.changeState( (short)81, (short)18 );
                    else
                        owner.changeState( (short)7, (short)18 );
                }
                else if( GameEngine.currentState == 42 )
                {
                    // The first else belongs to the inner score test and the second to this
                    // pendingAction test, so pendingAction 12 goes to state 12 whatever the score.
                    if( GameEngine.pendingAction != 12 )
                        if( GameEngine.score > HighScoreStore.bestScore )
                            owner.changeState( (short)81, (short)42 );
                        else
                            owner.changeState( (short)7, (short)42 );
                    else
                        owner.changeState( (short)12, (short)42 );
                }
                else if( GameEngine.currentState == 17 )
                    owner.changeState( (short)31, (short)17 );
                else if( GameEngine.currentState == 35 )
                {
                    owner.changeState( (short)36, (short)35 );
                }
            }
            else if( c == confirmCommand && s == resultForm )
            {
                // Only levels 50 and 100 act, matching the content showResult adds for them.
                if( owner.levelIndex == 50 )
                    owner.exportImage();
                else if( owner.levelIndex == 100 )
                    owner.exportSound();
            }
            else if( c == cancelCommand && s == messageForm )
            {
                if( GameEngine.currentState == 18 )
                    owner.changeState( (short)27, (short)18 );
                else if( GameEngine.currentState == 42 )
                {
                    owner.showGameCanvas();
                    owner.changeState(GameEngine.previousState, (short)42);
                }
                else if( GameEngine.currentState == 17 )
                    owner.changeState( (short)7, (short)17 );
                else if( GameEngine.currentState == 35 )
                    owner.changeState( (short)21, (short)35 );
            }
            else if( c == cancelCommand && s == resultForm )
            {
                if( owner.levelIndex == 50 || owner.levelIndex == 100 )
                    owner.changeState( (short)23, (short)204 );
            }
            
            else if( c == saveCommand )
            {
                if( GameEngine.currentState == 33 )
                {
                    owner.changeState( (short)34, (short)33 );
                }
                else if( GameEngine.currentState == 82 )
                {
                    // The && short-circuits: copyFieldChars runs only for a non-empty field, and
                    // the state changes to 83 only when it returns a positive value.
                    if( inputField.size() > 0 && owner.copyFieldChars( inputField ) > 0 )
                        owner.changeState( (short)83, (short)82 );
                }
            }
            
            else if( c == clearCommand )
            {
                owner.changeState( (short)43, (short)29 );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void showImage( Image img )
    {
    }
}
