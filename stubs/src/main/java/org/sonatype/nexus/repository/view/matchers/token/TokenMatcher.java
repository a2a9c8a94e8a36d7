// Stand-in for the repository-manager core: route matcher that keeps the matched tokens in the context.
package org.sonatype.nexus.repository.view.matchers.token;

import java.util.Map;

import org.sonatype.nexus.repository.view.Context;

public class TokenMatcher
{
  public interface State
  {
    Map<String, String> tokens();
  }

  private final TokenParser parser;

  public TokenMatcher(final String pattern) {
    this.parser = new TokenParser(pattern);
  }

  public boolean matches(final Context context) {
    Map<String, String> tokens = parser.parse(context.getRequest().getPath());
    if (tokens == null) {
      return false;
    }
    context.getAttributes().set(State.class, () -> tokens);
    return true;
  }
}
