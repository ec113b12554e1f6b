/*
 * Maps each Location to an absolute path under the installation directory supplied by a
 * PathProvider. CODEBASE is the provider's codebase file. Every other constant resolves relative
 * to getCodebaseDir, mostly under data or data/var. Paths are computed anew on each call, and no
 * directory is created.
 */
package location;

import java.io.File;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationResolver implements LocationSource {


  public static LocationResolver instance;
  final Logger log = LoggerFactory.getLogger(getClass());


  private final PathProvider pathProvider;

  @Inject
  public LocationResolver(final PathProvider codebase) {
    this.pathProvider = codebase;
  }

  @Override
  public String resolve(final Location location) {
    // Only CODEBASE uses getCodebaseFile, which is two levels above the source. The other cases
    // use getCodebaseDir, so the two bases can differ.
    if (location == Location.CODEBASE) {
      return pathProvider.getCodebaseFile().getAbsolutePath();
    }
    if (location == Location.APPS) {
      return getAppsPath();
    }
    if (location == Location.ROOT) {
      // Yields the base followed by "/.", because getAbsolutePath does not remove the dot segment.
      return resolveRelative(".");
    }

    if (location == Location.DB) {
      return resolveRelative("data/db");
    }
    if (location == Location.ATTACHMENT) {
      return resolveRelative("data/attachment");
    }
    if (location == Location.HELP) {
      return resolveRelative("data/help");
    }
    if (location == Location.APPS_SERVER) {
      return resolveRelative("data/apps");
    }
    if (location == Location.CORE) {
      return resolveRelative("data/core");
    }
    if (location == Location.CONFIGURATIONS) {
      return resolveRelative("data/conf");
    }
    if (location == Location.RUNINFO) {
      return resolveRelative("data/var/runinfo");
    }
    if (location == Location.TMP) {
      return resolveRelative("data/var/tmp");
    }
    if (location == Location.LOG) {
      return resolveRelative("data/var/log");
    }
    if (location == Location.CACHE) {
      return resolveRelative("data/var/cache");
    }
    if (location == Location.PRINT) {
      return resolveRelative("data/var/print");
    }
    if (location == Location.HEAP_DUMP) {
      return resolveRelative("data/var/heapdump");
    }
    // Reached by any constant without a branch above. A null location throws a
    // NullPointerException at location.name() instead.
    throw new RuntimeException("not implemented Location: " + location.name());
  }

  public void logAll() {
    // Resolves every constant in order, so one unmapped constant throws before the constants after
    // it are logged.
    for (final Location loc : Location.values()) {
      log.info("Location {} path [{}]", loc.name(), resolve(loc));
    }
  }

  private String resolveRelative(final String rel) {
    // For example, base /opt/a with "data/db" gives /opt/a/data/db. A relative base is made
    // absolute against the working directory.
    return new File(pathProvider.getCodebaseDir(), rel).getAbsolutePath();
  }

  public String getAppsPath() {
    // Also what APPS resolves to.
    return resolveRelative("bin");
  }

}
