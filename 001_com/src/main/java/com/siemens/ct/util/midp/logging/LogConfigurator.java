/*
 * Maps two configuration strings, an output target and a level name, onto the root logger returned
 * by Logger.getLogger(""). It records in the package-visible configured flag whether logging was
 * switched on.
 */
package com.siemens.ct.util.midp.logging;

public class LogConfigurator {

    private static Logger logger = Logger.getLogger("");

    static boolean configured = false;

    static {
        // Runs once at class load, so the root starts at INFO until configure changes it.
        logger.setLevel(LogLevel.INFO);
    }

    public static void configure(String target, String level) {
        if (target == null || target.equals("no") || "off".equals(level)) {
            configured = false;
        } else {
            configured = true;
            if ((target.equals("stdout") || target.equals("both"))) {
                logger.setEnabled(true);
            }
            if ((target.equals("file") || target.equals("both"))) {
                logger.setFileLogging(true);
            }

            // Unrecognised level names leave the current level unchanged, and a null level turns
            // output OFF.
            if (level != null && !level.equals("off")) {
                if (level.equals("fine")) {
                    logger.setLevel(LogLevel.FINE);
                } else if (level.equals("info")) {
                    logger.setLevel(LogLevel.INFO);
                } else if (level.equals("warning")) {
                    logger.setLevel(LogLevel.WARNING);
                } else if (level.equals("severe")) {
                    logger.setLevel(LogLevel.SEVERE);
                }
            } else {
                logger.setLevel(LogLevel.OFF);
            }
        }
    }
}
