/*
 * Runs one command line and returns its exit code.
 */
package app.service;

public interface CommandRunner {
    int execute(String command);
}
