/*
 * Sets the Windows system clock from a Date taken as local wall-clock time, converting it to UTC
 * because SetSystemTime expects UTC.
 */
package platform.windows;

import com.sun.jna.platform.win32.WinBase;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WindowsClock {

  public void setSystemTime(Date localDate) {
    final DateTimeZone tz = DateTimeZone.getDefault();
    // The Date's millisecond value is read as local time and shifted by the default zone's offset,
    // so in UTC+2 local 12:00 becomes 10:00 UTC.
    final DateTime date = new DateTime(tz.convertLocalToUTC(localDate.getTime(), false));
    final WinBase.SYSTEMTIME st = new WinBase.SYSTEMTIME();
    // Format UTC
    st.wYear = (short) date.getYear();
    st.wMonth = (short) date.getMonthOfYear();
    st.wDay = (short) date.getDayOfMonth();
    st.wHour = (short) date.getHourOfDay();
    st.wMinute = (short) date.getMinuteOfHour();
    // Milliseconds are never assigned, so the clock is set to a whole second.
    st.wSecond = (short) date.getSecondOfMinute();


    Kernel32Ext.INSTANCE.SetSystemTime(st);
  }
}
