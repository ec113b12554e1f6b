/*
 * Calls the updater's client queue through the injected rpc2 provider and checks that the queue
 * name follows the core id, a second consumer on a queue is refused, a changed broker URL in the
 * core file makes the updater reconnect, and a call nobody answers ends with a timeout. Tests that
 * change the core file restore it in finally, since every test shares one updater.
 */
package updater.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.Session;

import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.broker.BrokerService;
import org.junit.BeforeClass;
import org.junit.Test;

import basic.rpc.IBasicRpc;
import common.Timeouts;
import main.Agent;
import rpc2.client.RpcProvider;
import rpc2.commons.RpcTimeoutException;
import rpc2.jms.SessionProvider;
import rpc2.recovery.AdminQueueHandler;
import rpc2.recovery.ConsumerCreationException;
import rpc2.service.RpcExecutor;

public class ClientQueueTest {
	static Agent agent;
	static RpcProvider rpc;

	@BeforeClass
	public static void start() throws Exception {
		agent = Agent.get();
		// This is rpc2.client.RpcProvider: the single-type import takes precedence over the
		// same-named class in this package.
		rpc = agent.injector.getInstance(RpcProvider.class);
	}

	static String info(String queue) {
		// The lambda serves as the endpoint and names the queue to call.
		return rpc.getProxy(IBasicRpc.class, () -> queue).info();
	}

	@Test
	public void clientQueueAnswersAndFollowsTheCoreId() throws Exception {
		// The client queue is named client.<core id>.updater, so s1 gives client.s1.updater.
		assertEquals("updater-1.0 1.0", info("client.s1.updater"));
		agent.setCore("REGISTERED", "s2");
		try {
			assertEquals("updater-1.0 1.0", info("client.s2.updater"));
		} finally {
			agent.setCore("REGISTERED", "s1");
		}
	}

	@Test(expected = ConsumerCreationException.class)
	public void secondConsumerOnAQueueIsRefused() throws Exception {
		// The first call makes sure the updater's consumer is in place before a second one is
		// tried.
		info("client.s1.updater");
		new AdminQueueHandler(agent.hqSession).listen("client.s1.updater", agent.injector.getInstance(RpcExecutor.class));
	}

	@Test
	public void brokerUrlChangeReconnects() throws Exception {
		SessionProvider sessions = agent.injector.getInstance(SessionProvider.class);
		Session before = sessions.getSession();
		BrokerService other = new BrokerService();
		other.setPersistent(false);
		other.setUseJmx(false);
		String url = other.addConnector("tcp://localhost:0").getPublishableConnectString();
		other.start();
		// Only the updater broker key is switched; the other broker URL key stays on the first
		// broker.
		String core = org.apache.commons.io.FileUtils.readFileToString(new java.io.File(agent.root, "data/core/core.properties"), "UTF-8");
		org.apache.commons.io.FileUtils.writeStringToFile(new java.io.File(agent.root, "data/core/core.properties"),
				core.replace("core.updater.broker.url=" + agent.brokerUrl, "core.updater.broker.url=" + url), "UTF-8");
		try {
			// 2.5 s for the updater to notice the changed file and reconnect.
			Thread.sleep(2500);
			Session after = sessions.getSession();
			assertNotSame(before, after);
			assertTrue(((ActiveMQSession) after).getConnection().getTransport().getRemoteAddress().endsWith(url.replaceAll(".*:", ":")));
		} finally {
			// Restored and given 2.5 s to move back before the second broker stops.
			agent.setCore("REGISTERED", "s1");
			Thread.sleep(2500);
			other.stop();
		}
	}

	/**
	 * The 20 s limit ends the test if the 10 s response timeout set below is not honoured.
	 */
	@Test(timeout = 20000)
	public void aCallNobodyAnswersEndsAfterTheTimeoutInMilliseconds() {
		int timeout = Timeouts.responseTimeoutMillis;
		Timeouts.responseTimeoutMillis = 10000;
		try {
			// Nothing listens on this queue, so only the timeout can end the call.
			info("client.nobody.updater");
			fail();
		} catch (RuntimeException expected) {
			// The timeout surfaces as the cause of a RuntimeException, not on its own.
			assertTrue(expected.getCause() instanceof RpcTimeoutException);
		} finally {
			Timeouts.responseTimeoutMillis = timeout;
		}
	}
}
