/*
 * Static helpers for null defaults, integer parsing, date formatting, reading streams and
 * classpath resources, and parsing properties text. Checked IOExceptions are rethrown as
 * RuntimeException. parseIntOrDefault and formatDateOrDefault return the supplied default for null
 * input, and parseIntOrDefault also does so for input that does not parse.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class ResourceUtils {

  public static String nullToEmpty(final String strValue) {
    return defaultIfNull(strValue, "");
  }

  public static String defaultIfNull(final String strValue, final String defaultValue) {
    if (strValue == null) {
      return defaultValue;
    }
    return strValue;
  }

  /**
   * Reads the whole stream into memory using the platform default charset. The stream is not
   * closed here, and readResource closes it.
   */
  public static String readStream(final InputStream inputStream) {
    try {
      final StringWriter writer = new StringWriter();
      IOUtils.copy(inputStream, writer);
      return writer.toString();
    }
    catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static int parseInt(final String value) {
    return Integer.parseInt(value);
  }

  /**
   * null is checked first. Any parse failure, such as "12a" or an out-of-range "3000000000",
   * returns defValue.
   */
  public static int parseIntOrDefault(final String anString, final int defValue) {
    if (anString == null) {
      return defValue;
    }
    try {
      return Integer.parseInt(anString);
    }
    catch (final Exception e) {
      return defValue;
    }
  }

  /**
   * A null date gives the empty string.
   */
  public static String formatDate(final Date date, final String format) {
    return formatDateOrDefault(date, format, "");
  }

  public static String formatDateOrDefault(final Date date, final String format, final String ifNull) {
    if (date == null) {
      return ifNull;
    }
    // A new formatter on each call avoids sharing the non-thread-safe SimpleDateFormat. The
    // Italian locale affects month and day names in patterns such as MMM.
    return new SimpleDateFormat(format, Locale.ITALIAN).format(date);
  }

  public static String readResource(final String resourceName) {
    // A name without a leading slash resolves relative to the util package. A missing resource
    // gives a null stream, so readStream fails with an unchecked exception.
    final InputStream inputStream = ResourceUtils.class.getResourceAsStream(resourceName);
    try {
      return readStream(inputStream);
    }
    finally {
      // closeQuietly accepts null and swallows errors from close.
      IOUtils.closeQuietly(inputStream);
    }
  }

  public static Properties parseProperties(final String propertiesString) {
    final Properties result = new Properties();
    try {
      // Accepts standard properties syntax, including key=value or key: value lines and #
      // comments.
      result.load(new StringReader(propertiesString));
      return result;
    }
    catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


}
