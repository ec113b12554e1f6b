/*
 * Streams a file through a digest in 64 KiB chunks and turns the digest into hex text, rethrowing
 * read and algorithm errors unchecked.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// SHA-256 of a file's content, as lowercase hex.
public class Hashes {

  public static String computeHash(final File file) {
    try (InputStream in = Files.newInputStream(file.toPath())) {
      final MessageDigest digest = MessageDigest.getInstance("SHA-256");
      final byte[] buffer = new byte[64 * 1024];
      int read;
      // With a non-empty buffer, read returns at least one byte or -1 at end of stream, so the
      // test ends the loop exactly at end of file.
      while ((read = in.read(buffer)) > 0) {
        digest.update(buffer, 0, read);
      }
      final StringBuilder result = new StringBuilder();
      for (final byte b : digest.digest()) {
        // %02x keeps each byte's leading zero, so 0x0a gives "0a" and a negative byte gives two
        // hex digits ("ff"); 32 digest bytes always yield 64 characters.
        result.append(String.format("%02x", b));
      }
      return result.toString();
    }
    catch (final IOException | NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
