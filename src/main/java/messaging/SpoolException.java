/*
 * Unchecked wrapper that carries an IOException without needing a throws clause.
 */
package messaging;

import java.io.IOException;

public class SpoolException extends RuntimeException {
  public SpoolException(final IOException e) {
    super(e);
  }

}
