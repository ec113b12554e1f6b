/*
 * Rebuilds the log4j root logger setup in one pass. apply creates a console appender and a rolling
 * file appender on the given file. It then resets the logger repository, which drops the existing
 * appenders and levels, and reapplies levels from the properties through LogLevelConfigurer.
 * Finally it attaches the file appender, the console appender and the supplied extra appender to
 * the root logger. When rollOver is set, the file rolls over before the applied configuration is
 * logged.
 */
package app.logging;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

import util.ResourceUtils;

/**
 * Sets up the console, rolling file and HQ appenders of the root logger and
 * applies the configured log levels.
 *
 */
class Log4jFileConfigurer {

    private File logFile;
    private String logLevelRoot;
    private boolean rollOver;
    private Appender hqLogAppender;
    private Layout layout;
    private Properties appProperties;

    public Log4jFileConfigurer(File logFile, String logLevelRoot, boolean rollOver, Appender hqLogAppender, Layout layout, Properties appProp) {
        this.logFile = logFile;
        this.logLevelRoot = logLevelRoot;
        this.rollOver = rollOver;
        this.hqLogAppender = hqLogAppender;
        this.layout = layout;
        this.appProperties = appProp;

    }

    public void apply() {
        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setLayout(layout);
        consoleAppender.activateOptions();

        RollingFileAppender fileAppender = new RollingFileAppender();
        fileAppender.setName("fa");
        fileAppender.setFile(logFile.getAbsolutePath());
        fileAppender.setLayout(layout);
        fileAppender.setAppend(true);
        fileAppender.setThreshold(Level.ALL);
        fileAppender.activateOptions();
        // The size and backup limits are read when the file rolls over, so setting them after
        // activateOptions still takes effect.
        fileAppender.setMaxFileSize(maxFileSize());
        fileAppender.setMaxBackupIndex(maxBackupIndex());

        // The reset comes after the appenders are built but before levels and appenders are
        // attached, so it does not wipe the new setup.
        Logger.getRootLogger().getLoggerRepository().resetConfiguration();

        LogLevelConfigurer logConfig = new LogLevelConfigurer(logLevelRoot);
        logConfig.apply(appProperties);

        Logger.getRootLogger().addAppender(fileAppender);
        Logger.getRootLogger().addAppender(consoleAppender);
        Logger.getRootLogger().addAppender(hqLogAppender);

        // Rolling over turns the current file into a numbered backup and starts a fresh one;
        // LogInitializer requests this when the configuration changes.
        if (rollOver) {
            fileAppender.rollOver();
        }

        logConfig.logConfiguration();

    }

    private int maxBackupIndex() {
        // The defaults are 10 backups and 5MB per file when log4j.config.max.backups or
        // log4j.config.max.file.size is not set.
        return ResourceUtils.parseIntOrDefault(appProperties.getProperty("log4j.config.max.backups"), 10);
    }

    private String maxFileSize() {
        return appProperties.getProperty("log4j.config.max.file.size", "5MB");
    }

}
