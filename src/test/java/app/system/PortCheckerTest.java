/*
 * Holds an ephemeral port open and checks that PortChecker.checkPort blocks on it, then returns
 * within 15 s of the port closing.
 */
package app.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class PortCheckerTest {
	@Test
	public void checkWaitsWhileThePortIsTakenAndPassesOnceFree() throws Exception {
		ServerSocket taken = new ServerSocket(0);
		Thread check = new Thread(() -> PortChecker.checkPort(taken.getLocalPort(), "demo"));
		check.start();
		check.join(1000);
		// After one second the check must still be waiting, since the port is still taken.
		assertTrue(check.isAlive());
		taken.close();
		check.join(15000);
		assertFalse(check.isAlive());
	}
}
