// Stand-in for the repository-manager core: the status of a response; successful means a 2xx code.
package org.sonatype.nexus.repository.view;

public class Status
{
  private final int code;

  private Status(final int code) {
    this.code = code;
  }

  public static Status success(final int code) {
    return new Status(code);
  }

  public static Status failure(final int code) {
    return new Status(code);
  }

  public boolean isSuccessful() {
    return code >= 200 && code < 300;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    return String.valueOf(code);
  }
}
