/*
 * Entry point for one update poll; implementations may throw any exception.
 */
package updater.app;

public interface UpdateCheck {

	void run() throws Exception;

}
