package com.velrerix.wappo2;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps one quick-save shot at temp/Screenshot.jpg and numbered shots Wappo2_<n>.jpg in
 * Screenshots/Wappo2/, and fills the shared PageViewer.pageNames list.
 */
public class ScreenshotManager
{
	FileConnection connection;
	
	public static String currentName= "";
	/**
	 * Once true, scanScreenshots no longer lists the temp directory, so the quick-save drops out
	 * of the viewer.
	 */
	public static boolean tempListed= false;
	public static boolean tempUsable= true;
	boolean hasStrayFiles= false;
	
	public Vector strayFiles= new Vector();
	private MainController owner= null;
	
	public ScreenshotManager(MainController controller)
	{
		owner= controller;
	}
	
	/**
	 * Takes a screenshot and saves it in temp.
	 */
	public void saveTempScreenshot()
	{				
		try
		{
			//Clearing cache & scanning current screenshot directories
			PageViewer.pageNames.removeAllElements();
			scanScreenshots();
			
			Image snap= Image.createImage(owner.getCanvas().getWidth(),owner.getCanvas().getHeight());
			Graphics snapGraphics= snap.getGraphics();
			owner.canvas.drawBoard(snapGraphics);
						
			//centring the screenshot
			snapGraphics.drawImage(snap, owner.getCanvas().getWidth()/2, 
												owner.getCanvas().getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
			
			//Creating dir structure if necessary
			String[] dirs= new String[] {"Pictures/","Pictures/Wappo2/","Pictures/Wappo2/Screenshots/","Pictures/Wappo2/Screenshots/temp/"};
			// The deepest directory is tested first; only when it is missing are all levels walked
			// outermost first, so each parent exists before its child is made.
			connection= (FileConnection) Connector.open("file:///0:/"+dirs[3]);
			if(! connection.exists())
			{
				for(int i=0;i<dirs.length;i++)
					{
					connection.close();
					connection= (FileConnection) Connector.open("file:///0:/"+dirs[i]);
					if(! connection.exists()) connection.mkdir();
					}
			}
			
			//Saving as 2 (JPEG)
			com.siemens.mp.lcdui.Image.writeImageToFile(snap, "0:/Pictures/Wappo2/Screenshots/temp/Screenshot.jpg", 2);			
		}
		catch(Exception e){}
		finally
		{
			try
			{
				connection.close();
				// Set only when close() does not throw, so a failure before the connection is
				// opened leaves the flag unchanged.
				tempUsable= false;				//temporary screenshot currently unusable
			}
			catch(Exception ee) {}
		}
	}
	
	/**
	 * Takes a screenshot and saves it in Pictures/Wappo2/Screenshots/Wappo2 
	 * with an autoset filename and marks the temp screenshot as listed.
	 * @return 0 - success | -1 - error
	 */
	public byte saveScreenshot()
	{
		byte rc= -1;
		// With no numbered shots found the new file becomes Wappo2_0.jpg.
		int highest= -1;//so it becomes 0 when first name scanned
		
		try
		{
			//Clearing cache for PageViewer & scanning current screenshot directories
			PageViewer.pageNames.removeAllElements();
			scanScreenshots();
			
			Image snap= Image.createImage(owner.getCanvas().getWidth(),owner.getCanvas().getHeight());
			Graphics snapGraphics= snap.getGraphics();
			owner.canvas.drawBoard(snapGraphics);
						
			//Centering
			snapGraphics.drawImage(snap, owner.getCanvas().getWidth()/2, 
												owner.getCanvas().getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
			
			// The list is sorted ascending with the temp name first, so the last numbered name
			// holds the highest number; with Wappo2_0 and Wappo2_1 present, the new file is
			// Wappo2_2.jpg.
			for(int i=0;i<PageViewer.pageNames.size();i++) //Autoset filename
			{
				String name= (String)PageViewer.pageNames.elementAt(i);
				if(! name.startsWith("Screenshot")) //not the quicksave
				{
					//capturing the screenshot numeric part from a filename
					highest= Integer.parseInt(name.substring(7,name.indexOf(".")));	//highest filename number- so far...
				}
			}
			
			//Checking if directory structure exists
			String[] dirs= new String[] {"Pictures/","Pictures/Wappo2/","Pictures/Wappo2/Screenshots/","Pictures/Wappo2/Screenshots/temp/","Pictures/Wappo2/Screenshots/Wappo2/"};
			for(int i=0;i<dirs.length;i++)
			{
				connection= (FileConnection) Connector.open("file:///0:/"+dirs[i]);
				if(! connection.exists()) connection.mkdir();
				connection.close();
			}
			
			//Saving as 2 (JPEG) -quality unspecified
			com.siemens.mp.lcdui.Image.writeImageToFile(snap, "0:/Pictures/Wappo2/Screenshots/Wappo2/Wappo2_"+(highest+1)+".jpg", 2);
			// Later scans skip the temp directory, so the same image is not listed twice.
			tempListed= true;	//to indicate that this temp screenshot has been 
			rc= 0;								//already placed in a "permanent" filename.
		}
		catch(Exception e){}
		finally
		{
			try {connection.close();}
			catch(Exception ee) {}
		}
		return rc;
	}
	
	/**
	 * Tries to load the desired image at a 80x80 | 130x130 resolution
	 * @return Image thumbnail
	 */
	public Image loadThumbnail(String name, int size)
	{
		// Records the last name asked for, whether or not loading succeeds.
		currentName= name;
		Image img= null;
		int w, h;			
		try
		{
			// 0 selects 80x80; any other value selects 130x130.
			if(size==0) {w=80; h=80;}
			else {w=130; h=130;}
			
			if(name.startsWith("Screenshot")) //Loading from temp								 
				img= com.siemens.mp.lcdui.Image.createImageFromFile("0:/Pictures/Wappo2/Screenshots/temp/Screenshot.jpg", w, h);
				
			else 
			{
				img= com.siemens.mp.lcdui.Image.createImageFromFile
							("0:/Pictures/Wappo2/Screenshots/Wappo2/"+name, w, h);//Loading from permanent
			}
		}
		catch(Exception e) {}		
		// Null when the file cannot be read or scaled.
		return img;
	}
	
	/**
	 * Scans the dirs for screenshots and sorts them
	 * @return status
	 */
	public byte scanScreenshots()
	{	
			// Stays -4 if any step throws; pageNames is still replaced with whatever was collected
			// so far.
			byte rc= -4;
			PageViewer.pageNames.removeAllElements();
			
			Vector names= new Vector();
			names.removeAllElements();
			Enumeration dirContent= null;
			
			try
			{
				// The temp name is added before any numbered name so it sits at index 0, which
				// sortByNumber and renumberScreenshots rely on.
				if(! tempListed)
				{					
					connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/temp/");
					dirContent= connection.list();
					while(dirContent.hasMoreElements()==true)
					{
						String name= (String)dirContent.nextElement();
						if(name.endsWith(".jpg") && name.startsWith("Screenshot"))
							names.addElement(name);
					}
					connection.close();
				}			
				
				connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/Wappo2/");	
				if(! connection.exists()) connection.mkdir();
				dirContent= connection.list();
				while(dirContent.hasMoreElements()==true)
				{
					String name= (String)dirContent.nextElement();
					if(name.endsWith(".jpg") && name.startsWith("Wappo2_")) //recognizing Wappo2 screenshots
						names.addElement(name);
				}
				connection.close();
				
				// A single entry needs no sorting.
				if(names.size() > 1) //further than the temp screenshot
					names= sortByNumber(names);
				rc= 0;
			}
			catch(Exception e){}
			finally
			{
				try {connection.close();}
				catch(Exception ee) {}
			}
			PageViewer.pageNames= names;
			return rc;
	}
	
	/**
	 * Sorts by the numerical part of the filename.
	 * A temp screenshot, when listed, is the first one and stays first
	 */
	public Vector sortByNumber(Vector unsorted)
	{
		  int N= unsorted.size();
		  String name1= null, name2= null;
		  int i= 0;
		  
		  for (int j = 1; j < N; j++)
		  for (i = ((String)unsorted.elementAt(0)).startsWith("Screenshot") ? 1 : 0; i < N - j; i++)
		  {
			  name1= (String)unsorted.elementAt(i);
			  name2= (String)unsorted.elementAt(i+1);
			  // Compares numbers rather than strings, so Wappo2_10 sorts after Wappo2_9.
			  int n1= Integer.parseInt(name1.substring(7,name1.indexOf(".")));	//numerical part of name
			  int n2= Integer.parseInt(name2.substring(7,name2.indexOf(".")));
			  if (n1>n2)
			  {
				  unsorted.setElementAt(name2,i);
				  unsorted.setElementAt(name1,i+1);
			  }//end if name1 greater than name2!
		  }
			  return unsorted;
	}
	
	/**
	 * Returns a paragraph of information about the file, 
	 * fields delimited with two consecutive hash signs
	 * @param fileName name of the screenshot file
	 * @return name, path, size and date of the file
	 */
	public String getFileInfo(String fileName)
	{
		// Null when the file cannot be opened or read.
		String fileInfo= null;
		String delimiter= "##";
		long fileSize= 0;
		long timestamp= 0;
		String path= null;
		
		try
		{
			if(fileName.startsWith("Screenshot")) //quicksave screenshot
			{
				//Which file?
				connection= (FileConnection)Connector.open
								("file:///0:/Pictures/Wappo2/Screenshots/temp/Screenshot.jpg");
			}
			
			else
			{
				connection= (FileConnection)Connector.open
				 ("file:///0:/Pictures/Wappo2/Screenshots/Wappo2/"+fileName+"");
			}
			fileInfo= connection.getName();
			path= connection.getPath();
			fileSize= connection.fileSize();
			timestamp= connection.lastModified();
			
			Long lFileSize= new Long(fileSize);
			Date date= new Date(timestamp);
			
			// Layout is name##path##size##date, with the size in bytes and the date from
			// Date.toString().
			fileInfo= fileInfo.concat(delimiter).concat(path).concat(delimiter).concat(lFileSize.toString())
							.concat(delimiter).concat(date.toString()).concat("");			
			fileInfo.indexOf("#",fileInfo.indexOf("#",fileInfo.indexOf("#")+2)+2);

		}
		catch(Exception e)
		{
		}
		
		finally
			{
			try{connection.close();}
			catch(Exception ee){}
			}
		return fileInfo;
	}
	
	/**
	 * Deletes a screenshot based on its name
	 * @param filename
	 * @return 0- ok | -4 delete failed
	 */
	public byte deleteScreenshot(String filename)
	{
		byte rc= 0;
		try
		{
			// Only the exact name "Screenshot.jpg" refers to the temp file; every other name is
			// looked up in the numbered directory.
			if(filename.equals("Screenshot.jpg"))
				connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/temp/Screenshot.jpg");
			else
			{
				connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/Wappo2/"+filename+"");
			}
			connection.delete();
			
		}
		catch(Exception e)
		{
			rc= -4;
			// A failed delete returns -4 without renumbering; finally still closes the connection.
			return rc;
		}
			finally			
			{
					try{connection.close();}
					catch(Exception ef) {}
			
			}
					// Runs only after a successful delete, pulling later numbers down to fill the
					// gap.
					renumberScreenshots();		//leaving no gaps
					return rc;
	}
	
	/**
	 * Renumbers screenshots to close numbering gaps caused by deletion
	 */
	public void renumberScreenshots()
	{
		Vector names= new Vector();
		scanScreenshots();						//caching Wappo2 screenshots in memory
		names= PageViewer.pageNames;
		int start= 0;	
		boolean tempFirst= false;
		if(names.size()==0) return;
		
		// When the temp file heads the list, position i is renamed to Wappo2_<i-1> so numbering
		// still starts at 0; for example [Screenshot.jpg, Wappo2_0, Wappo2_2] gives Wappo2_0 and
		// Wappo2_1.
		if(((String)names.elementAt(0)).startsWith("Screenshot"))//temp in list
			{start= 1; tempFirst= true;} 
		
		try
		{
			// Relies on ascending order, so each new number is never higher than the file's old
			// one.
			for(int i=start;i<names.size();i++)				//going through the list
			{
				// A file that already has its number keeps it: renaming onto an existing name throws.
				if(names.elementAt(i).equals("Wappo2_"+(i-start)+".jpg")) continue;
				connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/Wappo2/"
								+names.elementAt(i)+"");		//renaming file accordingly
				if(tempFirst==false)
					connection.rename("Wappo2_"+i+".jpg");
				else
					connection.rename("Wappo2_"+(i-1)+".jpg");
				connection.close();
			}
		}
			
		catch(Exception e) {}	
		finally
				{
					try{connection.close();}
					catch(Exception ee){}
				}	

		}
	
	/**
	 * Deletes all Wappo2 screenshots, including the temp one;
	 * other files found in the Wappo2 dir are kept and listed in strayFiles
	 * @return status
	 */
	public byte cleanDirectory()
	{
		byte rc= -4;
		Vector fileNames= new Vector();
		try
		{
			connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/Wappo2/");
			if(! connection.exists()) connection.mkdir();
			
			Enumeration dirContent= connection.list();
			while(dirContent.hasMoreElements())
			{
				fileNames.addElement(dirContent.nextElement());
				connection.close();
			}
			
			//enumerating files & cross-checking
			strayFiles.removeAllElements();
			hasStrayFiles= false;
			for(int i=0;i<fileNames.size();i++)				
			{
				String name= (String)fileNames.elementAt(i);
				// A file is kept as stray unless it both starts with "Wappo2_" and ends with
				// ".jpg".
				boolean isStray= (!name.startsWith("Wappo2_"))|(!name.endsWith(".jpg"));
				if(isStray)
					{
					hasStrayFiles= true;
					strayFiles.addElement(name);
					}
				else
					{
					connection= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/Wappo2/"+name);
					connection.delete();					
					}
				connection.close();
			}
			//temp/Screenshot.jpg
			FileConnection tempFile= (FileConnection) Connector.open("file:///0:/Pictures/Wappo2/Screenshots/temp/Screenshot.jpg");
			if(tempFile.exists())
			{
				tempFile.delete();
			}
			tempFile.close();
			
			rc= 0;
		}
		catch(Exception e)
		{
			rc= -4;
		}
		
		finally
			{
			try {connection.close();}
			catch(Exception ee) {}
			}
		return rc;
	}
}
