/*
 * Shared log4j layout with timestamp, level, thread, logger and source line.
 */
package app.core;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;

public class LogConfig {
	public static Layout layout = new PatternLayout(
			"%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [%t] %c:%L - %m%n");

}
