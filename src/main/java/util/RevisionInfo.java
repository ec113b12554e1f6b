/*
 * Reports the build revision from a properties-style classpath resource, /revision-info.txt unless
 * the package-private constructor names another. The resource is read again on every call.
 */
package util;

import java.util.Properties;

import javax.inject.Inject;

public class RevisionInfo implements Versioned {

  private String resourcePath;

  @Inject
  public RevisionInfo() {
    this("/revision-info.txt");
  }

  RevisionInfo(String resourcePath) {
    this.resourcePath = resourcePath;
  }

  public String getRevision() {
    try {
      // Any failure, such as a missing resource, returns the fixed message. A file without a
      // Revision key returns null.
      final Properties prop = ResourceUtils.parseProperties(ResourceUtils.readResource(resourcePath));
      return prop.getProperty("Revision");
    }
    catch (final Exception ex) {
      return "revision not available";
    }
  }

}
