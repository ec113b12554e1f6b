/*
 * Drives UpdateCheck.run directly against the shared harness: a local package is downloaded,
 * hash-checked, installed, its script run and success reported; a tampered download is refused and
 * reported; a relay package is stored without running its script; an unregistered core does not
 * ask for apps. Offers stay in Agent's list across tests, so every later run sees earlier packages
 * again.
 */
package updater.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import ids.CoreIds;
import main.Agent;

public class UpdateCycleTest {
	static Agent agent;
	static UpdateCheck check;
	/**
	 * The script writes installed.txt in its working folder; the tests look for it in the version
	 * folder.
	 */
	static final String SCRIPT = "#!/bin/sh\necho ran > installed.txt\n";

	@BeforeClass
	public static void start() throws Exception {
		agent = Agent.get();
		check = agent.injector.getInstance(UpdateCheck.class);
	}

	@Test
	public void newPackageIsDownloadedCheckedInstalledAndReported() throws Exception {
		agent.offer("demo", "1", false, "lib/a.txt", "hello", "install-script.sh", SCRIPT);
		check.run();
		assertEquals("hello", read("bin/demo/1/lib/a.txt"));
		assertEquals("ran", read("bin/demo/1/installed.txt"));
		// The trailing space is the empty message of a successful install.
		assertTrue(agent.calls.contains("installFeedback s1 demo 1 true "));

		// Version 2 has the same content, and so the same hashes, as version 1, so the download
		// count must not change.
		int downloads = agent.downloads.get();
		agent.offer("demo", "2", false, "lib/a.txt", "hello", "install-script.sh", SCRIPT);
		check.run();
		assertEquals("the second version comes from the cache", downloads, agent.downloads.get());
		assertEquals("ran", read("bin/demo/2/installed.txt"));
	}

	@Test
	public void fileWithWrongHashIsRefusedAndFailureReported() throws Exception {
		agent.offer("bad", "1", false, "a.txt", "good");
		// Every download now returns "evil", whose hash differs from that of the stored "good".
		agent.tampered = "evil";
		try {
			check.run();
			fail();
		} catch (IllegalArgumentException expected) {
		} finally {
			agent.tampered = null;
			// Removing the offer keeps later runs from failing on this package again.
			agent.offered.removeIf(app -> app.name.equals("bad"));
		}
		// Nothing is left under bin for the refused version.
		assertFalse(new File(agent.root, "bin/bad/1").exists());
		assertTrue(agent.calls.stream().anyMatch(c -> c.startsWith("installFeedback s1 bad 1 false java.lang.IllegalArgumentException Hash does not match")));
	}

	@Test
	public void relayPackageIsStoredAndReportedNotInstalled() throws Exception {
		agent.offer("shop", "1", true, "s.txt", "relay", "install-script.sh", SCRIPT);
		check.run();
		// Relay packages land under data/apps instead of bin, and their script does not run.
		assertEquals("relay", read("data/apps/shop/1/s.txt"));
		assertFalse(new File(agent.root, "data/apps/shop/1/installed.txt").exists());
		// Relay feedback carries the id as CoreIds.toCoreId converts it, not the plain s1 used for
		// a local install.
		assertTrue(agent.calls.contains("installFeedback " + CoreIds.toCoreId("s1") + " shop 1 true "));
	}

	@Test
	public void onlyRegisteredCorePolls() throws Exception {
		agent.setCore("PENDING", "s1");
		// Clearing the calls keeps earlier apps s1 calls from counting.
		agent.calls.clear();
		check.run();
		assertFalse(agent.calls.contains("apps s1"));
		agent.setCore("REGISTERED", "s1");
		// The second run must see the rewritten REGISTERED core file.
		check.run();
		assertTrue(agent.calls.contains("apps s1"));
	}

	static String read(String path) throws Exception {
		return org.apache.commons.io.FileUtils.readFileToString(new File(agent.root, path), "UTF-8").trim();
	}
}
