package org.sonatype.nexus.repository.rubygems.marshal;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A Gem::Platform ('o' record with @cpu, @os and @version).
 */
public class GemPlatform extends RubyObject {

  public static final GemPlatform RUBY = new GemPlatform(null, "ruby", null);

  GemPlatform(final Object cpu, final Object os, final Object version) {
    super("Gem::Platform");
    put("@cpu", cpu);
    put("@os", os);
    put("@version", version);
  }

  /**
   * "ruby" in any case is {@link #RUBY}; otherwise one part is the os, two are cpu and os, and more
   * are cpu, os and the rest as version.
   */
  public static GemPlatform parse(final String platform) {
    if ("ruby".equalsIgnoreCase(platform)) {
      return RUBY;
    }
    String[] parts = platform.split("-");
    if (parts.length == 1) {
      return new GemPlatform(null, parts[0], null);
    }
    if (parts.length == 2) {
      return new GemPlatform(parts[0], parts[1], null);
    }
    return new GemPlatform(parts[0], parts[1], String.join("-", Arrays.asList(parts).subList(2, parts.length)));
  }

  public String toPlatformString() {
    return Stream.of(get("@cpu"), get("@os"), get("@version")).filter(Objects::nonNull).map(Object::toString)
        .collect(Collectors.joining("-"));
  }

  @Override
  public String toString() {
    return toPlatformString();
  }
}
