/*
 * Sends an MMS with optional text and JPEG parts to the number typed in ScreenForm.phoneField,
 * saves a bundled image to the phone's pictures folder, and measures the size of a text part.
 * sendMms and saveImage return 0 on success and 6 on any exception. readFile throws instead, and
 * sendMms turns its failure into 6. messageConnection is held by sendMms, while readFile and
 * saveImage share the fileConnection field.
 */
package com.velrerix.wappo2;

import com.siemens.mp.io.file.FileConnection;
import com.velrerix.framework.utils.LangResources;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public class MediaHelper  {

   private MessageConnection messageConnection;	
   private FileConnection fileConnection = null;
	   
	   public byte sendMms(String title, String body,String fileUrl){
		   int retCode = 0;
		   String addr = "";
		   String subj = "";
		   MultipartMessage mmsMsg = null;
		   MessagePart textPart = null;
		   MessagePart imagePart = null;
		   addr = "mms://" + ScreenForm.phoneField.getString();
		   String filename = "Picture.jpg";
		   byte[] attachment= null;
		   
		   
		   try {
			   
			   
			   messageConnection = (MessageConnection) Connector.open(addr);
			   mmsMsg = (MultipartMessage)messageConnection.newMessage(MessageConnection.MULTIPART_MESSAGE);
			   mmsMsg.setAddress(addr);
			   if(title.equals("")) {    // an empty title falls back to the default subject text
				   subj = LangResources.getString((short)0);
			   }
			   else {
			    subj= title;
			   }
			   
			   mmsMsg.setSubject(subj);
			   
			   if (!body.equals("")) {	 
				   textPart = new MessagePart(body.getBytes("UTF-8"), "text/plain", "Id3", "text.txt", "UTF-8");
				   mmsMsg.addMessagePart(textPart);
			   }
			   
			   // The whole file is loaded into memory and always sent as image/jpeg named
			   // Picture.jpg, whatever its real type.
			   if (fileUrl != null) {				   
				   attachment = readFile(fileUrl);
				   imagePart = new MessagePart(attachment, "image/jpeg", "Id2", filename, "UTF-8");
				   mmsMsg.addMessagePart(imagePart);
			   }			   
			   
			   messageConnection.send(mmsMsg);			   	   										
			   messageConnection.close();
			   
			   
		   }catch(Exception e){
				   retCode = 6;
		   }finally {
			   // Closing here covers the failure path; an error from closing an already closed
			   // connection is ignored.
			   try {
				   messageConnection.close();
				   
				   messageConnection = null;
				   mmsMsg = null;
			   }catch (Exception e) {}
		   }

		   return (byte) retCode; 
	   }	   

		public byte[] readFile(String fileUrl) throws IOException
		{
			DataInputStream in = null;
			fileConnection = (FileConnection) Connector.open(fileUrl);
			try {
				in = fileConnection.openDataInputStream();
				// The buffer matches fileSize, and readFully blocks until it is full or throws
				// EOFException at an early end.
				byte[] arr = new byte[(int)fileConnection.fileSize()];
				in.readFully(arr);	
				return arr;
			} finally {
				fileConnection.close();
				if (in != null) in.close();
			}
		}
		
		   public byte saveImage(String url) {
			   int errorCode = 0;
			   try {
				    url.substring(5);
					Image image = Image.createImage(url);
				
					String pictureFolder = "0:/Pictures/";
					// check the phone's system pictures folder
					fileConnection = (FileConnection)Connector.open ("file:///" + System.getProperty ("com.siemens.mp.systemfolder.pictures") + "/");
	
					// The property value only decides the choice: if that folder exists the image
					// goes to the fixed path 0:/Pictures/wappo2.jpg, else to 0:/wappo2.jpg.
					if (!fileConnection.exists()) {
						pictureFolder = "0:/";        // Default to root dir.
					}
	
					fileConnection.close();
					String fullFileName = pictureFolder + "wappo2"+ ".jpg";
					
					com.siemens.mp.lcdui.Image.writeImageToFile(image, fullFileName, 2);
				   
			   }catch(Exception e){
					errorCode = 6;
				
			   }
			   return (byte)errorCode;
		   }   

		   /**
		    * Builds the same UTF-8 text part sendMms would attach and returns its length in bytes,
		    * or 0 if that fails; "é" alone gives 2.
		    */
		   public int getMessageLength(String body) {
			   MessagePart textPart;
			   int len = 0;
			   try {
				   textPart = new MessagePart(body.getBytes("UTF-8"), "text/plain", "Id3", "text.txt", "UTF-8");
				   len = textPart.getLength();				   
			   }catch (Exception e) { }

			   return len;
		   }		   		   
	   
}
