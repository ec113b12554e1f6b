/*
 * Sets up logging at startup and reconfigures it after the log properties change. initialize
 * creates the log directory and configures appenders without rollover. It then gives a
 * PollingValue, named after the log file, a getter that returns the log-related properties as a
 * string, and a listener that rebuilds the appenders with rollover. That rebuild is skipped while
 * the heap monitor reports out of memory. When the getter finds the log file missing, it
 * reconfigures logging before reading the properties.
 */
package app.logging;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.core.FileSettings;
import app.core.LogConfig;
import app.core.PollingValue;
import heap.HeapMonitor;
import log.HqLogAppender;

/**
 * Initializes logging and a notifier that reapplies the configuration when the
 * log properties change.
 *
 */
public class LogInitializer {

    final Logger log = LoggerFactory.getLogger(getClass());
    private File logFile;
    private String logLevelRoot;

    public LogInitializer(File logFile, String logLevelRoot) {
        this.logFile = logFile;
        this.logLevelRoot = logLevelRoot;
    }

    public LogInitializer initialize() {
        // Creates any missing parent directories before the file appender opens the file.
        logFile.getParentFile().mkdirs();
        configureAppender(false);
        log.info("Logs intialized");
        // Example: the log file "app.log" gives the name "app".
        String notifierThreadName = FilenameUtils.removeExtension(logFile.getName());
        PollingValue<String> logLevelNotifier = new PollingValue<>(notifierThreadName, new PollingValue.ValueGetter<String>() {
            @Override
            public Object get() {
                return currentLogContent();
            }
        });
        logLevelNotifier.setChangeListener(new PollingValue.ChangeListener<String>() {
            @Override
            public void onChange(Object newValue, Object oldValue) {
                onLogLevelChanged((String) newValue, (String) oldValue);
            }
        });
        return this;
    }

    void configureAppender(boolean rollOver) {
        // Properties are fetched from FileSettings again on every call.
        new Log4jFileConfigurer(logFile, logLevelRoot, rollOver, HqLogAppender.instance, LogConfig.layout,
                FileSettings.instance.loadProperties()).apply();
    }

    private void onLogLevelChanged(String newValue, String oldValue) {
        // Reconfiguration is skipped while the heap monitor reports out of memory.
        if (HeapMonitor.current().isOutOfMemory()) {
            return;
        }
        configureAppender(true);
        log.info("Log configuration changed");
    }

    private String currentLogContent() {
        if (!logFile.exists()) {
            // A deleted log file is recreated by rebuilding the appenders without rollover.
            configureAppender(false);
            log.info("Log file not found. Re-initLog");
        }
        return readLogContent();
    }

    private String readLogContent() {
        try {
            // The returned text covers only log4j.logger and log4j.config. keys; if loading fails,
            // the stack trace is printed and an empty string is returned.
            return LogLevelConfigurer.filterLogProperties(FileSettings.instance.loadProperties()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
