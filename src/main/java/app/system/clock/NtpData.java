/*
 * Holds one NTP query result; ClockChecker reads offset as seconds.
 */
package app.system.clock;

import java.util.Date;

public class NtpData {
    double delay;
    double offset;
    double dispersion;
    public Date time;
}
