/*
 * Runs a file-based message queue inside one directory. enqueue writes the content to a .preparing
 * file, then renames it atomically to .toProcess. dequeue picks a random .toProcess file and
 * claims it with an atomic move into spool under a unique name. It then reads the file with
 * retries and either archives it into sent or deletes it. If reading fails, the file is moved back
 * so it can be picked up again.
 */
package messaging;

import app.util.ThreadSleeper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class SpoolQueue implements SpoolApi {

  public static SpoolQueue instance;

  private final File baseDir;
  private final File processingDir;
  private final File sentDir;


  public SpoolQueue(final String repositoryDirectory) {
    this.baseDir = new File(repositoryDirectory);
    // spool holds claimed files. sent keeps processed files, but only when that directory already
    // exists.
    processingDir = new File(repositoryDirectory, "spool");
    sentDir = new File(repositoryDirectory, "sent");
  }

  @Override
  public void enqueue(final String content) {
    // Random UUID names keep concurrent producers from overwriting each other.
    final String name = UUID.randomUUID().toString();
    final File file = new File(baseDir, name + ".preparing");
    ContentWriter.write(file, content);
    try {
      // This atomic rename publishes the message. Consumers list only .toProcess names, so they
      // never see a half-written file.
      Files.move(file.toPath(), Paths.get(baseDir.toString(), name + ".toProcess"), StandardCopyOption.ATOMIC_MOVE);
    }
    catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * One shared instance is returned for every miss or failure. Only a fresh ReadResult has found
   * set to true.
   */
  static ReadResult emptyResult = new ReadResult();

  @Override
  public SpoolApi.ReadResult dequeue() {
    final File fileToProcess = pickPendingFile();
    if (fileToProcess == null) {
      return emptyResult;
    }
    // Created on first use. If mkdirs fails, the move below throws and the call returns
    // emptyResult.
    if (!processingDir.exists()) {
      processingDir.mkdirs();
    }

    // The random suffix keeps claimed names unique even when the same pending name is moved back
    // and claimed again.
    File fileInProcessing = new File(processingDir, fileToProcess.getName() + "." + UUID.randomUUID());
    final String logName = fileInProcessing.getName();
    log("Trying to move to " + logName);
    try {
      // Only one consumer's atomic move of a given file can succeed. A losing consumer, or any
      // other failed move, gets emptyResult and leaves the file where it was.
      Files.move(fileToProcess.toPath(), fileInProcessing.toPath(), StandardCopyOption.ATOMIC_MOVE);
    } catch (Exception ex) {
      return emptyResult;
    }
    try {
      log("Files.move success " + logName);
      fileInProcessing = fileInProcessing.getAbsoluteFile();
      if (!Files.exists(fileInProcessing.toPath())) {
        log("file does not exist!!! " + logName);
        return emptyResult;
      }

      final ReadResult result = new ReadResult();
      result.found = true;

      readWithRetry(fileInProcessing, result);

      // The sent archive is opt-in by existence: without that directory, the processed file is
      // deleted instead.
      if(sentDir.exists()) {
        FileUtils.moveFileToDirectory(fileInProcessing, sentDir, true);
      }
      else {
        Files.delete(fileInProcessing.toPath());
      }
      log("deleted ok, returning "+result.content+" file " + logName);
      return result;
    } catch (Exception ex) {
      log("exception with " + logName);
      handleFailure(ex);
      // The file goes back to the queue, so a later dequeue reads it again.
      try {
        // A failed move back is swallowed, and the file stays under spool, which pickPendingFile
        // does not scan.
        Files.move(fileInProcessing.toPath(), fileToProcess.toPath(), StandardCopyOption.ATOMIC_MOVE);
      } catch (IOException moveBack) {
      }
      return emptyResult;
    }
  }

  private void handleFailure(Exception ex) {
  }

  private void log(String message) {
  }

  /**
   * Makes up to 40 attempts, and after failed attempt n it sleeps 10·n ms. The worst case sleeps
   * 10·(1+…+39) = 7800 ms before throwing RetryExhaustedException.
   */
  private void readWithRetry(File fileInProcessing, ReadResult result) throws IOException {
    int retry = 1;
    final int max = 40;
    while (retry <= max) {
      // A missing file is not retried. RetryException escapes at once, and dequeue's handler then
      // tries the move back.
      if (!fileInProcessing.exists()) {
        throw new RetryException("retry " + retry );
      }
      final int CHUNK = 10; // wait grows linearly: 10 ms times the attempt number
      try {
        readContent(fileInProcessing, result);
        if (retry > 1) {
          log("Retry worked for " + fileInProcessing.getName());
        }
        break;
      } catch (Exception ex) {
        if (retry >= max) {
          log(fileInProcessing.toString() + " exist: " + fileInProcessing.exists());
          throw new RetryExhaustedException();
        }
        ThreadSleeper.sleepMillis(CHUNK * retry);
        retry ++; 
      }
    }
  }

  private class RetryException extends RuntimeException {
    public RetryException(String s) {
     super(s);
    }

  }
  
  private class RetryExhaustedException extends RuntimeException {
  }

  private void readContent(File fileInProcessing, ReadResult result) throws IOException {
    // No encoding is passed, so the platform default charset is used.
    result.content = FileUtils.readFileToString(fileInProcessing);
  }

  Random random = new Random();

  private File pickPendingFile() {
    // Only names ending in .toProcess qualify, so .preparing files still being written are never
    // picked.
    final File[] toProcessList = baseDir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(".toProcess");
      }
    });
    File fileToProcess = null;
    // listFiles returns null when baseDir is missing or unreadable, and that is treated like an
    // empty queue.
    if (toProcessList != null && toProcessList.length > 0) {
      // A random pick spreads concurrent consumers over different files and gives no ordering. For
      // example, with three pending files each has a one-in-three chance.
      fileToProcess = toProcessList[random.nextInt(toProcessList.length)]; 
    }
    return fileToProcess;
  }

}
