/*
 * Runs a full-screen MIDP canvas that paints according to MainController.state and supplies the
 * step methods the controller calls in each state: splash timeouts, polling of background tasks
 * through RequestWorker.finishTask, page and list navigation, and a level-number picker. Moves
 * between states go through game.advanceState or MainController.tryAdvance, and each call passes
 * the state being left as its second argument. keyPressed only stores the raw key in lastKey, and
 * it arms pendingAction through recordKey once paint has set it to -555. The step methods and
 * several paint cases then read lastKey and reset it. Redraws are gated by repaintPending: paint
 * sets it in its finally block, and repaintIfNeeded clears it and repaints synchronously.
 * setWorker must run before any method that calls worker.finishTask.
 */
package com.velrerix.wappo2;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.velrerix.framework.WorkerThread;
import com.velrerix.framework.SettingsStore;
import com.velrerix.framework.utils.LangResources;


public class GameCanvas extends Canvas
{
    
     /**
      * Field initializers run before this body, so backBuffer, backGraphics and tutorialHints
      * already exist here. The body then caches the display, switches to full screen, builds the
      * menu, font and settings store, reads the screen size, marks both key slots idle with -118,
      * and loads the first splash image. A failing Image.createImage ends construction with its
      * exception.
      */
     public GameCanvas(MainController wappo) throws Exception
    {
       
        try
        {
            game=wappo;
            display=game.getDisplay();
            setFullScreenMode(true);
           menu=new MenuScreen(game);
            // The same bold small system font is used by wrapText for measuring and by paint for
            // drawing, so measured widths match the drawn text.
            font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
            storage=new SettingsStore();
            screenWidth=getWidth();
            screenHeight=getHeight();
            // -118 marks "no key pending"; handleCursorKey treats it as a plain repaint.
            lastKey=-118;
            pendingAction=-118;
            levels=new LookupTables();             
           splashImage=Image.createImage("/res/siemens.png");
           panelX=22;
           panelY=80;
           colorA=0x9966ff;
           scrollOffset=0;
           // One eighth of the screen height, e.g. 176 px gives 22.
           lineHeight=screenHeight/8;
           colorB=0x99CCFF;
        } 
        catch(Exception ex) 
        {
           // Rethrows the same exception unchanged, so the caller learns why the canvas could not
           // be built.
           throw ex;
        }
    }

    /**
     * Every handle* and update* method calls worker.finishTask, so they throw NullPointerException
     * until this has been called.
     */
    public void setWorker(RequestWorker worker)
    {
        this.worker=worker; 
    }


    /**
     * Redraws only when repaintPending is set. paint sets the flag again in its finally block, so
     * each call after a paint draws once more while the canvas is shown. After hideNotify clears
     * the flag, calls do nothing until showNotify sets it again.
     */
    void repaintIfNeeded() 
   {
        
        if (repaintPending) 
        {
            
            // Cleared before painting so that paint's finally block decides the flag's next value.
            repaintPending=false;
            repaint();
            // serviceRepaints blocks until the pending paint has run. State moves made inside
            // paint (states 114, 174 and 131, and key handling in 103, 48-51, 95 and 175)
            // therefore finish before the caller continues.
            serviceRepaints();
        }
    }

    /**
     * Makes this canvas current, then tries to leave state 212 for 213, whose paint shows the
     * first splash image.
     */
    void showSplash()  
    {
        display.setCurrent(this);
        MainController.tryAdvance((short)213,(short)212);
         repaintIfNeeded(); 
    }




    /**
     * First splash step in state 213. Task type 4 moves to 214 and type 5 moves to state 5. With
     * neither, once the stored elapsed reading passes timeLimit, it moves to state 1 and swaps in
     * the next splash image.
     */
    void updateFirstSplash()
     {
            byte type=worker.finishTask();
            
            // Stored statically; waitFirstSplash later compares a fresh reading plus this stored
            // value against timeLimit.
            elapsedTime=MainController.elapsedTime();
            
            if(type==4)
            {	 
                  game.advanceState((short)214,(short)213);
            }
            else if(type==5)
                  {
                          game.advanceState((short)5,(short)213); 
                 }
              else if(elapsedTime>timeLimit)
                   {
                        // The image is replaced only when the move to state 1 succeeds. If loading
                        // fails, a log line is printed and the previous image stays in place, so
                        // paint still has something to draw.
                        if(game.advanceState((short)1,(short)213))
                        try
                        {
                           splashImage=Image.createImage("/res/softex.png");
                        }
                        catch(Exception e)
                        {
                             System.out.println("test c333a1c"+e);
                        }
                    }
                
            
            
            repaintIfNeeded();
        
      
     }
     
        
    
    /**
     * Waits in state 214. When a fresh elapsed reading plus the stored one exceeds timeLimit, it
     * moves to state 1 with the next image. Before that, key -4 skips straight to state 7.
     */
    void waitFirstSplash(  )
      {
      
         if(MainController.elapsedTime()+elapsedTime>timeLimit)
         {
             if(game.advanceState((short)1,(short)214) )
                try
                {
                    splashImage=Image.createImage("/res/softex.png");
                }
                catch(Exception e){}
                            
         } 
         else
              switch(lastKey)
              { 
                  case -4:
                       // -555 marks the key as used, so a second call does not act on it again
                       // before a new key arrives.
                       lastKey=-555;
                       game.advanceState((short)7,(short)214);
                       break;
              }  
          repaintIfNeeded();
      }
     
      
 
    /**
     * Second splash step in state 1. Task type 4, or an idle worker, moves to state 2, and type 5
     * moves to state 5. Otherwise, once elapsedTime passes timeLimit, it moves to state 3 and
     * loads the next image.
     */
    void updateSecondSplash( ) 
    {
       byte type=worker.finishTask();
       elapsedTime=MainController.elapsedTime();
        if(type==4||worker.isIdle())
        {
                
              
               // The return value is ignored and the block is empty; only the state change matters
               // here.
               if(game.advanceState((short)2,(short)1))
                    
                {
            
                }
                
        }
        else if(type==5)
                 {
                      game.advanceState((short)5,(short)1); 
                     
                  }
       
                else if(elapsedTime>timeLimit)
                    
                        if(game.advanceState((short)3,(short)1))
                            try
                                {        
                                      // A load failure is swallowed and the previous image is
                                      // kept. Paint's case for state 3 draws only a non-null
                                      // splashImage.
                                      splashImage=Image.createImage("/res/wappo2.png");
                                }
                          catch(Exception e)
                                {
                                                                
                                 
                                }
                         
                               
              repaintIfNeeded();
    }
    
  
 
    
     /**
      * Same timing rule as waitFirstSplash, from state 2. A timeout moves to 3 with the next
      * image, and key -4 before the timeout moves to 7.
      */
     void  waitSecondSplash()  
    {
        if(MainController.elapsedTime()+elapsedTime>timeLimit)
        {
            if(game.advanceState((short)3,(short)2))
                   try
                   {
                         splashImage=Image.createImage("/res/wappo2.png");
                   }
                   catch(Exception e)
            {
                      
            }   
            
        }
        else
         switch(lastKey)
         { 
                  case -4:
                     lastKey=-555;
                     game.advanceState((short)7,(short)2);
                     break;
        }
        repaintIfNeeded();
    }
 
    /**
     * Third splash step in state 3. It has no timeout of its own, so it waits until the task
     * reports type 4, the worker goes idle (both move to 4), or type 5 arrives (moves to 5). Types
     * below -1 are ignored.
     */
    void updateThirdSplash()
   {
        byte type=worker.finishTask();
         if(type>=-1)
        {
           if(type==4||worker.isIdle())
            {
               
                // Stamped before moving to 4, so the timeout in waitThirdSplash counts from here.
                elapsedTime=MainController.elapsedTime();
                game.advanceState((short)4,(short)3);
                
            }
            
            else if(type==5)
            {
                  game.advanceState((short)5,(short)3); 
               
            }  
            
        }
              repaintIfNeeded();
           

   }




/**
 * Uses timeLimitHigh instead of timeLimit. A timeout and key -4 both end in state 7, so this
 * screen can be left early or by waiting.
 */
void waitThirdSplash()  
    {
        if(MainController.elapsedTime()+elapsedTime>timeLimitHigh)
            game.advanceState((short) 7,(short)4);
        else
      switch(lastKey)
         { 
                  case -4:
                       lastKey=-555;
                       game.advanceState((short)7,(short)4);
                        break;
            }      
       repaintIfNeeded(); 
}

  
    /**
     * Moves from state 6 to 7 without a redraw; the redraw happens on the controller's next
     * repaint.
     */
    public void showHelp()
     {
      game.advanceState((short)7,(short)6);
     }
                                     
    /**
     * Leaves state 111 for 27.
     */
    void leaveGameOver()
    {
      
        game.advanceState((short)27,(short)111);
       
    }
    
   

    /**
     * Event 112 shows the level result from state 23 and event 113 returns to 23; other event
     * values do nothing. Both block the calling thread with Thread.sleep, so the caller must be
     * able to wait.
     */
    void handleEvent( byte event)
    {
        // Makes the canvas current or redraws it, holds the screen for 1000 ms, then picks the
        // next state from levelIndex.
        if(event==112)
        {
        
            
           
            // setCurrent leads to showNotify and a fresh paint, so the explicit repaint is needed
            // only when the canvas is already shown.
            if(display.getCurrent()!=this)
            {
                display.setCurrent(this);
                
            
            }
            else
               repaintIfNeeded();
            try
            {
                 // Interruption is swallowed, so the wait may end early but still continues to the
                 // state change.
                 Thread.sleep(1000);
            }
            catch(Exception e)
            {
                
            }
            // Past level 100 the game is over. It cancels pending work, then moves to 81 only if
            // the score is strictly higher than the stored best, so a tie goes to 7.
            if(game.levelIndex>100)
            {
                game.cancelPending();
                if(MainController.score>HighScoreStore.score)
                { 
                    
                    game.advanceState((short)81,(short)23);
                }
                else 
                     game.advanceState((short)7,(short)23);
                 
            }
            else
                if(game.levelIndex<101)
                {
                    // Any levelIndex of 100 or less continues play in state 24.
                    game.advanceState((short)24,(short)23);
                   
                }
                     
        }
        else
            if(event==113)
            {
                  // Event 113: the move from 25 is tried only past the last level, and the move
                  // from 105 is always tried. A 2 s pause follows unless tutorialReturnState is 12.
                  if(game.levelIndex>100)
                        game.advanceState((short)23,(short)25);
                      game.advanceState((short)23,(short)105);
                    // Same show-or-redraw pattern as event 112, applied after the state has been
                    // moved back to 23.
                    if(display.getCurrent()!=this) 
                       display.setCurrent(this);
                   
                      repaintIfNeeded();
                   
                
                      if(game.tutorialReturnState!=12)
                      {
                                          try
                    {               
                         Thread.sleep(2000);
                      }
                       catch(Exception e)
                      {}     
                      
                      }
          
              
            }
        
        
    }   
    
  
    
 

            


     /**
      * Makes the canvas current, then tries to move from 48 to 49. The paint case for 48-51 turns
      * the busy overlay on.
      */
     public void startRegister( ) 
    {
        display.setCurrent(this);
        MainController.tryAdvance((short)49,(short)48);
        
    }
    
    /**
     * Polls the registration task in state 49. Type 4 moves to 50; type 5 branches on
     * WorkerThread.stateCode. A stateCode outside 1..5, or any other task type, leaves the state
     * at 49.
     */
    public void handleRegister( )
    {
        byte type=worker.finishTask();
        // Negative types mean no result yet, so nothing changes.
        if(type>-1)
        {
            if(type==4)
            {
                   game.advanceState((short)50,(short)49);
            }  
                
            else if(type==5)
            {
                
                    // stateCode 1 to 5 picks the next screen; an error reply (5) shares 4's notice.
                    switch(WorkerThread.stateCode)
                    {
                        
                      case 2:  game.advanceState((short)60,(short)49);
                           break;
                      
                      case 3:  game.advanceState((short)62,(short)49);
                               break;
                         
                      case 5:
                      case 4:  game.advanceState((short)52,(short)49);
                               break;
                       
                        case 1:  game.advanceState((short)56,(short)49);
                               break;
                            
                       
                      
                    }
            } 
        }
    }

   
    /**
     * Tries to move from 50 to 51; handleSubmit then polls the task.
     */
    public void startSubmit( )
    {
        MainController.tryAdvance((short)51,(short)50);        
    }

    /**
     * Type 4 moves from 51 to 54, type 5 to 52 (the same notice state that handleRegister uses for
     * its error codes). Other types keep waiting.
     */
    public void handleSubmit( )
    {
      byte type=worker.finishTask();
        if(type>-1)
        {
            if(type==4)
            {
             game.advanceState((short)54,(short)51); 
            }  
                
            else if(type==5)
            {
                 game.advanceState((short)52,(short)51); 
            } 
        }
    }
  
    

    /**
     * Moves from 95 to 96 only when the worker accepts the cancel request; otherwise the state
     * stays at 95.
     */
    public void startCancel( )
    {
         if(worker.requestCancel())
             MainController.advanceState((short)96,(short)95);
    }
    
    public void handleCancel( )
    {
   // Any type not covered below (0, 1, 2 and others) leaves the state at 96.
   byte type=worker.finishTask();
        if(type>-1)
        {
            // Actions 3, 5 and 4 all give the same result. returnToOptions chooses 46 over 7.
            if(type==3)
                
                        if(MainController.returnToOptions)
                             game.advanceState((short)46,(short)96);
                          else
                               game.advanceState((short)7,(short)96);
                      
                      
             else if(type==5)       
                   
                       if(MainController.returnToOptions)
                           game.advanceState((short)46,(short)96);
                          else
                               game.advanceState((short)7,(short)96);
                      
              else if(type==4) 
                      
                           
                     if(MainController.returnToOptions)
                          game.advanceState((short)46,(short)96);
                    else
                         game.advanceState((short)7,(short)96);
                      
           
                   
                  
            
        }
                   }

    /**
     * Tries to move from 195 to 196 before making the canvas current, so the first paint already
     * sees 196 when the move succeeds.
     */
    public void startBrowse()
    {
         MainController.tryAdvance((short)196,(short)195); 
         display.setCurrent(this);
        
    }

    /**
     * Polls the browse task in 196. Only type 4 moves on; type 5 is not handled here, so the state
     * stays at 196. It redraws on every call, including while waiting.
     */
    public void handleBrowse()
    {
       byte type=worker.finishTask();
         if(type>-1)
         {
          if(type==4)
         {
           
             
             // isDirectory chooses 197 over 66.
             if(game.getScores().isDirectory())
                 game.advanceState((short)197,(short)196);
             else
                 game.advanceState((short)66 ,(short)196);  
                
              
        }
                       
        }
           
             repaintIfNeeded();
    }
  
    /**
     * Tries to move from 119 to 120 and shows the canvas; paint draws the overlay with busy off in
     * both states.
     */
    public void startFriendCheck( )
    {
        MainController.tryAdvance((short)120,(short)119);   
        display.setCurrent(this);
    }
    
    /**
     * Type 4 moves from 120 to 116. Any other result keeps the state and only redraws.
     */
    public void handleFriendCheck()
    {
      byte type=worker.finishTask();
         if(type>-1)
         {
          if(type==4)
             MainController.advanceState((short)116 ,(short)120);   
         }
          repaintIfNeeded();
    }
 
    /**
     * Tries to move from 121 to 122 and redraws at once.
     */
    public void startMarkFriendSeen( )
    {
        MainController.tryAdvance((short)122,(short)121);
        repaintIfNeeded();
    }
   
    /**
     * Type 4 moves from 122 to 118, the list page that paint draws with paintList, and makes the
     * canvas current.
     */
    public void handleFriendSeen( )
    {
      byte type=worker.finishTask();
         if(type>-1)
         {
          if(type==4)
           {    game.advanceState((short)118 ,(short)122); 
                display.setCurrent(this);
               
           }   
         }
          repaintIfNeeded();
        
       
       
    }

       /**
        * Handles keys on the text page (state 118) by moving a scroll indicator and row offset
        * kept in PageViewer's static fields. Key -12 leaves for 27; key -4 resets currentIndex to
        * 0 and opens 123.
        */
       public void handleTextPageKey( )
    {
        switch(lastKey)
        {
             case -60:
             case 56:
                // The key is cleared before the bound test, so an ignored down key is not seen
                // again.
                lastKey=-118;
                    pendingAction=-118;
                // Scrolling down stops once scrollOffset reaches lineCount-6, which keeps six rows
                // filled. Keys 56 and 50 are the number keys 8 and 2.
                if(PageViewer.scrollOffset>=(PageViewer.lineCount-6))
                    
                    return;
                else
                {
                 // The step is 110/lastPage rounded to nearest. lastPage 30 gives 3.67, so the
                 // step is 4; 25 gives 4.4, so 4; 24 gives 4.58, so 5. A lastPage of 0 throws
                 // ArithmeticException on the int division.
                 double exactStep=110.0/(PageViewer.lastPage);
                 // Integer part of the same step; exactStep is compared against it to choose
                 // rounding.
                 int step=110/(PageViewer.lastPage);
                    if(exactStep>(step+0.5))
                        PageViewer.indicatorY=PageViewer.indicatorY+ step+1;
                    else 
                        PageViewer.indicatorY=PageViewer.indicatorY+ step;
                    // One row per step, so scrollOffset counts rows scrolled and the bound above
                    // compares it with lineCount-6.
                    PageViewer.scrollOffset++;
                }
                    
                break;
          // Returning early at the top bound skips both the key reset below and the final repaint,
          // so lastKey keeps the up key.
          case -59:
           case 50:
                  // Scrolling up stops once indicatorY is 37 or less.
                  if(PageViewer.indicatorY<=37)
                      return;
                  else
                  {
                     double exactStep=110.0/(PageViewer.lastPage);
                     // Uses the same rounding as scrolling down. For lastPage 30 the indicator
                     // moves up by 4, matching the step down.
                     int step=110/(PageViewer.lastPage);
                     
                      if(exactStep>(step+0.5))
                            PageViewer.indicatorY=PageViewer.indicatorY-(step+1);
                     else
                          PageViewer.indicatorY=PageViewer.indicatorY-step;
                         
                      PageViewer.scrollOffset--;
                  
                  }
                  // Reached only after a successful step up.
                  lastKey=-118;
                    pendingAction=-118;
                 break;
            case -12:
                lastKey=-118;
                    pendingAction=-118;
                 game.advanceState((short)27,(short)118); 
                 break;
            case -4:
                lastKey=-118;
                    pendingAction=-118;
                // Starts the preview at the first page before entering 123.
                PageViewer.currentIndex=0;
                game.advanceState((short)123,(short)118);break;
                 
                                   
        }
       
        
           repaintIfNeeded();
    }
    
    /**
     * Tries to move from 123 to 124, where handleImageLoaded polls the task.
     */
    public void startLoadImage()
    {
        MainController.tryAdvance((short)124,(short)123);
    }
    
    /**
     * Type 4 moves from 124 to 114, whose paint draws the preview and moves on to 115. Type 5
     * moves to 125.
     */
    public void handleImageLoaded() 
    {
        byte type=worker.finishTask();
         if(type>-1)
         {
             if(type==4)
            {
                                      
             if(game.advanceState((short)114,(short)124))
             {}
             // Stamped whether or not the move succeeded, so later timing counts from this poll.
             elapsedTime=MainController.elapsedTime();
             
            }
                                         
             else if(type==5) 
         {
                game.advanceState((short)125,(short)124);
       
         }
        }
    }
    
    public void startScan()
    {
        // || short-circuits, so the second change is tried only if the first fails. handleScan
        // and showGallery follow the same pattern.
        if(MainController.tryAdvance((short)127,(short)126) || MainController.tryAdvance((short)167,(short)166))
        {}
        repaintIfNeeded();
    }
    
     /**
      * On type 4, tries 127 to 128 and only if that fails 168 from 167, matching the pair that
      * startScan entered.
      */
     public void handleScan()
    {
        byte type=worker.finishTask();
         if(type>-1)
         {
             if(type==4)
            {
                                        
             if(game.advanceState((short)128,(short)127))
             {}
             else
                 if(game.advanceState((short)168,(short)167))
                 {}
             
            }
          
        }
          repaintIfNeeded();
    }
    
    /**
     * With no page names it leaves 128 for 129, or 168 for 27. Otherwise it opens the first page
     * in 123 from whichever of 128 or 168 is current.
     */
    public void showGallery()
    {
         // Resets the index first, so a later preview starts at page 0 in both branches.
         PageViewer.currentIndex=0;
        if(PageViewer.pageNames.size()==0)
            
          {
              if(game.advanceState((short)129,(short)128))
             {}
             else
                 if(game.advanceState((short)27,(short)168))
                 {}  
              
             }
          
           
              else
              {
                  if(game.advanceState((short)123,(short)128))
             {}
                  else
                       if(game.advanceState((short)123,(short)168))
                       {}
              }
      
    }
    
        
    /**
     * Drops any pending key and armed action, then shows the canvas (showNotify triggers the
     * paint) or redraws it if it is already current.
     */
    public void resetAndRepaint()
    {
        
            lastKey=-118;
            pendingAction=-118;
            if(display.getCurrent()!=this)
            {
                display.setCurrent(this);
            
            }
            else
               repaintIfNeeded();
    }
    
    
    
    /**
     * Browses pages in state 115. Keys that are not listed leave lastKey untouched and do not
     * redraw, so they stay visible until a listed key or -118 arrives.
     */
    public void handleCursorKey()
    {
     
      // -118 means nothing is pending, so this only repaints. Up and down keep currentIndex
      // within 0..size-1 and re-enter 123 to redraw. Each branch resets lastKey so a key is
      // handled once.
      switch(lastKey)
         { 
                  case -118:
                           repaintIfNeeded();
                           break;
                  case -60:  
                           if(PageViewer.currentIndex>0)
                           {
                                  PageViewer.currentIndex--;
                                 game.advanceState((short)123,(short)115);                                                       
                            }
                           lastKey=-118;
                           break;
                    case    -59:
                            // With an empty pageNames the bound is -1, so index 0 never moves.
                            if(PageViewer.currentIndex<(PageViewer.pageNames.size()-1))
                            {      
                               PageViewer.currentIndex++;
                              game.advanceState((short)123,(short)115);
                            }
                        
                            lastKey=-118;
                            break;
                   
                      
                    // Keys -12 and -4 both leave the browser for 27.
                    case -12:
                          game.advanceState((short)27,(short)115);
                          lastKey=-118;
                          break;
                          
                     case  -4:
                          
                          game.advanceState((short)27,(short)115);                 
                          lastKey= -118;
                          break;
                      
                     // Key -26 opens details (174); paint draws them once and moves on to 175.
                     case -26: 
                        game.advanceState((short)174,(short)115);
                         lastKey= -118;  
                         break;
                     // Key -1 moves to state 133.
                     case -1:
                       
                         game.advanceState((short)133,(short)115);
                         lastKey=-118;
                         break;
                            
                      
              
      }
   
 
    }
    

  
    
    
    /**
     * Moves from 140 to 183 without a redraw.
     */
    public void showSummary()
    {                        
                                      game.advanceState((short)183,(short)140);
    }

    /**
     * Only redraws; the details were moved on to 175 by paint in state 174.
     */
    public void showDetails()
    {
                      repaintIfNeeded();
    }    
    
    /**
     * Tries to move from 183 to 184 and shows the canvas, whose paint turns the busy overlay off
     * in both states.
     */
    public void startSaveScreenshot()
    {
        MainController.tryAdvance((short)184,(short)183);
        
        display.setCurrent(this);
    }



/**
 * Type 4 returns to the page view in 123 and type 5 moves to 186. The two tests exclude each
 * other, so at most one move happens per call.
 */
void handleSaveScreenshot( )
{
      byte type=worker.finishTask();
         if(type>-1)
         {
          if(type==4)
            
              game.advanceState((short)123,(short)184);
     
              if(type==5)
             
                  game.advanceState((short)186,(short)184);
        
        }
         
                
           repaintIfNeeded();
       } 
    
    /**
     * Tries to move from 141 to 142; handleDeleteScreenshot polls the result.
     */
    public void  startDeleteScreenshot()
{
        MainController.tryAdvance((short)142,(short)141);
       
}
    /**
     * Type 4 moves to 166 and stamps elapsedTime for later timing. Type 5 moves to 165, the same
     * state handleDeleteAll uses on failure.
     */
    public void handleDeleteScreenshot()
    {
        byte type=worker.finishTask();
         if(type>-1)
         {
          if(type==4)
          {
             game.advanceState((short)166 ,(short)142); 
             elapsedTime=MainController.elapsedTime();
            
          }
           else
              if(type==5)
          {
             game.advanceState((short)165 ,(short)142); 
           
            
          }
         }
    }
     
    /**
     * Tries to move from 144 to 145.
     */
    public void startDeleteAll( )
    {
        MainController.tryAdvance((short)145,(short)144);   
    }
    
    /**
     * Type 4 moves to 146 and stamps elapsedTime; type 5 moves to 165.
     */
    public void handleDeleteAll()
    {
      byte type=worker.finishTask();
         if(type>-1)
         {
          if(type==4)
          {
             game.advanceState((short)146 ,(short)145); 
             elapsedTime=MainController.elapsedTime();
            
          }
           else
              if(type==5)
          {
             game.advanceState((short)165 ,(short)145); 
           
            
          }
         }
    }
    
    /**
     * Leaves 146 for 172 when the screenshot store reports stray files, otherwise for 27.
     */
    public void afterDeleteAll()
    {
      if(game.screenshots.hasStrayFiles)
          game.advanceState((short)172,(short)146);
        else
            game.advanceState((short)27,(short)146);
    }
    
    /**
     * Draws the screen for MainController.state. Some cases also act on lastKey or advance the
     * state, so those states only move on when a paint happens. Any exception is caught, and the
     * finally block always sets repaintPending so the next repaintIfNeeded draws again.
     */
    public void paint( Graphics g)
      {
            
         
            try
            {
                // -118 and lower mark no drawable state. A hidden canvas draws nothing but still
                // sets repaintPending in finally.
                if((MainController.state>-118)&&(isShown()))
                 {
                     
                    g.setFont(font);
                    switch(MainController.state)
                    { 
                         
                        case 3:
                       
                        case 212:
                        case 1:
                        case 213:
                           
                            // The splash is drawn centred on a white screen only when an image is
                            // loaded; otherwise the frame is left as it is.
                            if(splashImage!=null)
                            {
                                
                                  g.setColor(255,255,255);
                                  g.fillRect(0,0,screenWidth,screenHeight);
                                  g.drawImage(splashImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);                    
                         
                            }  
                          break;
                          case 2:
                          case 214:
                          case 4:
                          
                              // These states add an arrow image at the fixed point 122,170. There
                              // is no null check here; a null image makes drawImage throw, and the
                              // outer catch absorbs it.
                              g.setColor(255,255,255);
                              g.fillRect(0,0,screenWidth,screenHeight);                                                  
                              g.drawImage(splashImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER); 
                              g.drawImage(game.arrowImage,122 ,170 ,Graphics.VCENTER|Graphics.HCENTER);
                             
                               
                         break; 
                         case 14:
                              // Draws over the previous frame without clearing it first.
                              g.drawImage(splashImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
                         break;
                         case 23:
                           
                             // Set on every paint of state 23, not only on entry.
                             MainController.pausedFlag=true;
                             
                                g.setColor(0xffffff);
                                g.fillRect(0,0,screenWidth,screenHeight);
                                g.drawImage(game.gameBackground,0,0,Graphics.TOP|Graphics.LEFT);    
                                g.drawImage(game.woodImage,0,20,Graphics.TOP|Graphics.LEFT);       
                              
                                g.setColor(0x000000);
                                if(game.levelIndex==0)
                                {
                                    g.drawString("    "+LangResources.getString((short)98)+" ",20,75,Graphics.TOP|Graphics.LEFT);
                                }
                                else 
                                 if(game.levelIndex>100)
                                {
                                    g.drawString(" "+LangResources.getString((short)48)+" ",15,55,Graphics.TOP|Graphics.LEFT);
                                    g.drawString(" "+LangResources.getString((short)38)+" "+game.score,15,75,Graphics.TOP|Graphics.LEFT);
                                    g.drawString(" "+LangResources.getString((short)5)+" "+HighScoreStore.score,15,95,Graphics.TOP|Graphics.LEFT);                                                                        
                                    
                                    // Arms keyPressed to pass the next key to recordKey.
                                    pendingAction=-555;
                                   
                    
                                }
                                else if(game.levelIndex>0 && game.levelIndex<101)
                                {
                                  
                                    try
                                    {
                                    
                                         // Wraps the level caption to 95 px; each wrapped line is
                                         // drawn 13 px below the previous one.
                                         textLines=wrapText(95,0,0,LangResources.getString((short)2)+" "+game.levelIndex);
                                  
                                        int index=0;
                                        for(;index<textLines.size();index++)               
                                           g.drawString((String)textLines.elementAt(index),15,55+index*13,Graphics.TOP|Graphics.LEFT);
                                  
                                        // The score rows use a 15 px pitch after the wrapped
                                        // lines. With one caption line the caption is at y 55, the
                                        // score at 70 and the best score at 85.
                                        g.drawString(" "+LangResources.getString((short)38)+" "+game.score,14,55+index*15,Graphics.TOP|Graphics.LEFT);                           
                                        g.drawString(" "+LangResources.getString((short)5)+" "+HighScoreStore.score,14,55+(index+1)*15,Graphics.TOP|Graphics.LEFT);  
                                   }
                                   catch(Exception ep)
                                   {
                                       // A wrap or draw failure only logs; the rows drawn before
                                       // it stay on screen.
                                       System.out.println("ep4");
                                   }
                                  
                                   pendingAction=-555;
                                  
                                
                    
                                }  
                            break;
                            
                        case 105:
                        case 25:
                        case 41: 
                        case 110: 
                        case 104:
                           
                          
                            // All board states share drawBoard; state 110 changes what it draws
                            // inside.
                            drawBoard(g);  
                                
                          break; 
                          // Level picker: keys -60 and -59 step selectedValue down and up within
                          // 1..100, wrapping at both ends. Key -26 stores the value for the
                          // selected menu slot and starts that level in 23.
                          case 103:
                                  g.setColor(0xffffff);
                                  g.fillRect(0,0,screenWidth,screenHeight);
                                    switch(lastKey)
                                    {
                                       case -60:
                                           // Wraps down: 1 becomes 100.
                                           if(selectedValue<=1)
                                                selectedValue=100;
                                          else
                                               selectedValue--;
                                         // Refreshes the three-character digit buffer drawn below
                                         // from selectedValue.
                                         game.writeNumber(digits,selectedValue,digits.length-1,3);
                                         break;
                                       case -59:
                                                if(selectedValue>=100)
                                                    selectedValue=1;
                                                else
                                                    selectedValue++;

                                                    game.writeNumber(digits,selectedValue,digits.length-1,3);
     
                                            break;
                                      case -26:
                                         game.setSlotLevel(menu.selectedItem,(byte)selectedValue);
                                         // Values 1..100 fit in a byte, so the cast keeps the
                                         // number.
                                         game.levelIndex=(byte)selectedValue;
                                         game.advanceState((short)23,(short)103);
                                         // Clearing hintShown re-enables code tracking in
                                         // keyPressed for state 104.
                                         hintShown=false;
                                         break;
                                     }
                                    g.setColor(0x000000);
                                    g.drawChars(digits,0,3,screenWidth>>1,screenHeight>>1,Graphics.HCENTER|Graphics.TOP);  
                                    if(blinkState)
                                        g.drawString(LangResources.getString((short)51),screenWidth-6,screenHeight-6,Graphics.BOTTOM|Graphics.RIGHT);
                                
                                    // Flips on every paint, so text 51 shows on every other frame.
                                    blinkState=!blinkState;
                                    // Marks the key as used so that redraws without a new key do
                                    // not repeat the step.
                                    lastKey=-555;
                                    pendingAction=-555;                             
                         
                         break;   
                                   
                        case 48:
                        case 49:
                        case 50: 
                        case 51:
                            
                        // Keys -12 and -4 cancel only in 49 and 51, moving to 95; in 48 and 50
                        // they are ignored. The break below leaves only the inner switch, so all
                        // four states go on to turn the overlay on.
                        switch(lastKey) 
                        {
                                            
                            case -12:
                            case -4:
                     
                                  switch(MainController.state)     
                                  { 
                                   case 49:
                                       game.advanceState((short)95,(short)49);
                                       lastKey=-118;  
                                       break;
                                   case 51:
                                       game.advanceState((short)95,(short)51);
                                       lastKey=-118;  
                                       break;
                                   
                                  }
                         break;  
                        }    
                   
                 
                   
                            // The overlay instance comes from WaitScreen.getInstance and is stored
                            // in the static field on every paint.
                            overlay = WaitScreen.getInstance(game);
                            overlay.setBusy(true);
                           
                                    
                            break;
                                
                              
                          case 70:
                          case 71:
           
                          case 159:
                          case 160:
                          case 195:
                            
                          case 196:
                              // These states show the overlay with busy turned off.
                              overlay = WaitScreen.getInstance(game);
                            overlay.setBusy(false);
                          
                          break;
                          
                          case 95:
                           
                       
                           // Keys -12 and -4 both leave the cancel screen for 7 and clear the key.
                           switch(lastKey)
                           { 
                               case -12: 
                                   game.advanceState((short)7,(short)95);
                                   lastKey=-118;
                                   break;
                               case -4:
                                   game.advanceState((short)7,(short)95);
                                   lastKey=-118;
                                   break;
                               }
                            
                            break;
                            
                           case 111:
                                // Game-over panel: background, wood image, text 47 wrapped to 75
                                // px at x 30, then score and best score with the same pitch as in
                                // state 23.
                                g.setColor(0xffffff);
                                g.fillRect(0,0,screenWidth,screenHeight);
                                g.drawImage(game.gameBackground,0,0,Graphics.TOP|Graphics.LEFT);    
                                g.drawImage(game.woodImage,0,20,Graphics.TOP|Graphics.LEFT);       
                              
                                g.setColor(0x000000);
                               
                            
                          
                           
                            try
                            {
                                    textLines=wrapText(75,0,0,LangResources.getString((short)47));
                                  
                                    int index=0;
                                    for(;index<textLines.size();index++)               
                                          g.drawString((String)textLines.elementAt(index),30,55+index*13,Graphics.TOP|Graphics.LEFT);
                                  
                                        g.drawString(" "+LangResources.getString((short)38)+" "+game.score,15,55+index*15,Graphics.TOP|Graphics.LEFT);  
                                        
                                        g.drawString(" "+LangResources.getString((short)5)+" "+HighScoreStore.score,15,55+(index+1)*15,Graphics.TOP|Graphics.LEFT);
                                   
                            }
                            
                            catch(Exception ex)
                            {
                               System.out.println("Test "+"ecep456"+ex); 
                            }  
                                  
                            
                            break;
                         
                           case 114:
                             
                              // Draws the preview, then moves to 115 during the paint, so the
                              // transition depends on this frame being painted.
                              game.getPageViewer().paintPreview(g); 
                               game.advanceState((short)115,(short)114);
                               break;
                            case 115:
                              game.getPageViewer().paintPreview(g);
                              
                              break;                              
                           // Draws details once and moves on to 175, where only a key is awaited.
                           case  174:
                               game.pageViewer.paintDetails(g);
                               game.advanceState((short)175,(short)174);                    
                                break;     
                           
                           case 116:
                           case 119:
                           case 120:
                           case 121:
                           case 122:
                            case 126:
                            case 127:
                              case 183:
                              case 184:
                                   // Overlay with busy off for the friend, scan and screenshot
                                   // task states.
                                   overlay = WaitScreen.getInstance(game);
                                   overlay.setBusy(false);
                            
                            break; 
                            case 118:
                               game.getPageViewer().paintList(g); break; 
                            case 175:
                                // Any of the listed keys returns from details to the page view in
                                // 123; other keys are ignored.
                                switch(lastKey)
                                {
                                         case  -12:
                                         case -4:  
                                    case -26: 
                                      case -1:           
                                       case -62:                      
                                       case -61:
                                      game.advanceState((short)123,(short)175);
                                      lastKey=-118;
                                      break;
                                }
                                break;
                           // Draws nothing and moves from 131 to 132.
                           case 131:
                           
                                game.advanceState((short)132,(short)131);
                                break;
                               
                        }
                               
                }                
            }                        
            catch(Exception e)
              
            {
                  // Also set in finally, so the next repaintIfNeeded draws after a failed paint
                  // too.
                  repaintPending=true; 
                                    
            }
            
            finally
            {
                repaintPending=true;                
            }    
          
      
      }

    
          protected void hideNotify()
          {  
                              
              // Stops repaintIfNeeded from redrawing while another displayable is shown, and
              // clears the pause flag.
              repaintPending=false; 
               MainController.pausedFlag=false;
                           
          }
              
          protected void showNotify()
          {
              
              // Allows redraws again and sets the pause flag; MIDP paints a newly shown canvas
              // itself.
              repaintPending=true;
               MainController.pausedFlag=true;
              
          }
             
           /**
            * Stores the raw key first. In state 41, keys -4 and -12 record 41 as the previous
            * state, call pauseScreen and move to 27 or 37 without consulting the menu. Otherwise
            * the menu sees the key first.
            */
           public  void keyPressed(int e) 
           {
              lastKey=e;
              
               
              if(MainController.state==41 && e==-4)
              {                   
                  // Saved before the move so the controller can return to state 41 later.
                  MainController.previousState=MainController.state;
                  game.pauseScreen();
                 game.advanceState((short)27,(short)41);
                 
                  
                    
              }
              else
              if(MainController.state==41 &&e==-12)
              {                  
                  MainController.previousState=MainController.state;
                  game.pauseScreen();
                 game.advanceState((short)37,(short)41);
              }  
              
              else
              {
              // menu gets the key first. If it consumes the key, nothing below runs,
              // recordKey included.
              if(menu.handleKey(e))  
                  
                     return;  
             
              // Code tracking runs only in state 104, before hintShown is set, and only for keys
              // 51, 55 and 57, which are the number keys 3, 7 and 9. Any other key resets the
              // progress.
              if(game.state==104 && (!hintShown)&&((e==51||e==55||e==57)))
                    
                   {
                      
                      // Compares the key's game action with the expected entry. A mismatch starts
                      // over at the first entry; a match advances to the next one.
                      if(codeSequence[codeIndex]!=getGameAction(e))    
                          
                          codeIndex=0;  
                       
                    
                      else
                      {  
                          codeIndex++;  
                          if(codeIndex==1)
                        {
                              
                }
                                
                   }   
              }
                             
               
              else
                   codeIndex=0;
              
              
         }           
              // Only paint arms this, in states 23, 103 and 110. The key is then also mapped to a
              // game action.
              if(pendingAction==-555)
                   recordKey(e);    

}   

      

           
          public void keyReleased(int e)
          {                         
          }
    
          /**
           * Stores the game action for the key in pendingAction and sets lastKey again, so both
           * hold the same key.
           */
          public void recordKey(int rKey)
          {
               pendingAction=getGameAction(rKey);
            
               lastKey=rKey;
            
          } 
    
          
   

     /**
      * Builds a board frame in layers: the backBuffer image, animated flame and teleporter cells,
      * walls from the level table, then the player and enemies. In state 110 it draws kill frames
      * instead, and in state 41 at level 0 the tutorial panel covers the board.
      */
     public void drawBoard(Graphics g)
    {
                  // animFrame cycles 0,1,2,3,0, which selects one of four animation frames.
                  // Each strip holds its frames side by side, one cellWidth apart.
                  if( game.animFrame<3)   
                      game.animFrame++;                        
                 
                 else               
                      game.animFrame=0; 
				 // The 132x176 backBuffer is the base layer; everything below is drawn over it on
				 // the screen's Graphics.
				 g.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);      
              int index=0;
              int cellX=0;     
              int cellY=0;
              // animated cells: flames and teleporters on the 6x6 board
              for(;index<36; index++)  
              {                                                    
                     // If MainController.rows and columns are both 6, index 14 gives column 2, so
                     // x = 40, and row 2, so y = 56, before the offsets are added.
                     cellX=columnToX(index);
                     cellY=rowToY(index);
                     if(game.cells[index].type==104)
                     {
                         // Clips to one cell so only one frame of the strip shows. With animFrame
                         // 2 and cellWidth 20 the strip is drawn 40 px left of the cell, exposing
                         // its third frame. The flame clip starts 3 px above the cell and the
                         // image sits 1 px below its top.
                         g.setClip(offsetX+cellX,offsetY+cellY-3,cellWidth,cellHeight);
                        g.drawImage(game.flameImage,offsetX+cellX-game.animFrame*cellWidth,offsetY+cellY+1,Graphics.TOP|Graphics.LEFT);
                         // Resets the clip to the whole screen so later draws are not cut to this
                         // cell.
                         g.setClip(0,0,screenWidth,screenHeight);
                    }
                      
                  
              
                     if(game.cells[index].type==100)
                     {
                         g.setClip(offsetX+cellX,offsetY+cellY,cellWidth,cellHeight);
                        // Teleporter frames sit 4 px lower in the cell and use the unlifted clip.
                        g.drawImage(game.teleImage,offsetX+cellX-game.animFrame*cellWidth,offsetY+cellY+4,Graphics.TOP|Graphics.LEFT);
                         g.setClip(0,0,screenWidth,screenHeight);    
                     }   
              }
              
                 index=0;
               // levels.table[levelIndex][0][1] is the wall count. Row [2] stores each wall as a
               // pair of cell indices, so the loop reads 2*count entries, two at a time.
               while(index<(game.levels.table[game.levelIndex][0][1]*2))
               {
                
                   cellX=columnToX(game.levels.table[game.levelIndex][2][index]);
                   cellY=rowToY(game.levels.table[game.levelIndex][2][index]);
                   // Consecutive indices mean left and right neighbours, so a vertical wall is
                   // drawn 3 px inside the first cell's right edge. The cell's rightWall selects
                   // the breakable or the other image.
                   if((game.levels.table[game.levelIndex][2][index+1])-game.levels.table[game.levelIndex][2][index]==1 )
                  
                   {   if( game.cells[game.levels.table[game.levelIndex][2][index]].rightWall==game.BREAKABLE_WALL)
                     
                            g.drawImage(game.cVWall,offsetX+cellX+(cellWidth-3),offsetY+cellY,Graphics.TOP|Graphics.LEFT);
                       else
                           g.drawImage(game.cDVWall,offsetX+cellX+(cellWidth-3),offsetY+cellY,Graphics.TOP|Graphics.LEFT);                              
                                 
                    }
                   
                   else
                       
                   {
                       // A gap of 6 or more is treated as the cell below, so a horizontal wall
                       // goes 3 px above the bottom of the first cell. The image is chosen by the
                       // lower cell's topWall.
                       if(game.levels.table[game.levelIndex][2][index+1] - game.levels.table[game.levelIndex][2][index]>=6)
                       {
                 
                        if( game.cells[game.levels.table[game.levelIndex][2][index+1]].topWall==game.BREAKABLE_WALL)   
                              
                             g.drawImage(game.cHWall,offsetX+cellX,offsetY+cellY+(cellHeight-3),Graphics.TOP|Graphics.LEFT);
                          else
                              g.drawImage(game.cDHWall,offsetX+cellX,offsetY+cellY+(cellHeight-3),Graphics.TOP|Graphics.LEFT);                              
                        }
                       
                   else{
                       // Any other pair is only logged and draws no wall.
                       System.out.println("crumbling wall problem"+(game.levels.table[game.levelIndex][2][index+1] - game.levels.table[game.levelIndex][2][index]));
                       
                       }  
               
                   }                                                                                
                   // Moves to the next stored pair.
                   index=index+2;
               }
                if(MainController.state!=110)
                {
              
            // The player cell is lifted 3 px. The strip is a grid in which moveDir selects the
            // column and moveCount the row, so the clip shows exactly one sprite.
            g.setClip(offsetX+game.cursor.x,offsetY-3+game.cursor.y,cellWidth, cellHeight); 
               g.drawImage(game.wStrip,offsetX+game.cursor.x-game.moveDir*cellWidth,offsetY-3+game.cursor.y-game.moveCount*cellHeight,
                                Graphics.TOP|Graphics.LEFT); 
               
               g.setClip(0,0,screenWidth,screenHeight);
    
            byte counter=0;
           
                    
            // Enemies moving straight take a strip by type (103, 102, 105), and other types draw
            // nothing. A diagonal mover uses diagImage without the 3 px lift.
            for(;counter<game.enemyCount;counter++)
              {     if(game.enemies[counter].diagonal==0)
                        
                         
                      {     if(game.enemies[counter].type==103)
                         {
                                g.setClip(offsetX+game.enemies[counter].x,offsetY-3+game.enemies[counter].y,cellWidth, cellHeight); 
                                
                                // Same grid scheme as the player: direction picks the column,
                                // subStep the row.
                                g.drawImage(game.xStrip,offsetX+game.enemies[counter].x-game.enemies[counter].direction*cellWidth,offsetY-3+game.enemies[counter].y-game.enemies[counter].subStep*cellHeight,
                                        Graphics.TOP|Graphics.LEFT);  
                                g.setClip(0,0,screenWidth,screenHeight);
                         }                                 
                      else 
                         if( game.enemies[counter].type==102)
                         {
                                g.setClip(offsetX+game.enemies[counter].x,offsetY-3+game.enemies[counter].y,cellWidth, cellHeight); 
                                
                                g.drawImage(game.yStrip, offsetX+game.enemies[counter].x-game.enemies[counter].direction*cellWidth,offsetY-3+game.enemies[counter].y-game.enemies[counter].subStep*cellHeight,
                                        Graphics.TOP|Graphics.LEFT);                                                                   
                               g.setClip(0,0,screenWidth,screenHeight);
                       
                           
                        }  
                          else 
                              if(game.enemies[counter].type==105)        
                              {
                                  g.setClip(offsetX+game.enemies[counter].x,offsetY-3+game.enemies[counter].y,cellWidth, cellHeight); 
                              g.drawImage(game.pStrip,offsetX+game.enemies[counter].x-game.enemies[counter].direction*cellWidth,offsetY-3+game.enemies[counter].y-game.enemies[counter].subStep*cellHeight,
                                       Graphics.TOP|Graphics.LEFT);       
                                 g.setClip(0,0,screenWidth,screenHeight);
                        
                              }
                              
                           
                      }
                    
                   else
                   {
                     g.setClip(offsetX+game.enemies[counter].x,offsetY+game.enemies[counter].y,cellWidth, cellHeight); 
                               
                      g.drawImage(game.diagImage,offsetX+game.enemies[counter].x-game.enemies[counter].direction*cellWidth,offsetY+game.enemies[counter].y-game.enemies[counter].subStep*cellHeight,
                               Graphics.TOP|Graphics.LEFT); 
                          g.setClip(0,0,screenWidth,screenHeight);
                       }   
                  }
               }    
                  // Kill animation: killFrame picks the frame column for every enemy. Setting
                  // pendingAction to -555 lets keyPressed record the next key through recordKey.
                  if(MainController.state==110)
                    { 
                      // Kill frames use the unlifted clip and only a column offset, so every enemy
                      // shows the same killFrame.
                      byte counter=0;
                          for(;counter<game.enemyCount;counter++)
                          {
                              
                              if(game.enemies[counter].type==103)
                              {
                                   
                                     g.setClip(offsetX+game.enemies[counter].x,offsetY+game.enemies[counter].y,cellWidth, cellHeight);       
                                     g.drawImage(game.xKill,offsetX+game.enemies[counter].x-(game.killFrame)*cellWidth,offsetY+game.enemies[counter].y,Graphics.TOP|Graphics.LEFT);
                                     g.setClip(0,0,screenWidth,screenHeight);
                             }  
                              
                              
                             else if(game.enemies[counter].type==102)
                             {
                                     g.setClip(offsetX+game.enemies[counter].x,offsetY+game.enemies[counter].y,cellWidth, cellHeight);       
                                     g.drawImage(game.yKill,offsetX+game.enemies[counter].x-(game.killFrame)*cellWidth,offsetY+game.enemies[counter].y,Graphics.TOP|Graphics.LEFT);
                                     g.setClip(0,0,screenWidth,screenHeight);
                              
                            }
                             
                              
                              else if(game.enemies[counter].type==105)
                              {
                                
                                    g.setClip(offsetX+game.enemies[counter].x,offsetY+game.enemies[counter].y,cellWidth, cellHeight);       
                                    g. drawImage(game.pKill,offsetX+game.enemies[counter].x-(game.killFrame)*cellWidth,offsetY+game.enemies[counter].y,Graphics.TOP|Graphics.LEFT);
                                    g.setClip(0,0,screenWidth,screenHeight);
                                                
                              }  
                          
                          }          
              
                                                                
                      
                       pendingAction=-555;
                        
                       
                        
                     }
             
                  // The level-0 overlay in state 41 covers the board with the background and one
                  // text from tutorialHints. tutorialHints has seven entries, so a tutorialStep
                  // outside 0..6 throws inside the try and only prints a log line.
                  if(MainController.state==41 && game.levelIndex==0)
                  {
               
                    
                      // The tutorial panel repaints the background and wood over the board, then
                      // draws the arrow and an icon at fixed points.
                      g.drawImage(game.gameBackground,0,0,Graphics.TOP|Graphics.LEFT);    
                
                      g.drawImage(game.woodImage,0,20,Graphics.TOP|Graphics.LEFT);                  
                         g.drawImage(game.arrowImage,132,176 ,Graphics.BOTTOM|Graphics.RIGHT);
                         
                      g.drawImage(game.pageViewer.ccIcon,66,166,Graphics.TOP|Graphics.LEFT);   
                   
                        
               

                      int line=0;
                      // Black; the high byte is ignored by setColor.
                      g.setColor(0X00000000);  
                      try
                      {
                          textLines=wrapText(94,0,0,tutorialHints[MainController.tutorialStep]);
              
                          for(line=0;line<textLines.size();line++)               
                             g.drawString((String)textLines.elementAt(line),16,40+line*13,Graphics.TOP|Graphics.LEFT);
                     
              
                     }
                     catch(Exception ex)
                     {
                         System.out.println("st 123"+ex);
                     }  
              
                 }    
			}
      
    
    
     /**
      * Created while the canvas is initialised, at a fixed 132x176 that does not depend on the
      * screen size; backGraphics draws into it.
      */
     Image backBuffer=Image.createImage(132,176);
     Graphics  backGraphics=backBuffer.getGraphics();   
     
     
      /**
       * Splits a string into rows that fit width px in the canvas font, breaking at the last
       * space. For a font with 6 px per character, width 30 and "ab cd ef": the row reaches 30 px
       * at 'd', the space that follows would make 36, so "ab cd" is emitted, scanning resumes
       * after that space, and "ef" ends as the last row.
       */
      public Vector wrapText(int width,int startX,int startY,String line)
      
      {  
      Vector  textLines= new Vector();    
      
       String actLine="init";
      // height and startY only advance local values; the caller places rows from the returned
      // Vector.
      int height= font.getHeight();
      int charWidth=0;
      int rowWidth=0;
      int storeIndex=0;
      int lastWhite=0;
      int index=0;
      int newIndex=0;
    
       try
       {
        for(;index<line.length();index++) 
        {
                    charWidth=font.charWidth(line.charAt(index));   
                    // Remembers the latest space, which is the preferred break point.
                    if(line.charAt(index)==' ')
                         lastWhite=index;
                    
                    newIndex++;
                   
                    
                    // startX counts toward the limit, so a nonzero value narrows every row.
                    if(rowWidth+charWidth+startX>width)
                    {
                      // storeIndex past lastWhite means no space since this row began. The row is
                      // cut before the current character, and lastWhite is set so the next row
                      // starts at that character.
                      if(storeIndex>lastWhite)
                      { 
                    	actLine=line.substring(storeIndex,newIndex-1);
                     	lastWhite=newIndex-2;
                   }   
                    
                         
                   	  else
                           
                    		actLine=line.substring(storeIndex,lastWhite);
                   textLines.addElement(actLine);   
                   
                  
                   
                   startY+=height+4; 
                     
                   // Resume after the break point, with both width totals restarting at zero for
                   // the new row; the loop's step then measures the row's first character.
                   storeIndex=lastWhite+1;
                   index=lastWhite;
                   newIndex=storeIndex;
                    charWidth=0;
                    rowWidth=0;
                }
                
           // Adds the current character's width after the overflow test, so a character that fits
           // exactly is kept.
           rowWidth+=charWidth;
		
           }
              // The rest of the string after the last break becomes the final row, so the Vector
              // always ends with the tail.
              actLine=line.substring(storeIndex,index);
            
              textLines.addElement(actLine);
		return(textLines);   
            
       }
       catch(Exception e)
       {
           // A null line throws NullPointerException on length(); it is logged here, and the
           // Vector returned holds only the rows added before the failure.
           System.out.println(" TEXTWRAP"+e);
           
       }
        return(textLines);
     }
    
    
    TextStyle[] cells=null;
    ResultHolder cursor=null;
    ConfigHolder[] enemies=null;
    
    /**
     * Cell size in px. With six cells per side and the offsets below, the board spans 6+120 = 126
     * px by 4+168 = 172 px, inside the 132x176 backBuffer.
     */
    byte cellWidth=20;
    byte cellHeight=28;    
    int offsetX=6;
    int offsetY=4;        
    
     /**
      * Column is the index modulo MainController.rows, scaled by cellWidth; offsetX is added by
      * the caller.
      */
     public int columnToX(int index)
     {
         return((index%MainController.rows)*cellWidth);
         
     }
     
     /**
      * Row is the index divided by MainController.columns, scaled by cellHeight; offsetY is added
      * by the caller.
      */
     public int rowToY(int index)
     {
         return((index/MainController.columns)*cellHeight);
         
     }    
     
     /**
      * Static, so shared by all instances, and in the units returned by MainController.elapsedTime.
      */
     static short  timeLimit=1000;
     /**
      * Read only by waitThirdSplash; the first two splash screens use timeLimit.
      */
     static short timeLimitHigh=1000;
     private MainController game;
    private MenuScreen menu;
    /**
     * Static, so all canvases share one reference; paint reassigns it from WaitScreen.getInstance
     * on each overlay frame.
     */
    private static WaitScreen overlay;
    
    private RequestWorker worker;
    Display display;
    SettingsStore storage;

    public Image splashImage;
   
 
    
   /**
    * Built once when the canvas is created: seven strings indexed by tutorialStep.
    */
   public String[] tutorialHints={LangResources.getString((short)111),
                           LangResources.getString((short)112),
                           LangResources.getString((short)113),
                           LangResources.getString((short)114),
                           LangResources.getString((short)115),
                           LangResources.getString((short)116),
                           LangResources.getString((short)117)};
 
   
   
    
     
    byte phase=0;
    
   boolean activated=false;
       
   LookupTables levels=null;
   /**
    * Three characters drawn centred by the picker; the initial content matches selectedValue 1.
    */
   char[] digits={' ',' ','1'};
   /**
    * The picker keeps this within 1..100, wrapping at both ends.
    */
   int selectedValue=1;
   /**
    * While false, keyPressed tracks the key code in state 104; committing a picker choice clears
    * it.
    */
   boolean hintShown=false;
   /**
    * Expected game actions in order; keyPressed compares each key's getGameAction result with the
    * entry at codeIndex.
    */
   byte[]  codeSequence={10,11,10,10,12,10,8};
   /**
    * Position reached in codeSequence; a mismatch or a key outside the tracked set resets it to 0.
    */
   byte codeIndex=0;
   StringBuffer buffer=null;
       
    
    
 
 
   String themeName="default";
   
   /**
    * Toggled on each picker paint to blink the label.
    */
   boolean blinkState=false;
   
   boolean busy=false;
   
 
    Font font;
    /**
     * Replaced by wrapText on each paint that wraps text.
     */
    public Vector textLines;


    
  
    
    
    /**
     * Starts true so the first repaintIfNeeded draws before any paint has run.
     */
    boolean repaintPending=true;
    boolean wasPaused;
    int screenWidth;
 
    int screenHeight; 
    
 
    
    
    int panelX;
    int panelY;
       

	


    
    
    
    
    /**
     * -118 is idle, -555 is armed (set by paint), and any other value is the game action that
     * recordKey stored for the last armed key.
     */
    int pendingAction;
    /**
     * Raw key code from keyPressed. -118 means none pending and -555 means used; handlers reset it
     * after acting.
     */
    int lastKey; 
    int colorA;
    int scrollOffset;
    int lineHeight;
    int colorB;
  
    
    boolean isValid=false;
    
   byte mode=2;
    
    
     /**
      * Static timestamp from MainController.elapsedTime; the wait methods add a fresh reading to
      * it and compare the sum with timeLimit or timeLimitHigh.
      */
     public static long elapsedTime;
                        
}
