/*
 * Serializes Java values into Ruby's Marshal byte format, version 4.8. toBytes writes the version
 * header and hands the root to writeObject, which picks a DumpVisitor from the dumpers table by
 * the value's defining class. Each visitor writes a type byte and recurses through writeObject for
 * nested values. Two tables are shared across the whole walk: the symbol factory, so each symbol
 * is spelled out once and later written as an index, and the object cache, so a container or
 * string seen again is written as an '@' link. Neither the buffer nor these tables is reset, so
 * each instance serves one toBytes call.
 */
package org.sonatype.nexus.repository.rubygems.marshal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java implementation to dump Java objects into the ruby marshal format.
 * The accepted classes correspond to the classes parsed by {@link Marshal}.
 */
public class MarshalDump {

  /**
   * Table of classes reflecting classes parsed in {@link Marshal}.
   */
  private static Map<Class<?>, DumpVisitor> dumpers = new HashMap<>();

  static {
    // Keys here must match what getDefiningClass returns; Integer and Long share the number
    // writer, and List and Collection share the array writer.
    dumpers.put(Boolean.class, new BooleanVisitor());
    dumpers.put(Integer.class, new NumberVisitor());
    dumpers.put(Long.class, new NumberVisitor());
    dumpers.put(List.class, new ListVisitor());
    dumpers.put(Collection.class, new ListVisitor());
    dumpers.put(Map.class, new MapVisitor());
    dumpers.put(Symbol.class, new SymbolVisitor());
    dumpers.put(RawString.class, new RawStringVisitor());
    dumpers.put(String.class, new StringVisitor());
    dumpers.put(UserMarshaled.class, new UserMarshaledVisitor());
    dumpers.put(RubyObject.class, new RubyObjectVisitor());
    dumpers.put(Marshaled.class, new RubyObjectWrapperVisitor());
    dumpers.put(IVar.class, new IVarVisitor());
    dumpers.put(UserDefMarshaled.class, new BytesVisitor());
  }

  /**
   * Holds the output of the single dump this instance performs.
   */
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  /**
   * A representation of the current symbol table.
   * Each symbol has an entry, that may be referenced directly or indirectly.
   */
  private final Symbol.Factory factory = new Symbol.Factory();

  /**
   * Cache for serialized objects, used to write back-references to objects already written.
   */
  private final ObjectCache cache = new ObjectCache();

  /**
   * Serializes the given object into ruby marshal format.
   *
   * @param object object to be serialized
   * @return serialized object as byte array
   */
  public byte[] toBytes(Object object) throws IOException {
    // Major and minor format version bytes that come before the root object.
    buffer.write(4);
    buffer.write(8);

    writeObject(object);

    return buffer.toByteArray();
  }

  /**
   * Serializes the given object into ruby marshal format.
   *
   * @param object object to be serialized
   */
  @SuppressWarnings("unchecked")
  private void writeObject(Object object) throws IOException {
    // Null is Ruby nil, written as the single byte '0'.
    if (object == null) {
      buffer.write('0');
    } else {
      Class<?> clazz = getDefiningClass(object);
      // A class with no writer fails the whole dump, and the message names both the resolved class
      // and the value's own class.
      if (!dumpers.containsKey(clazz)) {
        throw new RuntimeException("no such key "+clazz+" superclass of "+object.getClass());
      }
      DumpVisitor visitor = dumpers.get(clazz);
      visitor.accept(this, object);
    }
  }

  /**
   * Maps a value to its dumpers key. Interfaces are tested in a fixed order: a value that is both
   * a List and a Map goes to the array writer, IVar wins over Marshaled, and UserMarshaled and
   * UserDefMarshaled win over plain Marshaled. Other values climb their superclass chain and stop
   * just below Object or Number, so Integer and Long stay themselves and a subclass resolves to
   * its topmost ancestor.
   */
  private Class<?> getDefiningClass(Object object) {
    if (object instanceof List) {
      return List.class;
    }
    if (object instanceof Map) {
      return Map.class;
    }
    if (object instanceof Collection) {
      return Collection.class;
    }
    if (object instanceof IVar) {
      return IVar.class;
    }
    if (object instanceof Marshaled) {
      if (object instanceof UserMarshaled) {
        return UserMarshaled.class;
      }
      if (object instanceof UserDefMarshaled) {
        return UserDefMarshaled.class;
      }
      return Marshaled.class;
    }
    if (object instanceof RubyObject) {
      return RubyObject.class;
    }

    Class<?> clazz = object.getClass();
    while (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class && clazz.getSuperclass() != Number.class) {
      clazz = clazz.getSuperclass();
    }
    return clazz;
  }


  /**
   * Ruby's compact long encoding: 0 is a single zero byte, 1..122 are stored as value+5 (10
   * becomes 15), and -123..-1 as value-5 (-1 becomes byte 0xFA). Larger magnitudes are a signed
   * length byte followed by the two's-complement bytes, least significant first.
   */
  private void writeRawInteger(long value) {
    if (value > 0) {
      if (value >= 123) {
        // For example, 300 gives big-endian bytes 01 2C and is written as 02 2C 01, while 200
        // gives 00 C8, whose sign byte is dropped so it is written as 01 C8.
        byte[] bytes = BigInteger.valueOf(value).toByteArray();

        //remove leading 0 byte
        if (bytes[0] == 0) {
          bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }

        buffer.write(bytes.length);
        for (int j = bytes.length - 1; j > -1; j--) {
          buffer.write(bytes[j]);
        }
      } else {
        buffer.write(((int) value) + 5);
      }
    } else if (value < 0) {
      if (value <= -124) {
        // For example, -200 gives FF 38, the FF sign byte is dropped and FF 38 is written with FF
        // meaning one byte; -300 gives FE D4, which is written as FE D4 FE.
        byte[] bytes = BigInteger.valueOf(value).toByteArray();

        //remove leading 0xFF
        if (bytes[0] == -1) {
          bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }

        buffer.write(-bytes.length);
        for (int j = bytes.length - 1; j > -1; j--) {
          buffer.write(bytes[j]);
        }
      } else {
        buffer.write(((int) value) - 5);
      }
    } else {
      buffer.write(0);
    }
  }

  /**
   * Length-prefixed byte run, used as the body of strings, symbols and user-defined dumps.
   */
  private void writeBytes(byte[] bytes) throws IOException {
    writeRawInteger(bytes.length);
    buffer.write(bytes);
  }

  interface DumpVisitor<T> {
    void accept(MarshalDump dump, T obj) throws IOException;
  }

  /**
   * The first use of a symbol writes ':' with its UTF-8 name and registers it, and later uses
   * write ';' plus the index the factory gave it. Those indexes must follow first-appearance order
   * for a reader to resolve them.
   */
  private void writeSymbol(Symbol symbol) throws IOException {
    int index = factory.indexOf(symbol);
    if (index < 0) {
      factory.create(symbol.name);
      buffer.write(':');
      writeBytes(symbol.name.getBytes(Charset.forName("UTF-8")));
    } else {
      buffer.write(';');
      writeRawInteger(index);
    }
  }

  /**
   * 'I' is followed by the wrapped object and then its instance-variable map. Only the inner object
   * takes a cache entry, as in Ruby, so a wrapper seen again is written as a link to that entry.
   */
  private void writeIVar(IVar<?> ivar) throws IOException {
    if (cache.indexOf(ivar.getInstance()) == -1) {
      buffer.write('I');
      writeObject(ivar.getInstance());
      writeRawMap(ivar.getData());
    } else {
      writeObjectReference(ivar.getInstance());
    }
  }

  /**
   * Writes a count, then key/value pairs with no leading type byte; the enclosing 'I' or 'o' byte
   * already says a map follows.
   */
  private void writeRawMap(Map<Symbol, Object> map) throws IOException {
    writeRawInteger(map.size());
    for (Map.Entry<Symbol, Object> entry : map.entrySet()) {
      writeObject(entry.getKey());
      writeObject(entry.getValue());
    }
  };

  /**
   * The collection enters the cache before its elements, so it takes its object index ahead of
   * them, in the order a reader numbers objects while decoding.
   */
  static class ListVisitor implements DumpVisitor<Collection<?>> {
    @Override
    public void accept(MarshalDump dump, Collection<?> list) throws IOException {
      if (!dump.writeObjectReference(list)) {
        dump.buffer.write('[');
        dump.writeRawInteger(list.size());
        for (Object obj : list) {
          dump.writeObject(obj);
        }
      }
    }
  }

  /**
   * Written as '{', the entry count, then each key followed by its value; like arrays, the map is
   * cached before its entries.
   */
  static class MapVisitor implements DumpVisitor<Map<Object, Object>> {
    @Override
    public void accept(MarshalDump dump, Map<Object, Object> map) throws IOException {
      if (!dump.writeObjectReference(map)) {
        dump.buffer.write('{');
        dump.writeRawInteger(map.size());
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
          dump.writeObject(entry.getKey());
          dump.writeObject(entry.getValue());
        }
      }
    }
  }


  /**
   * Integers and longs become 'i' plus the compact encoding and take no cache entry, so a repeated
   * number is written out in full each time.
   */
  static class NumberVisitor implements DumpVisitor<Number> {

    @Override
    public void accept(MarshalDump dump, Number val){
      dump.buffer.write('i');
      dump.writeRawInteger(val.longValue());
    }
  }

  /**
   * Writes a string as an IVar wrapping its raw bytes, with the encoding flag E set.
   */
  static class StringVisitor implements DumpVisitor<String> {

    @Override
    public void accept(MarshalDump dump, String string) throws IOException {
      IVar<RawString> ivar = new IVar<>(new RawString(string));
      ivar.put(Symbol.create("E"), true);
      dump.writeIVar(ivar);
    }
  }

  static class SymbolVisitor implements DumpVisitor<Symbol> {
    @Override
    public void accept(MarshalDump dump, Symbol sym) throws IOException {
      dump.writeSymbol(sym);
    }
  }

  /**
   * True and false are the single bytes 'T' and 'F' and take no cache entry.
   */
  static class BooleanVisitor implements DumpVisitor<Boolean> {

    @Override
    public void accept(MarshalDump dump, Boolean bool){
      if (bool) {
        dump.buffer.write('T');
      } else {
        dump.buffer.write('F');
      }
    }
  }

  static class IVarVisitor implements DumpVisitor<IVar<?>> {

    @Override
    public void accept(MarshalDump dump, IVar<?> ivar) throws IOException {
      dump.writeIVar(ivar);
    }
  }

  /**
   * Writes a bare byte string with no encoding instance variables: '"' then the length and bytes,
   * or a link if it was already written.
   */
  static class RawStringVisitor implements DumpVisitor<RawString> {
    @Override
    public void accept(MarshalDump dump, RawString string) throws IOException {
      if (!dump.writeObjectReference(string)) {
        dump.buffer.write('"');
        dump.writeBytes(string.getBytes());
      }
    }
  }

  /**
   * Writes 'u', the class symbol, then the object's own marshalDump bytes as one length-prefixed
   * run; for GemSpecification those bytes are its separately marshalled slot list.
   */
  static class BytesVisitor implements DumpVisitor<UserDefMarshaled<?>> {
    @Override
    public void accept(MarshalDump dump, UserDefMarshaled<?> obj) throws IOException {
      if (!dump.writeObjectReference(obj)) {
        dump.buffer.write('u');
        dump.writeSymbol(obj.className);
        dump.writeBytes(obj.marshalDump());
      }
    }
  }

  /**
   * Writes 'o', the class symbol, then the object's field map as instance-variable pairs.
   */
  static class RubyObjectVisitor implements DumpVisitor<RubyObject> {
    @SuppressWarnings("unchecked")
    @Override
    public void accept(MarshalDump dump, RubyObject obj) throws IOException {
      if (!dump.writeObjectReference(obj)) {
        dump.buffer.write('o');
        dump.writeSymbol(obj.className);
        dump.writeRawMap((Map) obj.getData());
      }
    }
  }

  /**
   * Writes whatever marshalDump returns in place of the wrapper; the wrapper itself takes no cache
   * entry.
   */
  static class RubyObjectWrapperVisitor implements DumpVisitor<Marshaled<?>> {
    @SuppressWarnings("unchecked")
    @Override
    public void accept(MarshalDump dump, Marshaled<?> wrappedObj) throws IOException {
      Object obj = wrappedObj.marshalDump();
      dump.writeObject(obj);
    }
  }

  /**
   * Writes 'U', the class symbol, then the marshalDump result as a full nested object, whereas 'u'
   * writes raw bytes.
   */
  static class UserMarshaledVisitor implements DumpVisitor<UserMarshaled<?>> {
    @SuppressWarnings("unchecked")
    @Override
    public void accept(MarshalDump dump, UserMarshaled<?> obj) throws IOException {
      if (!dump.writeObjectReference(obj)) {
        dump.buffer.write('U');
        dump.writeSymbol(obj.className);
        dump.writeObject(obj.marshalDump());
      }
    }
  }

  /**
   * For a value already written, writes '@' and its cached index and returns true; otherwise
   * caches the value and returns false so the caller writes the full body.
   */
  private boolean writeObjectReference(Object object){
    int index = cache.indexOf(object);
    if(index == -1){
      cache.add(object);
      return false;
    } else {
      buffer.write('@');
      writeRawInteger(index);
      return true;
    }
  }
}
