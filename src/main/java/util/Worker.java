package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs tasks one after another on one daemon thread.
public class Worker {
  private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
    final Thread thread = new Thread(task, "worker");
    thread.setDaemon(true);
    return thread;
  });

  public void execute(final Runnable task) {
    executor.execute(task);
  }
}
