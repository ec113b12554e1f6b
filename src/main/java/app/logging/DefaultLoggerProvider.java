/*
 * LoggerProvider that returns the global log4j root logger and named loggers from the static
 * Logger factory.
 */
package app.logging;

import org.apache.log4j.Logger;

class DefaultLoggerProvider implements LoggerProvider {

    @Override
    public Logger getRootLogger() {
        return Logger.getRootLogger();
    }

    @Override
    public Logger getLogger(String loggerName) {
        return Logger.getLogger(loggerName);
    }

}
