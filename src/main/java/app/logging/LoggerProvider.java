/*
 * Supplies log4j root and named loggers to LogLevelConfigurer, which accepts any implementation.
 */
package app.logging;

import org.apache.log4j.Logger;

interface LoggerProvider {

    Logger getRootLogger();

    Logger getLogger(String loggerName);
}
