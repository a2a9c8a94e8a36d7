// Stand-in for the IQ client library: incomplete or invalid component coordinates.
package com.telralix.clm.dto.model.component;

public class InvalidComponentIdentifierException
    extends Exception
{
  public InvalidComponentIdentifierException(final String message) {
    super(message);
  }
}
