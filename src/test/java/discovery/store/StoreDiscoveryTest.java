package discovery.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import app.core.CoreRegistryStore;
import discovery.model.ServiceInfo;
import discovery.multicast.MulticastResponder;

public class StoreDiscoveryTest {
	@Test
	public void deviceFindsTheStoreBrokerByMulticast() throws Exception {
		File dir = Files.createTempDirectory("device").toFile();
		CoreRegistryStore device = new CoreRegistryStore(location -> dir.getPath());
		device.setProperty("id", "d1");
		MulticastResponder store = new MulticastResponder();
		store.addService(new ServiceInfo("u9", "broker_store", "s9", 61699));
		store.start();

		new StoreDiscovery(device).start();
		for (int i = 0; i < 600 && device.getBrokerUrl() == null; i++) Thread.sleep(100);
		assertEquals(device.getBrokerUrl(), device.getProperty2("core.updater.broker.url"));
		assertEquals("s9", device.getProperty2("parent.broker.core.id"));
		assertTrue(device.getBrokerUrl(), device.getBrokerUrl().matches("tcp://[0-9.]+:61699"));
	}
}
