/*
 * Polls a supplier on a background daemon thread and reports each change of its value to an
 * optional listener. The constructor reads the first value through refreshValue on the calling
 * thread. It then starts a thread that sleeps the given interval, fetches a value and, if that
 * value is non-null and differs by equals from the last one, notifies the listener, logs the
 * change and stores the new value. The last value is shared between the polling thread and callers
 * of refreshValue.
 */
package app.notify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueNotifier<T> {

    private final ValueSupplier<T> supplier;
    private volatile ValueChangeListener<T> listener;
    private final Thread notifierThread;
    private static final Logger log = LoggerFactory.getLogger(ValueNotifier.class);
    private volatile boolean running = true;
    private Object lastValue;
    private int sleepMsec;

    public void setValueChangeListener(ValueChangeListener<T> valueChangeListener) {
        this.listener = valueChangeListener;
    }

    public ValueNotifier(String threadName, ValueSupplier<T> supplier) {
        this(threadName, supplier, 1000);
    }

    public ValueNotifier(String threadName, final ValueSupplier<T> supplier, int sleepMsec) {
        this.sleepMsec = sleepMsec;
        this.supplier = supplier;
        // Seeds lastValue before the thread starts, so the first poll only fires if the value
        // differs from this initial read.
        refreshValue();
        this.notifierThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(ValueNotifier.this.sleepMsec);
                        T newValue = (T) ValueNotifier.this.supplier.get();
                        // A null result is ignored and leaves lastValue unchanged; the listener
                        // sees the old value because lastValue is replaced only after the call.
                        // The lock keeps refreshValue from changing lastValue in between.
                        synchronized (ValueNotifier.this) {
                            if (newValue != null && !newValue.equals(lastValue)) {
                                if (listener != null) {
                                    listener.onValueChanged(newValue, lastValue);
                                }
                                log.info("{} value change new={} old={}", notifierThread.getName(), newValue, lastValue);
                                lastValue = newValue;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }

            }
        });
        // The daemon flag keeps the poller from holding the JVM open; a name of "app" becomes
        // "app-notifier".
        this.notifierThread.setDaemon(true);
        this.notifierThread.setName(threadName + "-notifier");
        this.notifierThread.start();
    }

    public synchronized Object refreshValue() {
        this.lastValue = this.supplier.get();
        return this.lastValue;
    }
}
