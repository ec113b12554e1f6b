/*
 * Checks that the shared updater's logs reach the recording HQ: the startup log as an appLog call,
 * and an error log that is spooled while sending fails and arrives later as a document.
 */
package log;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import common.Timeouts;
import main.Agent;
import rpc.contract.appcommon.StartupLogger;

public class HqLogTest {
	static Agent agent;

	@BeforeClass
	public static void start() throws Exception {
		agent = Agent.get();
	}

	@Test
	public void startupLogReachesHq() throws Exception {
		agent.injector.getInstance(StartupLogger.class).start();
		// The expected text ends at the opening quote of the timestamp, whose value varies.
		agent.await("appLog 1 s1 updater/1.0 time={ts '");
	}

	@Test
	public void errorLogIsSpooledKeptWhileHqIsDownAndSentLater() throws Exception {
		HqLogUploader sender = agent.injector.getInstance(HqLogUploader.class);
		int timeout = Timeouts.responseTimeoutMillis;
		// The response timeout is 0 only for the error log and one send attempt, and that attempt
		// is expected to report false.
		Timeouts.responseTimeoutMillis = 0;
		try {
			LoggerFactory.getLogger(getClass()).error("disk on fire");
			assertFalse(sender.sendPending());
		} finally {
			Timeouts.responseTimeoutMillis = timeout;
		}
		// Once the timeout is restored, the spooled event must arrive without another call from
		// the test; await polls HQ's calls for up to 30 s.
		agent.await("disk on fire");
		agent.await("addUnstructuredDocument s1 <log.HqLogEvent>");
	}
}
