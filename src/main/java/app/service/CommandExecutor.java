/*
 * Runs a command line as a child process and returns its exit code. It logs the command, every
 * line the child writes to standard output and error, and the exit code. Two background threads
 * read the child's streams while the calling thread waits for the process to end.
 */
package app.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor implements CommandRunner {
    final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public int execute(String command) {
        try {
            log.info("Exec command [{}]", command);
            Runtime rt = Runtime.getRuntime();
            // Runtime.exec runs the program directly, without a shell, and splits the string on
            // whitespace into arguments.
            Process process = rt.exec(command);
            // The streams are drained before waitFor. A child that fills an unread pipe buffer
            // would block, and waitFor would never return.
            drainStreams(process);
            // waitFor does not wait for the reader threads, so the last output lines may be logged
            // after the exit code.
            int exitCode = process.waitFor();
            process.getOutputStream().close();
            log.info("Exec exit code [{}]", exitCode);
            return exitCode;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void drainStreams(Process process) {
        StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
        StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
        errorGobbler.start();
        outputGobbler.start();
    }

    /**
     * Reads one stream line by line in the platform's default charset until end of stream, logging
     * each line with an ERROR> or OUTPUT> prefix.
     */
    class StreamGobbler extends Thread {
        InputStream is;
        String type;

        StreamGobbler(InputStream is, String type) {
            this.is = is;
            this.type = type;
        }

        @Override
        public void run() {
            try (InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr)) {
                String line;
                while ((line = br.readLine()) != null) {
                    log.info(type + ">" + line);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

}
