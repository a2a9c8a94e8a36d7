// Stand-in for the repository-manager core: parses paths against patterns with {name} and {name:regex} tokens.
package org.sonatype.nexus.repository.view.matchers.token;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenParser
{
  private final Pattern pattern;

  private final List<String> names = new ArrayList<>();

  public TokenParser(final String template) {
    StringBuilder regex = new StringBuilder();
    int i = 0;
    while (i < template.length()) {
      int open = template.indexOf('{', i);
      if (open < 0) {
        regex.append(Pattern.quote(template.substring(i)));
        break;
      }
      if (open > i) {
        regex.append(Pattern.quote(template.substring(i, open)));
      }
      int depth = 0;
      int close = open;
      for (; close < template.length(); close++) {
        char c = template.charAt(close);
        if (c == '{') {
          depth++;
        }
        else if (c == '}' && --depth == 0) {
          break;
        }
      }
      String token = template.substring(open + 1, close);
      int colon = token.indexOf(':');
      names.add(colon < 0 ? token : token.substring(0, colon));
      regex.append("(?<t").append(names.size() - 1).append('>')
          .append(colon < 0 ? "[^/]+" : token.substring(colon + 1)).append(')');
      i = close + 1;
    }
    this.pattern = Pattern.compile(regex.toString());
  }

  public Map<String, String> parse(final String path) {
    Matcher matcher = pattern.matcher(path);
    if (!matcher.matches()) {
      return null;
    }
    Map<String, String> tokens = new LinkedHashMap<>();
    for (int i = 0; i < names.size(); i++) {
      tokens.put(names.get(i), matcher.group("t" + i));
    }
    return tokens;
  }
}
