/*
 * Fetches a URL's content into a local file and returns its path.
 */
package updater.app;

import java.io.IOException;
import java.nio.file.Path;

public interface PackDownloader {

	Path download(String url) throws IOException;

}
