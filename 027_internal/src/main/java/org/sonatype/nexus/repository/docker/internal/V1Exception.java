/*
 * Unchecked exceptions for Docker V1 request failures, each carrying an HTTP status code alongside
 * its message. Each subclass fixes the message and status for one case, and those that pass no
 * code get 400.
 */
package org.sonatype.nexus.repository.docker.internal;

public abstract class V1Exception
    extends RuntimeException
{
  private final int httpCode;

  /**
   * Defaults to 400, which InvalidLayerMetadata, InvalidTagName, InvalidChecksum and InvalidJson
   * use.
   */
  protected V1Exception(final String message) {
    this(message, 400);
  }

  protected V1Exception(final String message, final int httpCode) {
    super(message);
    this.httpCode = httpCode;
  }

  public int getHttpCode() {
    return httpCode;
  }

  public static class ImagesNotFound
      extends V1Exception
  {
    public ImagesNotFound() {
      super("images not found", 404);
    }
  }

  public static class RepositoryNotFound
      extends V1Exception
  {
    public RepositoryNotFound() {
      super("Repository not found", 404);
    }
  }

  public static class TagNotFound
      extends V1Exception
  {
    public TagNotFound() {
      super("Tag not found", 404);
    }
  }

  public static class ImageNotFound
      extends V1Exception
  {
    public ImageNotFound() {
      super("Image not found", 404);
    }
  }

  public static class ImageAlreadyExists
      extends V1Exception
  {
    public ImageAlreadyExists() {
      this("Image already exists");
    }

    public ImageAlreadyExists(final String message) {
      super(message, 409);
    }
  }

  public static class InvalidLayerMetadata
      extends V1Exception
  {
    public InvalidLayerMetadata(final String message) {
      super(message);
    }
  }

  public static class InvalidImageId
      extends V1Exception
  {
    /**
     * Reports 404 rather than the default 400.
     */
    public InvalidImageId() {
      super("Invalid image ID", 404);
    }
  }

  public static class InvalidTagName
      extends V1Exception
  {
    public InvalidTagName() {
      // The pattern in the message allows a word character followed by up to 127 word characters,
      // dots or dashes, so tags are 1 to 128 characters long.
      super("Invalid tag name (must match '^[\\w][\\w.-]{0,127}$')");
    }
  }

  public static class InvalidChecksum
      extends V1Exception
  {
    public InvalidChecksum(final String message) {
      super(message);
    }
  }

  public static class InvalidJson
      extends V1Exception
  {
    public InvalidJson() {
      super("Invalid JSON");
    }

    public InvalidJson(final String message) {
      super(message);
    }
  }

  public static class OldDocker
      extends V1Exception
  {
    public OldDocker() {
      super("This endpoint does not support Docker daemons older than 0.10", 412);
    }

    public OldDocker(final String message) {
      // The given message is extended with upgrade advice; both constructors report 412.
      super(message + ". If you are using the Docker daemon, you should upgrade to version 0.10 or later", 412);
    }
  }

  public static class FailedToRetrieveToken
      extends V1Exception
  {
    public FailedToRetrieveToken() {
      // Status 502 reports the failure as coming from the configured index rather than from the
      // client.
      super("Failed to retrieve authentication token from configured index", 502);
    }
  }
}
