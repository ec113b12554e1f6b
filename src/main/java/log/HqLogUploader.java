/*
 * Sends the next spooled log entry; false when nothing was sent.
 */
package log;

public interface HqLogUploader {
	boolean sendPending();
}
