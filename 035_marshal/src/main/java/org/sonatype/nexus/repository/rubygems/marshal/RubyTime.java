/*
 * Keeps a Ruby Time as an Instant and converts it three ways: from parses YAML text, formatted
 * prints ISO-8601, and marshalDump and marshalLoad pack and unpack the 8-byte 'u' payload.
 * Marshal.load calls the no-argument constructor and then marshalLoad, so the default of today's
 * midnight is replaced there. Every conversion works in UTC.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Ruby Time in UTC, marshalled as 'u' with Ruby's 8-byte form.
 */
public class RubyTime extends UserDefMarshaled<Instant> {

  /**
   * A date, then an optional time with an optional fraction, then an optional zone that is Z or an
   * offset such as +09:00, +0900 or +9.
   */
  private static final Pattern YAML_TIME = Pattern.compile(
      "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[Tt ]+(\\d{1,2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?)?\\s*(Z|[+-]\\d{1,2}(?::?\\d{2})?)?");

  /**
   * Today at 00:00 UTC.
   */
  public RubyTime() {
    this(LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC));
  }

  private RubyTime(final Instant instant) {
    super("Time", instant);
  }

  /**
   * From a YAML time such as "2021-07-09 00:00:00.000000000 Z"; null gives null.
   */
  public static RubyTime from(final String time) {
    if (time == null) {
      return null;
    }
    Matcher m = YAML_TIME.matcher(time.trim());
    if (!m.matches()) {
      throw new IllegalArgumentException("Malformed time " + time);
    }
    // The fraction is padded with zeros and cut to nine digits to give nanoseconds: ".5" becomes
    // 500000000, and longer fractions are truncated.
    LocalDateTime local = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
        Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
        m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)),
        m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "000000000").substring(0, 9)));
    ZoneOffset offset = m.group(8) == null || "Z".equals(m.group(8)) ? ZoneOffset.UTC : ZoneOffset.of(m.group(8));
    return new RubyTime(local.toInstant(offset));
  }

  /**
   * ISO-8601 in UTC, e.g. 2021-07-09T00:00:00Z.
   */
  public String formatted() {
    return DateTimeFormatter.ISO_INSTANT.format(getData());
  }

  /**
   * Two little-endian words: p = 1 | utc | year-1900 | month-1 | day | hour, s = minute | second | microsecond.
   */
  @Override
  public byte[] marshalDump() {
    LocalDateTime t = LocalDateTime.ofInstant(getData(), ZoneOffset.UTC);
    // For 2021-07-09 01:02:03, year 121 sits at bit 14, month 6 at bit 10, day 9 at bit 5 and hour
    // 1 in the low five bits.
    int p = 1 << 31 | 1 << 30 | (t.getYear() - 1900) << 14 | (t.getMonthValue() - 1) << 10 | t.getDayOfMonth() << 5
        | t.getHour();
    // The division drops nanoseconds below a microsecond, so a round trip keeps only microseconds.
    int s = t.getMinute() << 26 | t.getSecond() << 20 | t.getNano() / 1000;
    return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(p).putInt(s).array();
  }

  @Override
  public void marshalLoad(final byte[] bytes) throws IOException {
    // Fewer than eight bytes cannot hold both words; any extra bytes are ignored.
    if (bytes.length < 8) {
      throw new IOException("marshaled time format differ");
    }
    ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    int p = buffer.getInt();
    int s = buffer.getInt();
    // The masks use the same widths as marshalDump, which also strips the flag bits 30 and 31 from
    // the year field.
    setData(LocalDateTime.of(1900 + (p >> 14 & 0xffff), (p >> 10 & 0xf) + 1, p >> 5 & 0x1f, p & 0x1f,
        s >>> 26 & 0x3f, s >> 20 & 0x3f, (s & 0xfffff) * 1000).toInstant(ZoneOffset.UTC));
  }

  @Override
  public String toString() {
    return formatted();
  }
}
