package org.sonatype.nexus.repository.docker.internal;

/**
 * A chunk of an upload whose range does not continue the bytes already received.
 */
public class InvalidUploadRangeException
    extends Exception
{
  public InvalidUploadRangeException(final String message) {
    super(message);
  }
}
