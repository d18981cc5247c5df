package meridian.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateUtil {
  /**
   * parse(String) may stop before the end of the text, so longer formats come first. Otherwise a
   * date-only format would accept a date-time and drop the time.
   */
  private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
      "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

  /** Parses an ISO-8601 date or date-time (local time unless it names a zone); null if none fits. */
  public static Calendar toCalendar(String text) {
    if (text == null) {
      return null;
    }
    for (String format : FORMATS) {
      // A new parser on each try, because SimpleDateFormat is not thread-safe.
      SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
      parser.setLenient(false);
      try {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parser.parse(text.trim()));
        return calendar;
      } catch (ParseException e) {
        // try the next format
      }
    }
    return null;
  }
}
