/*
 * Runs a task on its own named daemon thread.
 */
package basic.heap;

public class BackgroundTask {
    public void start(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
