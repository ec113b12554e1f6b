/*
 * Handles the failures expected while headquarters can't be reached (a timed-out or refused RPC)
 * with one warning line; any other failure is left to the caller.
 */
package log;

import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.commons.RpcTimeoutException;

public class LogSaver {
	private static final Logger logger = LoggerFactory.getLogger(LogSaver.class);

	public boolean handle(Exception ex) {
		for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
			if (cause instanceof RpcTimeoutException || cause instanceof JMSException) {
				logger.warn("Headquarter not reachable: {}", cause.toString());
				return true;
			}
		}
		return false;
	}
}
