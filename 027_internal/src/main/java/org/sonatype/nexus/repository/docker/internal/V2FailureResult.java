/*
 * JSON body of registry v2 errors. The field starts as an empty list and the setter swaps null for
 * an empty list, so getErrors never returns null.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error body of a registry v2 reply: {@code {"errors":[...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V2FailureResult
{
  private List<V2Error> errors = new ArrayList<>();

  public List<V2Error> getErrors() {
    return errors;
  }

  public void setErrors(final List<V2Error> errors) {
    this.errors = errors != null ? errors : new ArrayList<>();
  }
}
