/*
 * Shares one SimpleDateFormat whose pattern gives year-month-day, a literal T, time with
 * milliseconds and a numeric zone offset such as +0000, in the English locale. SimpleDateFormat is
 * not thread-safe, so formatting and parsing are synchronized, and formatMillis goes through
 * formatDate. parseDate returns null on unparseable input.
 */
package com.ixtelin.androidsdk;

import com.ixtelin.androidsdk.support.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

  private static TimeHelper instance = new TimeHelper();
  private SimpleDateFormat formatter =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

  public static TimeHelper getInstance() {
    return instance;
  }

  public synchronized String formatDate(Date date) {
    return formatter.format(date);
  }

  public String formatMillis(long time) {
    return formatDate(new Date(time));
  }

  public synchronized Date parseDate(String strDate) {
    Date date = null;
    try {
      date = formatter.parse(strDate);
    } catch (ParseException e) {
      DebugLog.debug("ApxTime", "", e);
    }
    return date;
  }
}
