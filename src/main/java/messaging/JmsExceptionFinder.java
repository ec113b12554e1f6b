package messaging;

// Looks through an exception's causes for one whose class has a given simple name.
public class JmsExceptionFinder {
  private final Throwable error;

  private JmsExceptionFinder(final Throwable error) {
    this.error = error;
  }

  public static JmsExceptionFinder from(final Throwable error) {
    return new JmsExceptionFinder(error);
  }

  public boolean matches(final String simpleName) {
    for (Throwable cause = error; cause != null; cause = cause.getCause()) {
      if (cause.getClass().getSimpleName().equals(simpleName)) {
        return true;
      }
      if (cause.getCause() == cause) {
        break;
      }
    }
    return false;
  }
}
