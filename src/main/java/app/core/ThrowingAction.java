/*
 * Callback for a single action that may throw any checked exception.
 */
package app.core;

public interface ThrowingAction {
    void execute() throws Exception;
}
