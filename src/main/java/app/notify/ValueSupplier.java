/*
 * Supplies the current value that a ValueNotifier polls and compares.
 */
package app.notify;

public interface ValueSupplier<T> {

    Object get();
}
