/*
 * Moves log files written by other versions of the application out of the log directory into its
 * "previous" subfolder. archive wraps moveOldLogs and logs any exception instead of throwing it.
 * moveOldLogs resolves the log directory and lists the files whose name, after a numeric rollover
 * suffix is dropped, starts with the app name plus a hyphen and has a .log extension. It skips
 * files of the current version and moves each remaining one, appending a timestamp suffix when the
 * destination name is already taken.
 */
package app.logging;

import app.core.AppIdentity;
import location.Location;
import location.LocationSource;
import location.TimestampGenerator;
import messaging.ContentWriter;
import util.ResourceUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves log files of other application versions into the "previous" folder.
 */
public class LogArchiver {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private File logDir;
    private final LocationSource location;
    private AppIdentity appInfo;

    @Inject
    public LogArchiver(LocationSource location, AppIdentity appInfo) {
        this.location = location;
        this.appInfo = appInfo;
    }

    public void archive() {
        try {
            moveOldLogs();
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    void moveOldLogs() {
        // logDir is assigned here and read by ensurePreviousDir, so that method only works after
        // this line has run.
        logDir = new File(location.resolve(Location.LOG));
        File[] logFiles = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return isAppLogFile(name);
            }
        });
        // If the directory is missing, listFiles returns null and this loop throws, which archive
        // catches and logs.
        for (File logFile : logFiles) {
            Path source = logFile.toPath();
            if (!isPreviousLog(source)) {
                Path destDir = ensurePreviousDir();
                Path dest = destDir.resolve(logFile.getName());
                if (dest.toFile().exists()) {
                    dest = withUniqueSuffix(dest);
                }
                log.info("Moving previous version log {}", source.toFile().getName());
                ContentWriter.move(source, dest);
            }
        }
    }

    private Path withUniqueSuffix(Path dest) {
        // Appends an underscore and the next generated timestamp to the full destination path.
        return Paths.get(dest.toString() + "_" + TimestampGenerator.nextStamp());
    }

    private boolean isAppLogFile(String name) {
        String realLogName = stripNumericExtension(name);
        if (!realLogName.startsWith(appInfo.getAppName() + "-")) {
            return false;
        }
        String ext = FilenameUtils.getExtension(realLogName);
        return isLogExtension(ext);
    }

    /**
     * Example: "myapp-2.0.log.3" has the numeric extension "3", so "myapp-2.0.log" is returned;
     * "myapp-2.0.log" has the extension "log" and is returned unchanged.
     */
    private String stripNumericExtension(String name) {
        String ext = FilenameUtils.getExtension(name);
        if (!StringUtils.isNumeric(ext)) {
            return name;
        }
        return FilenameUtils.getBaseName(name);
    }

    private boolean isLogExtension(String ext) {
        return "log".equals(ResourceUtils.nullToEmpty(ext).toLowerCase());
    }

    private boolean isPreviousLog(Path log) {
        // Example: app "myapp" at version "2.0" gives the prefix "myapp-2.0.", so
        // "myapp-2.0.log.1" yields true and stays, while "myapp-1.9.log" yields false and is
        // moved.
        String nameBegin = appInfo.getAppName() + "-" + appInfo.getVersion() + ".";
        String cleanName = stripNumericExtension(FilenameUtils.getName(log.toString()));
        return cleanName.startsWith(nameBegin);
    }

    private Path ensurePreviousDir() {
        // The folder and any missing parents are created the first time a file needs moving.
        Path destDir = logDir.toPath().resolve("previous");
        if (!destDir.toFile().exists()) {
            destDir.toFile().mkdirs();
        }
        return destDir;
    }

}
