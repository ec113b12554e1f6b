/*
 * Snapshot of the heap: out of memory when less than 5% of the maximum heap is still free.
 */
package heap;

public class HeapMonitor {
    private final long free;
    private final long max;

    private HeapMonitor(Runtime runtime) {
        max = runtime.maxMemory();
        free = max - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static HeapMonitor current() {
        return new HeapMonitor(Runtime.getRuntime());
    }

    public boolean isOutOfMemory() {
        return free < max / 20;
    }
}
