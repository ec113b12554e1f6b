/*
 * Applies log4j levels from the application properties to the root logger and to named loggers,
 * and records what it set so the levels can be logged later. apply first keeps only the keys that
 * start with log4j.logger or log4j.config. It takes the root level from the exact key
 * log4j.logger, falling back to the constructor's default. Every other kept key is then set as a
 * logger level. Loggers are obtained through the LoggerProvider.
 */
package app.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.ResourceUtils;

class LogLevelConfigurer {

    final Logger log = LoggerFactory.getLogger(getClass());
    private final LoggerProvider loggerProvider;
    private final String defaultRootLevel;
    private HashMap<String, String> configuredLevels = new HashMap<>();
    private String rootLevel;

    public LogLevelConfigurer(String rootLevel) {
        this(rootLevel, new DefaultLoggerProvider());
    }

    public LogLevelConfigurer(String rootLevel, LoggerProvider logger) {
        this.loggerProvider = logger;
        this.defaultRootLevel = rootLevel;
    }

    public void apply(Properties allProperties) {
        Properties logProps = filterLogProperties(allProperties);
        try {
            rootLevel = logProps.getProperty("log4j.logger", null);
        } catch (Exception ex) {
            ex.printStackTrace();
            rootLevel = "INFO";
        }

        // The constructor's default is passed as the fallback for a missing log4j.logger property.
        loggerProvider.getRootLogger().setLevel(Level.toLevel(ResourceUtils.defaultIfNull(rootLevel, defaultRootLevel)));

        // Cleared so that repeated apply calls only report loggers from the latest properties.
        this.configuredLevels.clear();
        for (String propName : logProps.stringPropertyNames()) {
            String loggerName = propName;
            if ("log4j.logger".equals(loggerName)) {
                // root logger
                continue;
            }
            String value = logProps.getProperty(propName);
            if (loggerName.startsWith("log4j.logger")) {
                // Example: "log4j.logger.app.net" loses the prefix and the following dot, leaving
                // the logger name "app.net".
                loggerName = loggerName.substring("log4j.logger".length() + 1);
            }
            loggerProvider.getLogger(loggerName).setLevel(Level.toLevel(value));
            configuredLevels.put(loggerName, value);
        }
        // Set after the loop, so ERROR overrides any level the properties gave this logger.
        loggerProvider.getLogger("org.jumpmind.symmetric.ClientSymmetricEngine$PropertiesFactoryBean")
                .setLevel(Level.ERROR);

    }

    /**
     * Reports the levels from the last apply call; rootLevel is null before apply has run or when
     * the property is absent.
     */
    public void logConfiguration() {
        log.info("RootLogger level={}", rootLevel);
        for (Map.Entry<String, String> loggerConf : this.configuredLevels.entrySet()) {
            log.info("Logger {}={}", loggerConf.getKey(), loggerConf.getValue());
        }
    }

    /**
     * Copies the matching keys into a new Properties object and leaves the input untouched.
     */
    public static Properties filterLogProperties(Properties properties) {
        Properties result = new Properties();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith("log4j.logger") || name.startsWith("log4j.config.")) {
                result.put(name, properties.getProperty(name));
            }
        }
        return result;
    }

}
