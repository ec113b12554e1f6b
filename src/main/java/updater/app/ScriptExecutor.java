/*
 * Runs the install scripts contained in a given application directory.
 */
package updater.app;

public interface ScriptExecutor {

	void runInstallScripts(String scriptDirectoryPath);

}
