/*
 * Converts between Ruby's Marshal 4.8 byte format and Java values. dumpAsBytes hands the writing
 * to MarshalDump, while load reads with a fresh Reader on each call. The Reader walks the byte
 * array with a single cursor and dispatches on each type byte in read(), recursing for nested
 * values, so bytes are consumed strictly in stream order. Symbols and objects are numbered in two
 * separate tables as they are met, and the ';' and '@' back-references resolve against those
 * tables, so a value shared in the stream comes back as one shared Java instance. Known gem
 * classes become their own Java types, and unknown 'U' and 'u' classes are refused.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes Ruby Marshal 4.8.
 */
public final class Marshal {

  private Marshal() {}

  public static byte[] dumpAsBytes(final Object object) throws IOException {
    return new MarshalDump().toBytes(object);
  }

  /**
   * Strings become {@link String}s, arrays {@link ArrayList}s, hashes {@link LinkedHashMap}s; Gem::Version,
   * Gem::Requirement, Gem::Platform, Gem::Dependency, Gem::Specification and Time become their classes here.
   */
  public static Object load(final byte[] bytes) throws IOException {
    // A new Reader per call keeps one stream's symbol and object tables apart from any other;
    // bytes after the first complete top-level value are left unread.
    return new Reader(bytes).readStream();
  }

  /**
   * One marshal stream with its symbol and object tables, numbered as Ruby numbers them.
   */
  private static final class Reader {

    private final byte[] bytes;

    /**
     * Index of the next unread byte; every read method advances it.
     */
    private int pos;

    /**
     * Every ':' record appends here, and a ';' record refers back by position, counting from zero.
     */
    private final List<Symbol> symbols = new ArrayList<>();

    /**
     * Numbered as '@' links count. A container's slot is reserved before its contents are read, so
     * the container gets the lower number, and the slot holds null until enter fills it.
     */
    private final List<Object> objects = new ArrayList<>();

    Reader(final byte[] bytes) {
      this.bytes = bytes;
    }

    Object readStream() throws IOException {
      int major = readByte();
      int minor = readByte();
      // Only major 4 with minor up to 8 is accepted; 4.9 or 3.8 throws before any value is read.
      if (major != 4 || minor > 8) {
        throw new IOException("incompatible marshal file format (can't be read): format version 4.8 required; "
            + major + "." + minor + " given");
      }
      return read();
    }

    private int readByte() throws IOException {
      if (pos >= bytes.length) {
        throw new IOException("marshal data too short");
      }
      // The mask turns Java's signed byte into 0..255, so the type switches can compare it against
      // characters.
      return bytes[pos++] & 0xff;
    }

    /**
     * Ruby's packed integer.
     */
    private long readLong() throws IOException {
      // Casting back to byte restores the sign of the first byte. 0x7f gives c = 127 and the value
      // 122; 0x80 gives -128 and the value -123. A single byte therefore covers -123..122.
      int c = (byte) readByte();
      if (c == 0) {
        return 0;
      }
      if (c > 4) {
        return c - 5;
      }
      if (c < -4) {
        return c + 5;
      }
      // Codes 1..4 and -1..-4 give the count of little-endian bytes that follow. A negative code
      // starts from all ones, so the high bytes that are not read keep the sign. With c = 2 and
      // bytes 0x2c 0x01 the result is 0x012c = 300; with c = -1 and byte 0x00 the low byte of -1
      // is cleared, giving -256.
      long x = c > 0 ? 0 : -1;
      for (int i = 0; i < Math.abs(c); i++) {
        x &= ~(0xffL << (8 * i));
        x |= (long) readByte() << (8 * i);
      }
      return x;
    }

    private int readInt() throws IOException {
      // Lengths, counts and indexes must fit an int; otherwise Math.toIntExact throws
      // ArithmeticException.
      return Math.toIntExact(readLong());
    }

    private byte[] readBytes() throws IOException {
      int length = readInt();
      // A negative length, or one running past the end, is reported as short data instead of an
      // array exception.
      if (length < 0 || pos + length > bytes.length) {
        throw new IOException("marshal data too short");
      }
      byte[] result = Arrays.copyOfRange(bytes, pos, pos + length);
      pos += length;
      return result;
    }

    /**
     * Gives an object its number before its contents are read and numbered, which keeps Ruby's
     * parent-first order.
     */
    private int reserve() {
      objects.add(null);
      return objects.size() - 1;
    }

    /**
     * Fills a reserved slot and returns the object, so callers can reserve, read and enter in one
     * expression.
     */
    private <T> T enter(final int index, final T object) {
      objects.set(index, object);
      return object;
    }

    private Symbol readSymbol() throws IOException {
      int type = readByte();
      switch (type) {
        case ':':
          // Symbol names are decoded as UTF-8 and go only into the symbol table, never the object
          // table.
          Symbol symbol = Symbol.create(new String(readBytes(), StandardCharsets.UTF_8));
          symbols.add(symbol);
          return symbol;
        case ';':
          int index = readInt();
          if (index >= symbols.size()) {
            throw new IOException("bad symbol");
          }
          return symbols.get(index);
        // An 'I'-wrapped symbol carries encoding variables; they are read only to move the cursor
        // past them.
        case 'I':
          Symbol wrapped = readSymbol();
          readVariables();
          return wrapped;
        default:
          throw new IOException("dump format error for symbol(0x" + Integer.toHexString(type) + ")");
      }
    }

    private Map<Symbol, Object> readVariables() throws IOException {
      Map<Symbol, Object> variables = new LinkedHashMap<>();
      // A count of zero or less gives an empty map; LinkedHashMap keeps the stream order.
      for (int n = readInt(); n > 0; n--) {
        Symbol key = readSymbol();
        variables.put(key, read());
      }
      return variables;
    }

    private Object read() throws IOException {
      int type = readByte();
      switch (type) {
        case '0':
          return null;
        case 'T':
          return Boolean.TRUE;
        case 'F':
          return Boolean.FALSE;
        case 'i':
          long value = readLong();
          // A value that survives the int cast comes back as Integer, otherwise as Long. 65536 is
          // an Integer; 4294967295 (four 0xff bytes) is a Long.
          return value == (int) value ? (Object) (int) value : (Object) value;
        case 'l':
          return readBignum();
        case 'f':
          return readFloat();
        case '"':
          // With no encoding record the bytes are decoded as ISO-8859-1, which maps each byte to
          // one char, so none is lost.
          return enter(reserve(), new String(readBytes(), StandardCharsets.ISO_8859_1));
        case 'I':
          return readIVar();
        case '[': {
          // The list's number is taken before its size and elements are read.
          int index = reserve();
          int size = readInt();
          List<Object> list = enter(index, new ArrayList<>(size));
          for (int i = 0; i < size; i++) {
            list.add(read());
          }
          return list;
        }
        case '{':
        case '}': {
          Map<Object, Object> map = enter(reserve(), new LinkedHashMap<>());
          for (int n = readInt(); n > 0; n--) {
            Object key = read();
            map.put(key, read());
          }
          // '}' is a hash with a default value written after the pairs. The default is read to
          // keep the cursor in step and is then discarded.
          if (type == '}') {
            read();
          }
          return map;
        }
        case ':':
        case ';':
          // Steps back so readSymbol sees the ':' or ';' type byte itself.
          pos--;
          return readSymbol();
        case '@': {
          int index = readInt();
          // The index counts reserved and filled entries alike; anything outside the table is
          // refused.
          if (index < 0 || index >= objects.size()) {
            throw new IOException("dump format error (unlinked)");
          }
          return objects.get(index);
        }
        case 'o': {
          int index = reserve();
          Symbol className = readSymbol();
          // The class symbol comes first, then the instance variables; the object's number was
          // reserved before both.
          return enter(index, newObject(className.name, readVariables()));
        }
        case 'U': {
          int index = reserve();
          Symbol className = readSymbol();
          // The value read here is the object Ruby's marshal_dump returned, which newUserMarshaled
          // unpacks by class.
          return enter(index, newUserMarshaled(className.name, read()));
        }
        case 'u': {
          Symbol className = readSymbol();
          Object object = newUserDefMarshaled(className.name, readBytes());
          // A 'u' record contains only bytes and no nested record, so appending after loading
          // yields the same number a reservation would.
          objects.add(object);
          return object;
        }
        default:
          throw new IOException("dump format error(0x" + Integer.toHexString(type) + ")");
      }
    }

    /**
     * 'I': a string takes its encoding from the variables; the variables of anything else are dropped.
     */
    private Object readIVar() throws IOException {
      int type = readByte();
      if (type == '"') {
        int index = reserve();
        // The bytes are read before the variables because the encoding that decodes them follows
        // them in the stream.
        byte[] raw = readBytes();
        return enter(index, new String(raw, charset(readVariables())));
      }
      if (type == 'u') {
        Symbol className = readSymbol();
        byte[] raw = readBytes();
        // The variables are read before the object is numbered, so any objects inside them take
        // the lower numbers; the variables are then dropped.
        readVariables();
        Object object = newUserDefMarshaled(className.name, raw);
        objects.add(object);
        return object;
      }
      // For any other record, steps back and reads it normally; its variables are consumed and
      // discarded.
      pos--;
      Object object = read();
      readVariables();
      return object;
    }

    private static Charset charset(final Map<Symbol, Object> variables) {
      Object e = variables.get(Symbol.create("E"));
      // E true means UTF-8 and E false means US-ASCII. Otherwise an 'encoding' variable names the
      // charset. With neither, the bytes stay one char per byte. An unknown charset name makes
      // Charset.forName throw.
      if (Boolean.TRUE.equals(e)) {
        return StandardCharsets.UTF_8;
      }
      if (Boolean.FALSE.equals(e)) {
        return StandardCharsets.US_ASCII;
      }
      Object encoding = variables.get(Symbol.create("encoding"));
      return encoding == null ? StandardCharsets.ISO_8859_1 : Charset.forName(encoding.toString());
    }

    private Object readBignum() throws IOException {
      int index = reserve();
      int sign = readByte();
      // The length counts 16-bit words, so n words take 2n bytes. They arrive least significant
      // first and are stored reversed because BigInteger expects big-endian order.
      byte[] little = new byte[readInt() * 2];
      for (int i = 0; i < little.length; i++) {
        little[little.length - 1 - i] = (byte) readByte();
      }
      // Signum 1 reads the bytes as a magnitude; the sign byte is applied afterwards, and only '-'
      // negates.
      BigInteger value = new BigInteger(1, little);
      if (sign == '-') {
        value = value.negate();
      }
      // Values under 64 bits come back as Long: 2^62 is a Long, while 2^63 (64 bits) stays a
      // BigInteger.
      return enter(index, value.bitLength() < 64 ? (Object) value.longValue() : value);
    }

    private Object readFloat() throws IOException {
      int index = reserve();
      String text = new String(readBytes(), StandardCharsets.US_ASCII);
      // Anything from a NUL byte on is ignored.
      int nul = text.indexOf('\0');
      text = nul < 0 ? text : text.substring(0, nul);
      double value;
      // The three specials are spelled in a form that Double.parseDouble would reject with
      // NumberFormatException.
      switch (text) {
        case "inf":
          value = Double.POSITIVE_INFINITY;
          break;
        case "-inf":
          value = Double.NEGATIVE_INFINITY;
          break;
        case "nan":
          value = Double.NaN;
          break;
        default:
          value = Double.parseDouble(text);
      }
      return enter(index, value);
    }

    private static Object newObject(final String className, final Map<Symbol, Object> variables) {
      switch (className) {
        case "Gem::Platform":
          // Built from the @cpu, @os and @version variables; a missing variable arrives as null.
          return new GemPlatform(variables.get(Symbol.create("@cpu")), variables.get(Symbol.create("@os")),
              variables.get(Symbol.create("@version")));
        case "Gem::Dependency":
          return new GemDependency(className, variables);
        default:
          // Gem::Dependency keeps the whole variable map; any other class becomes a generic
          // RubyObject.
          return new RubyObject(className, variables);
      }
    }

    @SuppressWarnings("unchecked")
    private static Object newUserMarshaled(final String className, final Object data) throws IOException {
      switch (className) {
        case "Gem::Version":
          // The dumped value must be a list whose first element is the version; a non-list value
          // fails with ClassCastException.
          return new GemVersion(((List<Object>) data).get(0).toString());
        case "Gem::Requirement":
          return new GemRequirement((List<List<Object>>) ((List<Object>) data).get(0));
        default:
          throw new IOException("undefined class/module " + className);
      }
    }

    private static Object newUserDefMarshaled(final String className, final byte[] data) throws IOException {
      UserDefMarshaled<?> object;
      switch (className) {
        case "Gem::Specification":
          object = new GemSpecification();
          break;
        case "Time":
          object = new RubyTime();
          break;
        default:
          throw new IOException("undefined class/module " + className);
      }
      // The instance starts with defaults, and marshalLoad then replaces its data from the dumped
      // bytes.
      object.marshalLoad(data);
      return object;
    }
  }
}
