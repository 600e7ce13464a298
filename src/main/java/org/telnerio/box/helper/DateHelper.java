package org.telnerio.box.helper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Dates as text: ISO-8601 in UTC with milliseconds.
 */
public class DateHelper {

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  public static String format(Date date) {
    return FORMAT.format(date.toInstant());
  }

  /**
   * Takes an ISO-8601 date or date-time, with or without a zone (UTC when none), or the
   * milliseconds since 1970 as digits, which the undo of a removed date hands back.
   * Other text throws IllegalArgumentException.
   */
  public static Date parse(String s) {
    try {
      if (s.matches("-?\\d+")) {
        return new Date(Long.parseLong(s));
      }
      if (s.indexOf('T') < 0) {
        return Date.from(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant());
      }
      try {
        return Date.from(OffsetDateTime.parse(s).toInstant());
      } catch (DateTimeParseException e) {
        return Date.from(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC));
      }
    } catch (DateTimeParseException e) {
      throw new IllegalArgumentException("Incorrect date: " + s, e);
    }
  }
}
