/*
 * Sends a multipart MMS with an optional text part and an optional JPEG read from a file. It also
 * saves an image resource as a JPEG in the phone's pictures folder or the root, and measures the
 * size of a text part. Results are 0 for success and 6 for any failure. readFile and saveImage
 * share fileConnection, while connection lives only for one sendMms call.
 */
package com.velrerix.wappo2;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.wireless.messaging.MessageConnection;
import com.siemens.mp.wireless.messaging.MessagePart;
import com.siemens.mp.wireless.messaging.MultipartMessage;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

import com.velrerix.framework.utils.LocalizedStrings;

public class MmsSender {

    private MessageConnection connection;
    private FileConnection fileConnection = null;

    public MmsSender() {}

    /**
     * An empty subject is replaced by string 0. An empty message adds no text part, and a null
     * pathToImage adds no picture. Any exception, including a null subject or message, yields 6.
     */
    public byte sendMms(String subject, String message, String pathToImage) {
	byte result = 0;
	// The recipient comes from ScreenForm.phoneField. The same address opens the connection and is
	// set on the message.
	final String destAdr = "mms://" +
	ScreenForm.phoneField.getString();
        final String pictureName = "Picture.jpg";
	byte[] bytesOfPicture = null;

	try{
	    connection = (MessageConnection)Connector.open(destAdr);
            MultipartMessage mpMsg = (MultipartMessage)connection
			.newMessage("multipart");
	    mpMsg.setAddress(destAdr);
            String tempSubject;
	    if (subject.equals("")) {
		tempSubject = LocalizedStrings.getString((short) 0);
            }
	    else {
		tempSubject = subject;
	    }
	    mpMsg.setSubject(tempSubject);
	    if (!message.equals("")) {
		mpMsg.addMessagePart(new MessagePart(message.getBytes("UTF-8"),
			   "text/plain", "Id3", "text.txt", "UTF-8"));
	    }
	    if (pathToImage != null) {
		bytesOfPicture = readFile(pathToImage);
		mpMsg.addMessagePart(new MessagePart(bytesOfPicture,
			   "image/jpeg", "Id2", pictureName, "UTF-8"));
	    }
	    connection.send(mpMsg);
	    result = 0;
	    connection.close();
	}
	catch(Exception e){
	    result = 6;
	}
	finally {
	    // connection is closed a second time here so it is also released when sending fails;
	    // errors from this close are ignored.
	    try {
		connection.close();
		connection = null;
	    } catch (Exception e){}
	}
	return result;
    }

    /**
     * Allocates an array of the reported file size and fills it completely, so readFully throws if
     * the file ends early; exceptions reach the caller.
     */
    public byte[] readFile(String filePath) throws IOException {
	DataInputStream dis = null;
	byte[] bytes = null;
	fileConnection = (FileConnection)Connector.open(filePath);
	try {
	    dis = fileConnection.openDataInputStream();
	    bytes = new byte[(int)fileConnection.fileSize()];
	    dis.readFully(bytes);
	}
	finally {
	    fileConnection.close();
	    if (dis != null) {
		dis.close();
	    }
	}
	return bytes;
    }

    public byte saveImage(String fileName) {
	byte res = 0;
	try {
	    String imageName = fileName.substring(5);
	    Image image = Image.createImage(fileName);
	    String dir = "0:/Pictures/";
	    fileConnection = (FileConnection)Connector.open("file:///" +
			System.getProperty("com.siemens.mp.systemfolder.pictures")
		    + "/");
	    // falls back to the root folder when there is no pictures folder
	    if (!fileConnection.exists()) {
		dir = "0:/";
	    }
	    fileConnection.close();
	    com.siemens.mp.lcdui.Image.writeImageToFile(image,
			dir + "wappo2" + ".jpg", 2);
	}
	catch (Exception e) {
	    res = 6;
	}
	return res;
    }

    /**
     * Returns the length reported for a text part built the same way sendMms builds one, or 0 if
     * building it fails.
     */
    public int getPartLength(String body) {
	int partLength = 0;
	try {
	    MessagePart part = new MessagePart(body.getBytes("UTF-8"),
		    "text/plain", "Id3", "text.txt", "UTF-8");
	    partLength = part.getLength();
	}
	catch (Exception e){}
	return partLength;
    }
}
