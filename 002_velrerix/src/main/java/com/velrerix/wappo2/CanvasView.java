/*
 * Draws three screens on a 132x176 layout: a scrolling text page, a preview of the selected file
 * with browse arrows, and a details page parsed from a '#'-separated record. The constructor wraps
 * string 135 once into textLines, and paintList then shows six of those lines starting at pageTop.
 * Selection and scroll positions are static fields, so currentIndex, pageTop and scrollY are
 * shared with outside code and across instances. paintPreview and paintDetails both read the entry
 * at currentIndex of the shared files vector.
 */
package com.velrerix.wappo2;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.velrerix.framework.utils.LocalizedStrings;

public class CanvasView {

    FileConfig screenshots;
    private static Image previewImage;
    public static Vector files = new Vector();
    AppController controller;
    public Image triangleIcon;
    public Image ccIcon;
    GameScreen canvas;
    public Font font;
    public static int currentIndex = 0;
    public static int viewHeight, viewWidth;
    public static int scrollSteps = 0;
    /**
     * First of the six textLines drawn by paintList; it must stay between 0 and lineCount - 6.
     */
    public static int pageTop = 0;
    public static int scrollY = 37;
    private Vector textLines = new Vector();
    private static StringBuffer buffer;
    public static int lineCount = 0;

    public CanvasView(GameScreen screen, AppController controller) {
        canvas = screen;
        this.controller = controller;
        screenshots = new FileConfig(controller);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        viewHeight = canvas.getHeight();
        viewWidth = canvas.getWidth();
        buffer = new StringBuffer();
        // Icon load failures are ignored and leave the icon null.
        try {
            triangleIcon = Image.createImage("/res/triangle.png");
            ccIcon = Image.createImage("/res/CCicon.png");
        }
        catch (Exception e) {}
        buffer.delete(0, buffer.length());
        buffer.append(LocalizedStrings.getString((short) 135));
        // String 135 is wrapped once here. lineCount and scrollSteps are derived from it.
        textLines = wrapText(100, 3, 27, buffer.toString());
        lineCount = textLines.size();
        scrollSteps = countScrollSteps(lineCount);
    }

    /**
     * Empties files before screenshots.load(), then reads the preview for the entry at
     * currentIndex with argument 0. Any exception, such as an index past the list, gives -4;
     * otherwise the result is 0.
     */
    public byte loadFile() {
        byte res = 0;
        try {
            previewImage = null;
            files.removeAllElements();
            screenshots.load();
            previewImage = screenshots.readPreview((String)files
		.elementAt(currentIndex), 0);
        }
        catch (Exception e) {
            res = -4;
        }
        return res;
    }

    public void paintList(Graphics g) {
        Vector result;
        // Only the two end positions set the thumb: 146 + 19 puts its bottom at 165, inside the
        // track from 36 to 166. At any other pageTop, scrollY keeps the value it already holds.
        if (pageTop == lineCount - 6) {
            scrollY = 146;
        }
        else if (pageTop == 0) {
            scrollY = 37;
        }
        int lineY = 50;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, viewWidth, viewHeight);
	g.setColor(0xFF9900);
        g.drawRect(5, 5, viewWidth - 20, viewHeight - 10);
        g.drawRect(120, 36, 8, 130);
        g.setColor(0xFF9900);
        g.fillRect(120, scrollY, 8, 19);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xFF9900);
        try {
        // The title, string 63, wraps with no margin into 13-pixel rows from y 15; an exception is
        // only logged.
        result = wrapText(100, 0, 0,
                LocalizedStrings.getString((short) 63));
        for (int i = 0; i < result.size(); i++) {
            g.drawString((String)result.elementAt(i),
                        10, 15 + i * 13, Graphics.TOP | Graphics.LEFT);
        }
        }
        catch (Exception e) {
            System.out.println("23");
        }
        g.setColor(0xFF9900);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFF9900);
        for (int i = pageTop; i < pageTop + 6; i++) {
            g.drawString((String)textLines.elementAt(i),
                        10, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 20;
        }
        g.drawImage(triangleIcon,
		120, 165, Graphics.TOP | Graphics.LEFT);
    }

    public void paintPreview(Graphics g) {
        // Any exception, such as a null preview image or an index past files, silently stops the
        // drawing.
        try {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 132, 176);
            g.drawImage(previewImage, 30, 55,
			Graphics.TOP | Graphics.LEFT);
            g.setColor(0,0,0);
            g.setColor(255, 255, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,
		   Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(LocalizedStrings.getString((short) 63), 30, 15, Graphics.TOP | Graphics.LEFT);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,
		   Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString((String)files.elementAt(currentIndex),
		30, 40, Graphics.TOP | Graphics.LEFT);
            g.drawString(LocalizedStrings.getString((short) 65), 3,
		160, Graphics.BOTTOM | Graphics.LEFT);
	    g.drawString(LocalizedStrings.getString((short) 42), 130,
		160, Graphics.BOTTOM | Graphics.RIGHT);
	    g.drawImage(ccIcon, 60, 150,
		Graphics.TOP | Graphics.LEFT);
            // The right arrow, a mirrored and rotated triangle, appears only when an entry follows
            // currentIndex; the left arrow only when one precedes it.
            if (files.size() > 1 && currentIndex < files.size() - 1) {
                g.drawImage(Image.createImage(triangleIcon,
                0, 0, triangleIcon.getWidth(),
                triangleIcon.getHeight(), Sprite.TRANS_MIRROR_ROT270), 120, 80,
		Graphics.TOP | Graphics.LEFT);
            }
            if (files.size() > 0 && currentIndex > 0 &&
                                currentIndex < files.size()) {
                g.drawImage(Image.createImage(triangleIcon,
                0, 0, triangleIcon.getWidth(),
                triangleIcon.getHeight(), Sprite.TRANS_ROT90), 5, 80,
		Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception e) {}
    }

    public void paintDetails(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 132, 176);

        g.setColor(0xE1E403);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,
		   Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(LocalizedStrings.getString((short) 66), 45,
		 25, Graphics.TOP | Graphics.LEFT);
        String detailText = screenshots.readDetails((String)files.elementAt(currentIndex));
	// The name is the text before the first '#'. The size starts two characters after the second
	// '#' and ends at the third, and the description starts two characters after the third. For
	// "Pic#_x#_1200#_nice" this gives Pic, 1200 and nice; the field between the first two marks is
	// not shown.
	int positionOne = detailText.indexOf("#"),
	positionTwo = 0, positionThree = 0;
	positionOne = detailText.indexOf("#", positionOne + 2);
	positionTwo = positionOne + 2;
	positionThree = detailText.indexOf("#", positionTwo);
	String name = detailText.substring(0, detailText.indexOf("#"));
	String size = detailText.substring(positionTwo, positionThree);
	String descr = detailText.substring(positionThree + 2);
	String nameLine = LocalizedStrings.getString((short) 26).
			concat(": ").concat(name);
	String sizeLine = LocalizedStrings.getString((short) 71).
			concat(": ").concat(size);
	// Elements 0 to 2 are drawn below, so a description that wraps to fewer lines is padded with
	// empty ones.
	Vector descrLines = wrapText(100, 3, 20, descr);
	while (descrLines.size() < 3) descrLines.addElement("");
	g.setColor(0xFF9900);
	g.setFont(Font.getFont(Font.FACE_SYSTEM,
	       Font.STYLE_BOLD, Font.SIZE_SMALL));
	g.drawString(nameLine,
		5, 55, Graphics.TOP | Graphics.LEFT);
	g.drawString(sizeLine + " bytes",
		5, 75, Graphics.TOP | Graphics.LEFT);
	g.drawString(LocalizedStrings.getString((short) 141).
		concat(":").concat((String)descrLines.elementAt(0)),
		5, 95, Graphics.TOP | Graphics.LEFT);
	g.drawString((String)descrLines.elementAt(1),
		37, 115, Graphics.TOP | Graphics.LEFT);
	g.drawString((String)descrLines.elementAt(2),
		37, 135, Graphics.TOP | Graphics.LEFT);
	g.setColor(0xE1E403);
	  g.drawString(LocalizedStrings.getString((short) 43),
            130, 170, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The inner loop runs count - 5 times and pushes i past count - 6, so the outer loop runs
     * once. The result is count - 6 for 7 or more lines; 10 lines gives 4, the last pageTop that
     * still shows six lines. For 6 or fewer lines the result is -1.
     */
    private int countScrollSteps(int count) {
    int totalCount = 0;
    for (int i = 1; i <= count - 6 ; ) {
	for (int j = 6; j <= count; j++) {
	    i++;
	    totalCount++;
	}
    }
    return totalCount - 1;
    }

    // splits the text into lines that fit into aWidth
    public Vector wrapText(int aWidth, int margin, int yPos, String str) {
        // Character widths add up in lineWidth, and a line is cut when the next character would
        // pass aWidth minus margin, e.g. 97 pixels for width 100 and margin 3. Normally the cut
        // falls at lastBreak, the most recent space, which belongs to neither line. Any exception
        // returns the lines built so far.
        Vector result = new Vector();
        try {
            int lineHeight = font.getHeight();
            int lineWidth = 0;
            int wordWidth = 0;
            int charWidth;
            int lastBreak = 0;
            int start = 0;
            int end = 0;
            int endOfLine = 0;
            int i;
            for (i = 0; i < str.length(); i++) {
                charWidth = font.charWidth(str.charAt(i));
                if (str.charAt(i) == ' ') {
                    lastBreak = i;
                }
                end++;
                if (charWidth + lineWidth + margin > aWidth) {
                    if (start > lastBreak) {
                        endOfLine = end - 1;
                        result.addElement(str.substring(start, endOfLine));
                        // When lastBreak lies before start, the line ends just before the current
                        // character. Setting lastBreak to that character's index minus one makes
                        // the next line begin with it.
                        lastBreak = end - 2;
                    }
                    else {
                        endOfLine = lastBreak;
                        result.addElement(str.substring(start, endOfLine));
                    }
                    yPos += lineHeight + 4;
                    // The loop's step then measures the new line's first character.
                    start = lastBreak + 1;
                    i = lastBreak;
                    end = start;
                    charWidth = 0;
                    lineWidth = 0;
                }
                lineWidth += charWidth;
            }
            // After the loop i equals str.length(), so this adds the remaining text; an empty
            // string yields one empty line.
            result.addElement(str.substring(start, i));
            return result;
        }
        catch (Exception e) {
            return result;
        }
    }
}
