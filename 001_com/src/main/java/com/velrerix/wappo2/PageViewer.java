/*
 * Draws three screens from shared static state: a scrolling block of text, a thumbnail of the
 * selected file with arrows toward its neighbours, and that file's name, size and date. The
 * constructor wraps string 135 into lines once, and paintList shows six of them starting at
 * scrollOffset. loadCurrentImage rescans through ScreenshotManager and loads the thumbnail at
 * currentIndex, which paintPreview and paintDetails then use, so it has to run before them.
 * currentIndex and scrollOffset are public statics, not changed here, that pick what is shown and
 * are shared by every instance.
 */
package com.velrerix.wappo2;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.velrerix.framework.utils.LangResources;

public class PageViewer {
	
	ScreenshotManager loader;
	private static Image pageImage;
	/**
	 * Cleared by loadCurrentImage before each scan and then indexed by currentIndex.
	 */
	public static Vector pageNames = new Vector();
	public Font font;
	public static int currentIndex = 0;
	public static int height;
	public static int width;
	public static int lastPage = 0;
	public static int scrollOffset = 0;
	/**
	 * Y of the scroll indicator: 37 is the top of the track and 146 the bottom; paintList sets it
	 * only at those two ends.
	 */
	public static int indicatorY = 37; 
	
	
	public Image triangle;
	public Image ccIcon;
	private Vector lines = new Vector();
	
	GameCanvas host;
	MainController controller;
	
	private static StringBuffer textBuffer;
	/**
	 * Number of wrapped lines of string 135; paintList draws lines scrollOffset to scrollOffset+5,
	 * so it needs at least six.
	 */
	public static int lineCount = 0;
	
	public PageViewer(GameCanvas host, MainController controller) {
		this.host = host;
		
		this.controller = controller;
		loader = new ScreenshotManager(controller);
		
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
		
		height = host.getHeight();
		width = host.getWidth();
		
		textBuffer = new StringBuffer();
		try {
			triangle = Image.createImage("/res/triangle.png");
			ccIcon = Image.createImage("/res/CCicon.png");
			
		}
		catch (Exception e) {}
		
		textBuffer.delete(0, textBuffer.length());
		
		textBuffer.append(LangResources.getString((short)135));
		lines = wrapText(100,3,27,textBuffer.toString());
		lineCount = lines.size();
		
		// With 10 lines this gives 4, the largest scrollOffset that still fills six rows.
		lastPage = computeLastPage(lineCount);
		
	}
	
	
	
	/**
	 * Returns 0 when the thumbnail loaded, or -4 when any step throws, including a currentIndex
	 * past the refilled list.
	 */
	public byte loadCurrentImage() {
		
		int retCode = -1;
		try {
			
				pageImage = null;
				pageNames.removeAllElements();
			  	loader.scanScreenshots();
				pageImage = loader.loadThumbnail((String)pageNames.elementAt(currentIndex),0);
			    retCode = 0;
			
			
		}
		catch(Exception ex) {
			retCode = -4;
			System.out.println("Exception in retriving images " + ex);
		}
			return (byte)retCode;
	}
	
	
	public void paintList(Graphics g) {
		
		// Between the two ends indicatorY keeps its previous value, so the indicator shows only
		// the top or bottom position.
		if (scrollOffset == (lineCount - 6)) {
			indicatorY = 146;
		}
		else if(scrollOffset == 0) {
			indicatorY = 37;
		}
		
		int y = 50;
		
		g.setColor(0,0,0);
		g.fillRect(0, 0, PageViewer.width, PageViewer.height);
		
		//Page Border.
		g.setColor(0xFF9900);
		g.drawRect(5, 5, PageViewer.width - 20, PageViewer.height - 10);
		
		//Draw the Scroll.
		g.drawRect(120, 36, 8, 130);
		g.setColor(0xFF9900);
		g.fillRect(120, indicatorY, 8,19);
		
		//title
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setColor(0xFF9900);
		try {
			Vector title = wrapText(100,0,0,LangResources.getString((short)63));
				for(int i=0;i<title.size();i++) {
					g.drawString((String)title.elementAt(i), 10, (15+(i*13)), Graphics.TOP | Graphics.LEFT );
				}
		
		}
		catch(Exception e) {System.out.println("123"); }
		
		
		g.setColor(0xFF9900);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		
		
		g.setColor(0xFF9900);
		
		
			// Shows exactly six lines with no check here, so scrollOffset must stay between 0 and
			// lineCount-6 or elementAt throws.
			for(int i=scrollOffset;i<scrollOffset+6;i++) { 
				g.drawString((String)lines.elementAt(i), 10, y, Graphics.TOP | Graphics.LEFT );
				y+=20;
			}
	
		g.drawImage(triangle,120, 165, Graphics.TOP | Graphics.LEFT );
	}
	
	
public void paintPreview(Graphics g) {
		
	  // Any exception, such as a null thumbnail or an empty list, stops the frame at that point
	  // without a message.
	  try {	
		g.setColor(0);
		g.fillRect(0, 0, 132, 176);
		
		g.drawImage(pageImage,30,55,Graphics.TOP | Graphics.LEFT );
		
		g.setColor(0);
		
		g.setColor(0xFFFF00);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(LangResources.getString((short)63), 30, 10,Graphics.TOP | Graphics.LEFT );
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	
		g.drawString((String)pageNames.elementAt(currentIndex),30, 30, Graphics.TOP | Graphics.LEFT );
		g.drawString(LangResources.getString((short)15),130 , 160, Graphics.BOTTOM | Graphics.RIGHT );
		g.drawString(LangResources.getString((short)42),3, 160, Graphics.BOTTOM | Graphics.LEFT );
	
		g.drawImage(ccIcon,61, 150, Graphics.TOP | Graphics.LEFT );
		
		
		
		// The flipped triangle near the top appears when a later entry exists, and the mirrored
		// one near the bottom when an earlier one does.
		if (pageNames.size() > 1 && currentIndex < pageNames.size()-1) { 
			g.drawImage(Image.createImage(triangle,0,0,triangle.getWidth(),triangle.getHeight(),Sprite.TRANS_MIRROR_ROT180), 64, 45, Graphics.TOP | Graphics.LEFT );
		}
		
		if (pageNames.size() > 0 && currentIndex > 0 && currentIndex < pageNames.size()) {
			g.drawImage(Image.createImage(triangle,0,0,triangle.getWidth(),triangle.getHeight(),Sprite.TRANS_MIRROR), 64, 140, Graphics.TOP | Graphics.LEFT );
		}
		
		}
	 catch (Exception e)
		{
		  
		}
	}


	public void paintDetails(Graphics g) {
		Vector dateLines = null;
		
		String info = null;
		int startIndex = 0;
		int stopIndex = 0;
		
		int leftMargin;
		leftMargin = 5;
		
		g.setColor(0);
		g.fillRect(0, 0, 132, 176);
	
		g.setColor(0xE1E403);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString(LangResources.getString((short)66), 45, 25,
				Graphics.TOP | Graphics.LEFT );
		
		info = loader.getFileInfo((String)pageNames.elementAt(currentIndex));
		
		// Expects '#'-separated fields, each followed by one character. For "name# 12# 3456#
		// subj", nameLine shows "name", sizeLine "3456" and dateLines "subj".
		startIndex = info.indexOf("#",info.indexOf("#")+2)+2;
		stopIndex = info.indexOf("#",startIndex);
		String nameLine = LangResources.getString((short)26).concat(": ").concat(info.substring(0, info.indexOf("#")));
		String sizeLine = LangResources.getString((short)71).concat(": ").concat(info.substring(startIndex,stopIndex));
		
		// Text after the size field is wrapped at width 100 with a 3-pixel indent; only three
		// lines are drawn, and any further lines are not.
		dateLines = wrapText(100,3,20, info.substring(stopIndex+2));
		while (dateLines.size() < 3) dateLines.addElement("");

		g.setColor(0xFF9900);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(nameLine, leftMargin, 55, Graphics.TOP | Graphics.LEFT );
		g.drawString(sizeLine + " " + "bytes", leftMargin, 75, Graphics.TOP | Graphics.LEFT );
		
		// Three lines are drawn: a date that wraps to fewer is padded with empty ones.
		g.drawString(LangResources.getString((short)141).concat(":").concat((String)dateLines.elementAt(0)),leftMargin, 95, Graphics.TOP | Graphics.LEFT );
		 g.drawString((String)dateLines.elementAt(1), leftMargin+32, 115, Graphics.TOP | Graphics.LEFT );
		 g.drawString((String)dateLines.elementAt(2), leftMargin+32, 135, Graphics.TOP | Graphics.LEFT );
		 
		g.setColor(0xE1E403);
		g.drawString(LangResources.getString((short)15), 130 , 170 , Graphics.BOTTOM | Graphics.RIGHT );
		
	}
	
	/**
	 * Comes to count-6 once count is at least 7, and to -1 below that: for 10 lines the inner loop
	 * runs five times, leaving tline 5 and returning 4.
	 */
	private int computeLastPage(int count) {
		
		int tline = 0;
		int pageNo  = 1;
   
    while (pageNo <= count-6) {
    	
    	for (int i=6;i <=count;i++) {
   			pageNo++;
   			tline++;
   		 }
   		 
    	}
    	
    	  
   return tline-1;
    
 }
	
	/**
	 * Greedy wrap by the small system font's character widths: a line breaks at the last space
	 * before width plus xPos passes maxWidth, or mid-word if the line has no space. With 40 pixels
	 * per character, maxWidth 100 and xPos 0, "ab cd" overflows at the space and yields "ab" and
	 * "cd".
	 */
	public Vector wrapText(int maxWidth, int xPos, int yPos, String input) {
		Vector wrapped = new Vector();
		try {
			int yHeight = font.getHeight();
			int lineWidth = 0;
			int lineStart = 0;
			int lastIndex = 0;
			int run = 0;
			String line = "init"; 
			int index;
			
			for (index=0;index < input.length();index++) {
				int len = font.charWidth(input.charAt(index));
				if (input.charAt(index)==' ') {
					lastIndex = index;
				}	 		
				// run stays one past index, so run-1 below is the position of the overflowing
				// character.
				run++;
				
				if (len+lineWidth+xPos > maxWidth) { 
					// no space since the line start: break the word itself
					if(lineStart > lastIndex) {
						line = input.substring(lineStart,run-1);
						lastIndex = run-2;
					}
					else {
						line = input.substring(lineStart,lastIndex);
						
					}
					
					wrapped.addElement(line);
					yPos = yPos+yHeight+4;
					// Resumes after the space, dropping it; the loop's step then measures the new
					// line's first character.
					lineStart = lastIndex+1;
					index = lastIndex;
					run = lineStart;
					len = 0;
					lineWidth = 0;
				}
				
				lineWidth=lineWidth+len;
			}
			
			// After the loop index equals the input length, so this adds the remaining tail; an
			// exception returns the lines collected so far.
			wrapped.addElement(input.substring(lineStart,index));
		
		}
		catch(Exception w) {
		}
		return wrapped;
	}
	
	
}
