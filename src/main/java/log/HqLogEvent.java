/*
 * A log event spooled for headquarters, with the app that wrote it.
 */
package log;

import org.apache.log4j.spi.LoggingEvent;

public class HqLogEvent {
	public LoggingEvent event;
	public String appName;
	public String appVersion;
}
