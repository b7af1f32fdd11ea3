/*
 * Defines a fixed set of logging levels, each holding a rank and a bracketed label; FINE to SEVERE
 * rise from 1 to 4, and OFF uses 100.
 */
package com.siemens.ct.util.midp.logging;

public class LogLevel {

	public static final LogLevel FINE = new LogLevel(1, "FINE");
	public static final LogLevel INFO = new LogLevel(2, "INFO");
	public static final LogLevel WARNING = new LogLevel(3, "WARNING");
	public static final LogLevel SEVERE = new LogLevel(4, "SEVERE");
	public static final LogLevel OFF = new LogLevel(100, "OFF");

	private int level;
	private String label;

	private LogLevel(int level, String label) {
		this.level = level;
		// toString returns this label, so INFO prints as [INFO].
		this.label = "[" + label + "]";
	}

	public String toString() {
		return this.label;
	}
}
