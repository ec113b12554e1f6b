/*
 * Log4j appender that turns qualifying log events into spooled entries for later upload. Each kept
 * event is wrapped with the application name and version, serialized and passed to the spool. The
 * threshold is WARN, and WARN events are dropped unless they carry an OutOfMemoryError, so events
 * above WARN and out-of-memory warnings are what get kept.
 */
package log;

import app.core.AppIdentity;
import messaging.SerializerApi;
import messaging.SpoolApi;

import java.util.HashSet;

import javax.inject.Inject;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class HqLogAppender extends AppenderSkeleton {
	public static HqLogAppender instance;
	private final HashSet<String> skipThreads=new HashSet<String>();
	private final SpoolApi fileRepository;
	private final AppIdentity appInfo;
	private final SerializerApi serializer;

	@Inject
	public HqLogAppender(SpoolApi fileRepository, AppIdentity appInfo,
						 SerializerApi serializer) {
		this.fileRepository = fileRepository;
		this.appInfo = appInfo;
		this.serializer = serializer;
		setThreshold(Level.WARN);
	}

	@Override
	public void close() {
	}

	@Override
	protected void append(LoggingEvent event) {
		// Events from threads registered through addSkipThread are ignored, such as the log upload
		// thread, so that its own failures are not spooled again.
		if(skipThreads.contains(Thread.currentThread().getName())){
			//ignore ourself
			return;
		}
		if(isDiscardable(event)){
			return;
		}
		HqLogEvent hqLogEvent = new HqLogEvent();
		hqLogEvent.event = event;
		hqLogEvent.appName = appInfo.getAppName();
		hqLogEvent.appVersion = appInfo.getVersion();
		String serialized = serializer.toXml(hqLogEvent);
		fileRepository.enqueue(serialized);
	}

	private boolean isDiscardable(LoggingEvent event) {
		if(Level.WARN.equals(event.getLevel())){
			// The checks run left to right, so getThrowable is never called on a null
			// ThrowableInformation. Example: a WARN carrying an IOException is discarded, while a
			// WARN carrying an OutOfMemoryError is kept.
			return hasNoThrowable(event)|| throwableIsNull(event.getThrowableInformation()) || !isOutOfMemory(event.getThrowableInformation());
		}
		return false;
	}

	private boolean hasNoThrowable(LoggingEvent event) {
		return event.getThrowableInformation()==null;
	}

	private boolean throwableIsNull(ThrowableInformation throwableInformation) {
		return throwableInformation.getThrowable()==null;
	}

	private boolean isOutOfMemory(ThrowableInformation throwableInformation) {
		return throwableInformation.getThrowable() instanceof OutOfMemoryError;
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}

	public void addSkipThread(String name) {
		skipThreads.add(name);
	}
}
