/*
 * Posts a text body to a URL and returns the response text. With fail-on-error set, an HTTP
 * status of 400 or more throws an IOException instead of returning the error body.
 */
package app.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class UrlPost {
    private boolean failOnError;

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    public String send(String url, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        if (status >= 400 && failOnError) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream()) {
            return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
