/*
 * Downloads a URL over HTTP or HTTPS into a new, randomly named file under the filedownloader
 * directory of the tmp location and returns that file's absolute path. Each call writes a separate
 * file; the caller deletes it after use.
 */
package updater.app;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import location.Location;
import location.LocationSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpPackDownloader implements PackDownloader {
    static final Logger log = LoggerFactory.getLogger(HttpPackDownloader.class);

    private LocationSource location;

    @Inject
    public HttpPackDownloader(LocationSource location) {
        this.location = location;
    }

    @Override
    public Path download(String url) throws IOException {
        // The directory is created on every call, so it may be removed between downloads.
        Path sysTmpDir = Paths.get(location.resolve(Location.TMP)).resolve("filedownloader");
        sysTmpDir.toFile().mkdirs();
        Path dest = Paths.get(sysTmpDir.toString(), UUID.randomUUID().toString()).toAbsolutePath();
        log.debug("Downloading url [{}] to file[{}] ", url.toString(), dest.toString());

        try (InputStream in = openConnection(url);
                ReadableByteChannel rbc = Channels.newChannel(in);
                FileOutputStream fos = new FileOutputStream(dest.toFile())) {
            // A stream-backed channel blocks until data arrives, so a count of Long.MAX_VALUE copies
            // until end of stream whatever the file size.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        }
        return dest;
    }

    private InputStream openConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection http = null;
        // Both branches yield an HttpURLConnection; a protocol other than http or https fails the
        // plain cast with ClassCastException.
        if (url.getProtocol().toLowerCase().equals("https")) {
            http = (HttpsURLConnection) url.openConnection();
        } else {
            http = (HttpURLConnection) url.openConnection();
        }
        // getInputStream throws IOException on an HTTP error status such as 404, and this happens
        // before the destination file is created.
        return http.getInputStream();
    }

}
