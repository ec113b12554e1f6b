/*
 * Keeps the Windows system clock near NTP time from a background task: start launches a loop that
 * compares the clock with an NTP server once a day and, when they differ by more than 90 seconds,
 * sets the clock to local time plus the measured offset.
 */
package app.system.clock;

import app.util.ThreadSleeper;

import basic.heap.BackgroundTask;

import java.util.Date;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import platform.windows.WindowsClock;

public class ClockChecker {
    final Logger log = LoggerFactory.getLogger(getClass());

    public static void start() {
        new ClockChecker().scheduleCheck();
    }

    private void scheduleCheck() {
        new BackgroundTask().start("system-clock-check", new Runnable() {
            @Override
            public void run() {
                checkLoop();
            }
        });
    }

    private void checkLoop() {
        log.info("System clock check started");
        try {
            for (; ; ) {
                checkClockOffset();
                // Waits 86,400,000 ms, one day, between checks; an exception that escapes a check
                // or the sleep ends the loop after it is logged.
                ThreadSleeper.sleepMillis(24 * 60 * 60 * 1000);
            }
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    private void checkClockOffset() {
        NtpData ntpData;
        try {
            NtpClient client = new NtpClient();
            ntpData = client.query();
        } catch (Exception ex) {
            log.warn("", ex);
            // A failed query skips only this round, and the next attempt comes a day later.
            return;
        }

        // Correct the system clock when it is more than 90 seconds off the NTP time
        if (Math.abs(ntpData.offset) > 90) {
            LocalDateTime oldTime = new LocalDateTime();
            // The offset is in seconds, so 120.5 becomes +120500 ms; a negative offset moves the
            // clock back.
            Date newTime = new Date(oldTime.toDate().getTime() + (long) (ntpData.offset * 1000));

            WindowsClock clock = new WindowsClock();
            clock.setSystemTime(newTime);
            log.error("system clock offset in second was " + ntpData.offset + " new: " + new LocalDateTime(newTime.getTime()).toString() + " old: " + oldTime.toString());
        }
    }
}
