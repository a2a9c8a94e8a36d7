/*
 * JSON shape of one registry v2 API error. It is either bound from JSON or built from a code,
 * message and detail, and mapFromStatus derives one from an HTTP status.
 */
package org.sonatype.nexus.repository.docker.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import org.sonatype.nexus.repository.view.Status;

/**
 * One error of the registry v2 API: {@code {"code","message","detail"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V2Error
{
  private String code;

  private String message;

  /**
   * Typed as Object so it can carry either a string or a map; V2Exception passes both.
   */
  private Object detail;

  /**
   * No-argument constructor used by Jackson when binding.
   */
  public V2Error() {
  }

  public V2Error(final String code, final String message, final Object detail) {
    this.code = code;
    this.message = message;
    this.detail = detail;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Object getDetail() {
    return detail;
  }

  /**
   * Maps a few statuses to error codes and copies the status message. For example, 403 gives
   * DENIED, while 404 or 500 fall through to UNKNOWN; detail is always null here.
   */
  public static V2Error mapFromStatus(final Status status) {
    String code;
    switch (status.getCode()) {
      case 401:
        code = "UNAUTHORIZED";
        break;
      case 403:
        code = "DENIED";
        break;
      case 405:
        code = "UNSUPPORTED";
        break;
      case 416:
        code = "RANGE_INVALID";
        break;
      case 429:
        code = "TOOMANYREQUESTS";
        break;
      default:
        code = "UNKNOWN";
    }
    return new V2Error(code, status.getMessage(), null);
  }

  /**
   * Produces text such as "DENIED: forbidden", with " (detail)" appended only when a detail is
   * set.
   */
  @Override
  public String toString() {
    return code + ": " + message + (detail != null ? " (" + detail + ")" : "");
  }
}
