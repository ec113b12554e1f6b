/*
 * Finds the installation directories from the "codebase" system property or from where the anchor
 * class was loaded. getCodebaseSource gives the raw location, and getCodebaseFile climbs two
 * levels above it. getCodebaseDir climbs four levels above the parent when the source is a file.
 * When the source is not a file, getCodebaseDir uses the bootstrap app name, or the source itself
 * if no bootstrap exists.
 */
package location;

import app.core.AppBootstrap;
import app.util.OsCheck;
import util.TextChecks;

import java.io.File;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPathProvider implements PathProvider {

  public static DefaultPathProvider instance;

  final Logger log = LoggerFactory.getLogger(getClass());

  private final Class anchorClass;

  public DefaultPathProvider() {
    this(DefaultPathProvider.class);
  }

  public DefaultPathProvider(final Class anchorClass) {
    this.anchorClass = anchorClass;
  }

  @Override
  public String getCodebaseDir() {
    // For a file source the result is its parent plus four more levels up. For example,
    // /opt/x/a/b/c/d/lib/core.jar gives lib, then d, c, b, a, and finally /opt/x/a.
    int count = 4;
    final String path  = getCodebaseSource();
    File fi = new File(path);
    if (fi.isFile()) {
      fi = fi.getParentFile();
    }
    else {
      // A non-file source, including a path that does not exist, returns the bootstrap app name as
      // is, with no climbing. Only when there is no bootstrap is the source path itself returned.
      final String devDir = getCoreCodebase();
      if(devDir != null){
        return devDir; 
      }
      count = 0;
    }
    File result = fi;
    while (count > 0) {
      count--;
      result = result.getParentFile();
    }
    return result.getAbsolutePath();
  }

  @Override
  public String getFolderName() {
    // Any failure while getting the name gives "NA", for example a source too shallow to have two
    // parents.
    try {
      return getCodebaseFile().getName();
    }
    catch (final Exception ex) {
      return "NA";
    }
  }

  @Override
  public File getCodebaseFile() {
    File result = new File(getCodebaseSource());
    // Two levels above the source, for example /opt/app/lib/core.jar gives lib and then /opt/app.
    int count = 2;
    while (count > 0) {
      count--;
      result = result.getParentFile();
    }
    return result;
  }

  @Override
  public String getCodebaseSource() {
    // A non-blank "codebase" system property replaces the class location entirely.
    final String codebase = System.getProperty("codebase");
    if(!TextChecks.isBlank(codebase)){
      return codebase;
    }

    // URI.getPath decodes escapes such as %20, so the returned path holds plain characters.
    String path = URI.create(anchorClass.getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
    if (OsCheck.isWindows() && path.startsWith("/")) { // drop the leading slash before a Windows drive letter
      path = path.substring(1);
    }
    return path;
  }

  public String getCoreCodebase() {
    final AppBootstrap core = AppBootstrap.getInstance();
    // Null here makes getCodebaseDir fall back to the source directory itself.
    if(core==null){
      return null; 
    }
    return core.appName;
  }

}
