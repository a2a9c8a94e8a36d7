// Stand-in for the repository-manager core: HTTP status with its reason phrase.
package org.sonatype.nexus.repository.view;

import java.util.Locale;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

public class Status
{
  private final int code;

  private final String message;

  private Status(final int code) {
    this.code = code;
    this.message = EnglishReasonPhraseCatalog.INSTANCE.getReason(code, Locale.ENGLISH);
  }

  public static Status success(final int code) {
    return new Status(code);
  }

  public static Status failure(final int code) {
    return new Status(code);
  }

  public int getCode() {
    return code;
  }

  /**
   * Unlike the real class, only the 2xx range decides success, not the factory used.
   */
  public boolean isSuccessful() {
    return code >= 200 && code < 300;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return code + " " + message;
  }
}
