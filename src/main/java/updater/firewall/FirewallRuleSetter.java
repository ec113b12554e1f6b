/*
 * On Windows, lets the running java executable through the firewall with netsh.
 */
package updater.firewall;

import java.io.File;

import app.service.CommandExecutor;
import app.util.OsCheck;

public class FirewallRuleSetter {

	public void allowJava() {
		if (!OsCheck.isWindows()) return;
		String exe = new File(System.getProperty("java.home"), "bin/javaw.exe").getAbsolutePath();
		new CommandExecutor().execute(String.format(
				"netsh advfirewall firewall add rule name=\"updater-java\" dir=in action=allow program=\"%s\" enable=yes", exe));
	}
}
