// Stand-in for the repository-manager core: interprets the SQL-like filter texts of content queries.
package org.sonatype.nexus.repository.content.fluent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * In Nexus this MyBatis-style filter text runs as SQL; this stub reads only "=", IS NOT NULL and
 * LIKE clauses joined by AND, and throws IllegalArgumentException on anything else.
 */
class Filter<T>
    implements Predicate<T>
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static final Pattern AND = Pattern.compile("\\s+AND\\s+", Pattern.CASE_INSENSITIVE);

  private static final Pattern EQUALS = Pattern.compile("(\\S+?)\\s*=\\s*#\\{filterParams\\.(\\w+)}");

  private static final Pattern NOT_NULL = Pattern.compile("(\\S+)\\s+IS\\s+NOT\\s+NULL", Pattern.CASE_INSENSITIVE);

  private static final Pattern LIKE = Pattern.compile("(\\S+)\\s+LIKE\\s+#\\{filterParams\\.(\\w+)}",
      Pattern.CASE_INSENSITIVE);

  private final List<Predicate<T>> clauses = new ArrayList<>();

  Filter(final String filter, final Map<String, Object> params, final BiFunction<T, String, Object> columns) {
    for (String clause : AND.split(filter.trim())) {
      Matcher matcher;
      if ((matcher = EQUALS.matcher(clause)).matches()) {
        String column = matcher.group(1);
        Object value = params.get(matcher.group(2));
        clauses.add(record -> Objects.equals(columns.apply(record, column), value));
      }
      else if ((matcher = NOT_NULL.matcher(clause)).matches()) {
        String column = matcher.group(1);
        clauses.add(record -> columns.apply(record, column) != null);
      }
      else if ((matcher = LIKE.matcher(clause)).matches()) {
        String column = matcher.group(1);
        Pattern pattern = like(String.valueOf(params.get(matcher.group(2))));
        clauses.add(record -> {
          Object value = columns.apply(record, column);
          return value != null && pattern.matcher(value.toString()).matches();
        });
      }
      else {
        throw new IllegalArgumentException("Unsupported filter clause: " + clause);
      }
    }
  }

  @Override
  public boolean test(final T record) {
    return clauses.stream().allMatch(clause -> clause.test(record));
  }

  /**
   * H2 and PostgreSQL LIKE treat backslash as an escape by default; this translation quotes it as
   * a literal character.
   */
  static Pattern like(final String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      if (c == '%') {
        regex.append(".*");
      }
      else if (c == '_') {
        regex.append('.');
      }
      else {
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    return Pattern.compile(regex.toString(), Pattern.DOTALL);
  }

  static String text(final Map<String, Object> attributes) {
    try {
      return MAPPER.writeValueAsString(attributes);
    }
    catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }
}
