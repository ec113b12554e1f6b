/*
 * Receives the new and the previous value when a polled value changes.
 */
package app.notify;

public interface ValueChangeListener<T> {

    void onValueChanged(Object newValue, Object oldValue);
}
