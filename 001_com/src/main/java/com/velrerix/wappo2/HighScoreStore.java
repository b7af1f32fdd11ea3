package com.velrerix.wappo2;

import com.siemens.mp.io.file.FileConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighScoreStore
{
	private static RecordStore highScoreStore, nicknameStore;
	public static int score = 0;
	public static String playerName = "";
	
	/**
	 * Shared by every write in this class. Each writer resets it first, so a record's bytes hold
	 * only that call's fields.
	 */
	private final static ByteArrayOutputStream bufferBytes = new ByteArrayOutputStream();
	private final static DataOutputStream bufferWriter = 
		new DataOutputStream(bufferBytes);
	
	private boolean directory = false;
	private String fileName;
	public String currentPath = PathConstants.picturesDir;
	private String basePath = PathConstants.picturesDir;
	/* Subdirectories and .jpg files of the current directory. */
	private Vector fileList = new Vector();

	FileConnection connection = null;
	
	/**
	 * @return Returns error code. 0 = ok, -1 = error
	 */
	public byte initStore()
	{
		byte errorCode = 0;
		
		try
		{
			// Verifica l'esistenza del record store e della sua 
			// struttura mediante la chiamata a loadScore().
			highScoreStore = 
				RecordStore.openRecordStore("HighScore", true);
			nicknameStore = RecordStore.openRecordStore("Nicknames", true);
			
			// On first run, record 1 is seeded as "Rookie", 0, "". saveScore and loadScore always
			// address record id 1, so that record must exist before either is called.
			if ( highScoreStore.getNumRecords() == 0 )
			{
				bufferBytes.reset();
				bufferWriter.writeUTF("Rookie");
				bufferWriter.writeInt(0);
				bufferWriter.writeUTF("");

				byte[] buffer = bufferBytes.toByteArray();
				highScoreStore.addRecord(buffer, 0, buffer.length);
			} else
			{
				loadScore();
			}
		} catch (Exception e)
		{
			// Error: the store has not been initialized.
			errorCode = -1;
		} finally
		{
			try
			{
				highScoreStore.closeRecordStore();
				nicknameStore.closeRecordStore();
			} catch (Exception e)
			{
			}
		}

		return errorCode;
	}
	
	public byte saveScore(String title, int score, String playerName)
	{
		byte errorCode = 0;
		
		try
		{
			highScoreStore = 
				RecordStore.openRecordStore("HighScore", false);
			
			bufferBytes.reset();
			bufferWriter.writeUTF(title);
			bufferWriter.writeInt(score);
			bufferWriter.writeUTF(playerName);
			
			byte[] buffer = bufferBytes.toByteArray();
			
			// Overwrites record 1 in place. If initStore never ran, the open with create=false
			// throws and -1 is returned.
			highScoreStore.setRecord(1, buffer, 0, buffer.length);
			
			// The static copies change only after the record has been written.
			HighScoreStore.score = score;
			HighScoreStore.playerName = playerName;
		} catch (Exception e) 
		{
			errorCode = -1;
		} finally 
		{
			try {
				highScoreStore.closeRecordStore();
			} catch (Exception e) {}
		}
		return errorCode;
	}

	public byte loadScore()
	{
		byte errorCode = 0;
		String title = null;
		
		ByteArrayInputStream iBuffer;
		DataInputStream iReader;
		
		iBuffer = null;
		iReader = null;
		
		try
		{
			highScoreStore = 
				RecordStore.openRecordStore("HighScore", false);
			
			byte[] buffer = highScoreStore.getRecord(1);
			iBuffer = new ByteArrayInputStream(buffer);
			iReader = new DataInputStream(iBuffer);
			
			title = iReader.readUTF();
			score = iReader.readInt();
			playerName = iReader.readUTF();
			title.concat("##").concat(new Integer(score).toString())
				.concat("##").concat(playerName);
		} catch (Exception e)
		{
			// Errore: il record store non e' stato inizializzato.
			errorCode = -1;
		} finally
		{
			try
			{
				highScoreStore.closeRecordStore();
				iBuffer = null;
				iReader = null;
			} catch (Exception e)
			{
			}
		}
		return errorCode;
	}

	/**
	 * Adds the nickname unless it already exists or the list is full 
	 * (max. count = 10).
	 * 
	 * @return Always false.
	 */
	public boolean addNickname(String nickname)
	{
		boolean operationResult = false;
		ByteArrayInputStream iBuffer = null;

		try
		{
			nicknameStore = 
				RecordStore.openRecordStore("Nicknames", false);
			
			// The limit of 10 matches the fixed array size in listNicknames. Raising one without
			// the other makes listNicknames run past the end of its array.
			if ( nicknameStore.getNumRecords() >= 10 )
			{
				// Previene l'aggiunta di nuovi nickname quando la lista 
				// est piena.
				return operationResult;
			}
			
			if ( hasNickname(nickname) )
			{
				// Previene l'aggiunta di nickname duplicati.
				return operationResult;
			}
			
			bufferBytes.reset();
			bufferWriter.writeUTF(nickname);

			byte[] buffer = bufferBytes.toByteArray();
			nicknameStore.addRecord(buffer, 0, buffer.length);
		} catch (Exception e) {

		} finally
		{
			try
			{
				nicknameStore.closeRecordStore();
			} catch (Exception e)
			{
			}
		}

		return operationResult;
	}

	public String[] listNicknames()
	{
		// Slots with no nickname stay null. hasNickname relies on equals returning false against
		// them.
		String[] list = new String[10];
		ByteArrayInputStream iBuffer = null;
		RecordEnumeration enumeration;
		DataInputStream iReader;
		byte[] buffer;
		int counter = 0;
		// A store of its own: addNickname still writes to the one it opened.
		RecordStore nicknameStore = null;

		try
		{
			nicknameStore = 
				RecordStore.openRecordStore("Nicknames", false);

			enumeration = nicknameStore.enumerateRecords(null, null, true);
			while ( enumeration.hasNextElement() )
			{
				buffer = nicknameStore.getRecord(enumeration.nextRecordId());
				iBuffer = new ByteArrayInputStream(buffer);
				iReader = new DataInputStream(iBuffer);
				list[counter] = iReader.readUTF();
				counter++;
			}
		} catch (Exception e)
		{
			// Stampa un messaggio di errore nello stack.
			e.printStackTrace();
		} finally
		{
			try
			{
				nicknameStore.closeRecordStore();
			} catch (Exception e)
			{
			}
		}
		
		return list;
	}

	/**
	 * Determine whether or not the given nickname already exists in the list 
	 * of nicknames.
	 * 
	 * @param nickName
	 *            Nickname to check.
	 * @return True is nickname already exists, false otherwise.
	 */
	public boolean hasNickname(String nickName)
	{
		String[] nicknameList = listNicknames();
		boolean exists = false;

		for ( int i = 0; i < nicknameList.length; i++ )
		{
			// A null nickname throws here. In addNickname that exception is caught and nothing is
			// added.
			if ( nickName.equals(nicknameList[i]) )
			{
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	/**
	 * @return True if the last connected path is a directory.
	 */
	public boolean isDirectory()
	{
		return directory;
	}
	
	
	/**
	 * Opens the current path. A directory's subdirectories and .jpg files 
	 * are listed, otherwise the file name is recorded.
	 * 
	 * @return 0 on success, -4 on error.
	 */
	public byte connect()
	{
		try
		{
			// Opens a fresh connection from the root when at the pictures directory or after
			// goToParent cleared it. Otherwise the open connection is redirected to currentPath.
			if ( currentPath.equals(PathConstants.picturesDir) || connection==null )
			{
				if ( connection != null )
					connection.close();
				connection = (FileConnection) Connector.open(PathConstants.fileUrlPrefix
						+ PathConstants.rootDir + currentPath);
					
			} else
			{
				// Sets path to root directory + current directory path.
				connection.setFileConnection(currentPath);
			}
			if ( connection.isDirectory() )
			{
				directory = true;
				Enumeration list = connection.list();
				// Clears the previous directory's listing so entries do not pile up across calls.
				if ( fileList.size() > 0 ) 
				{
					fileList.removeAllElements();
				}
				while ( list.hasMoreElements() )
				{
					String name = (String) list.nextElement();
					// Subdirectory names end in "/" and are kept with that slash, e.g. "photos/"
					// stays "photos/".
					if ( name.endsWith("/") )					{
						name = name.substring(0, name.indexOf("/") + 1);						fileList.addElement(name);
					}
					// The match is case-sensitive, so a name ending in ".JPG" is not listed.
					if ( name.endsWith(".jpg") )
					{
						fileList.addElement(name);
					}
				}
			} else {
				directory = false;
				String path = connection.getPath();
				// Drops the first character of the path before appending the name, e.g. "/a/b/" +
				// "x.jpg" gives "a/b/x.jpg".
				setFileName(path.substring(1)+connection.getName());
				connection.close();
			}
		} catch (Exception e)
		{
			return -4;
		}  
		return 0;
	}

	public Vector getFileList()
	{
		return fileList;
	}

	public void setCurrentPath(String path)
	{
		basePath = path;
		currentPath = path;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getCurrentPath()
	{
		return currentPath;
	}
	
	public void goToParent()
	{
		// Requires a connection, so connect() must have run since the last goToParent. Drops the
		// first four characters of its path. Clearing the connection forces the next connect() to
		// reopen from the root.
		currentPath = connection.getPath().substring(4);
		try { connection.close(); } catch (Exception e) { }
		connection = null;
	}
	
}
