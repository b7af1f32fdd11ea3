/*
 * Keeps one Logger per name in a shared table, creating it on first request, with the empty name
 * reserved for a root logger set up at class load. The enable and file-logging switches are
 * static, so setting them through any instance affects every logger, while level and parent belong
 * to each instance.
 */
package com.siemens.ct.util.midp.logging;

import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

public class Logger { 
    
    private static Hashtable loggers = new Hashtable();

    private static boolean enabled = true;
    private static boolean fileLogging = false;
    
    /**
     * Declared after the table, so the table already exists when the static block registers the
     * root.
     */
    private static Logger ROOT = new Logger("");
    
    private String logDirectory = "file:///0:/";
    private FileConnection fileConnection = null;
    private OutputStream outputStream = null; 

    private StringBuffer buffer = null;
    
    private long startTime;
    private LogLevel level;

    private String name;
    
    private Logger parent;
    private int registrationIndex;
    
    private int depth = 0;
    
    static {
        loggers.put("", ROOT); 
        ROOT.setParent(null);
        ROOT.setLevel(LogLevel.WARNING);
    }

    private Logger(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public static synchronized Logger getLogger(String className) {
        Logger logger = (Logger) loggers.get(className);
        if (logger == null) {
            logger = new Logger(className);
            loggers.put(className, logger);
        }
        return logger;
    }

    public void setLevel(LogLevel l) {
        this.level = l;
    }

    public void setEnabled(boolean b) {
        Logger.enabled = b;
    }

    public void setFileLogging(boolean b) {
        Logger.fileLogging = b;
    }

    public void setParent(Logger parent) {
        this.parent = parent;
        // Stores the table size at the time of the call; for the root this is 1, because it was
        // put before setParent ran.
        this.registrationIndex = loggers.size();
    }

}
