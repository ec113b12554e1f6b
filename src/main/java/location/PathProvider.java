/*
 * Describes how the code-location and installation directories are found, and DefaultPathProvider
 * implements it.
 */
package location;

import java.io.File;

public interface PathProvider {

  String getCodebaseDir();

  String getFolderName();

  File getCodebaseFile();

  String getCodebaseSource();

}
