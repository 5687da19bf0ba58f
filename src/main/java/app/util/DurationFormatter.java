/*
 * The instance method and the static method return the same text.
 */
package app.util;

import java.util.Locale;

/**
 * 把毫秒时长格式化为"分:秒"，超过一小时为"时:分:秒"
 */
public class DurationFormatter {

  public String format(long durationMs) {
    return formatLimit(durationMs);
  }

  public static String formatLimit(long durationMs) {
    // Integer division drops fractions. For example, 3,725,000 ms becomes 3725 s and shows as
    // "1:02:05", while 65,000 ms shows as "01:05".
    long seconds = durationMs / 1000;
    long hours = seconds / 3600;
    long minutes = (seconds % 3600) / 60;
    long secs = seconds % 60;
    if (hours > 0) {
      return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
    }
    return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
  }
}
