/*
 * Produces millisecond-resolution timestamp strings and appends a counter when calls land in the
 * same millisecond.
 */
package location;

import java.util.Date;

import util.ResourceUtils;

public class TimestampGenerator {
  private static String lastStamp;
  private static int counter;
  
  /**
   * Synchronized because lastStamp and counter are shared static state. For example, three calls
   * within one millisecond give T, T_1 and T_2.
   */
  public static synchronized String nextStamp(){
    String time = ResourceUtils.formatDate(new Date(), "yyyy-MM-dd---HH-mm-ss-SSS");
    if(!time.equals(lastStamp)){
      lastStamp = time;
      counter = 0;
    }
    else{
      counter++;
      time = time + "_" + counter;
    }
    return time;
  }
}
