/*
 * Looks up and stores files keyed by name, size and expected hash.
 */
package updater.app;

import java.io.File;

public interface FileCache {

	File getCachedFile(String name, long size, String hash);

	void addToCache(String name, File tempFile, String checkHash);

}
