/*
 * Watches a value by polling a getter on a daemon thread and reports changes. The constructor
 * reads the first value into lastValue and starts the thread. Each poll sleeps and fetches; on a
 * non-null value unequal to lastValue it logs, calls the listener and callback, and only then
 * stores the new value. Null results are ignored, and an interrupt only restarts the loop.
 */
package app.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PollingValue<T> {

    private static final Logger log = LoggerFactory.getLogger(PollingValue.class);

	private final ValueGetter<T> getter;
	private volatile ChangeListener<T> changeListener;
	private final Thread notifier;
	private ChangeCallback callback;
	private boolean quiet;

    private Object lastValue;

	public void setChangeListener(ChangeListener<T> valueChangeListener) {
		this.changeListener = valueChangeListener;
	}
	
	public PollingValue(String threadName, ValueGetter<T> getter) {
		// Default polling interval is one second.
		this(threadName, getter, 1000);
	}

	private int sleepMillis;
	
	public PollingValue(String threadName, ValueGetter<T> getter, int sleepMsec) {
		this.sleepMillis = sleepMsec;
		this.getter = getter;
		// Seeds lastValue before the thread starts, so the first poll compares against this
		// initial read and does not report it as a change.
		fetchValue();
		notifier = new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				while (true) {
					try {
						while (true) {
							Thread.sleep(sleepMillis);
							T newValue = (T) getter.get();
							if (newValue != null) {
								// lastValue may be null from the seed read, in which case any
								// non-null value counts as a change.
								// The lock keeps fetchValue from changing lastValue in between.
								synchronized (PollingValue.this) {
									boolean changed = !newValue.equals(lastValue); 
									if (changed) {
										if (!quiet) log.info("{} value change new={} old={}", notifier.getName(), newValue, lastValue);
										if (changeListener != null) changeListener.onChange(newValue, lastValue);
										if (callback != null) callback.onChanged();
										lastValue = newValue;
									} 
								}
							}
							
						}
					} catch (InterruptedException e) {
						// an interrupt does not stop polling
					}
				}
			}
		});
		notifier.setDaemon(true);
		notifier.setName(threadName+"-notifier");
		notifier.start();
		
	}

	@SuppressWarnings("unchecked")
	public synchronized Object fetchValue() {
		lastValue = getter.get();
		return lastValue;
	}
	
	public interface ChangeListener<T>  {
		void onChange(Object newvalue, Object oldValue);
	}
	public interface ValueGetter<T> {
		Object get();
	}
	public interface ChangeCallback {
		void onChanged();
	}
}
