// Stand-in for the repository-manager core: content that does not fit its name or declared type.
package org.sonatype.nexus.repository;

public class InvalidContentException
    extends RuntimeException
{
  public InvalidContentException(final String message) {
    super(message);
  }

  public InvalidContentException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
