/*
 * Lets the running java executable through the firewall with netsh.
 */
package updater.firewall;

import java.io.File;

import app.service.CommandExecutor;

public class FirewallRuleSetter {

	public void allowJava() {
		String exe = new File(System.getProperty("java.home"), "bin/javaw.exe").getAbsolutePath();
		new CommandExecutor().execute(String.format(
				"netsh advfirewall firewall add rule name=\"updater-java\" dir=in action=allow program=\"%s\" enable=yes", exe));
	}
}
