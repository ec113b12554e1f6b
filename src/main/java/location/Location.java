/*
 * Named directories of the installation, each mapped to a filesystem path by LocationResolver.
 */
package location;

public enum Location {
  APPS,
  APPS_SERVER,
  DB,
  HELP,
  ATTACHMENT,
  CORE,
  RUNINFO,
  TMP,
  CONFIGURATIONS,
  LOG,
  CACHE,
  CODEBASE,
  ROOT,
  HEAP_DUMP,
  PRINT
}
