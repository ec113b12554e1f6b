/*
 * File writes and moves, with any IOException rethrown as an unchecked SpoolException.
 */
package messaging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class ContentWriter {

  public static void write(final File file, final String content) {
    try {
      // Replaces any existing content, UTF-8 encoded; missing parent folders are created.
      FileUtils.writeStringToFile(file, content, "UTF-8");
    }
    catch (final IOException e) {
      throw new SpoolException(e);
    }
  }

  public static void move(final Path source, final Path dest) {
    try {
      // Without options, an existing destination makes the move fail with SpoolException.
      Files.move(source, dest);
    }
    catch (final IOException e) {
      throw new SpoolException(e);
    }
  }
}
