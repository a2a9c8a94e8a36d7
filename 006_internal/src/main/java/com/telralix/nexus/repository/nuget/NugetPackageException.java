package com.telralix.nexus.repository.nuget;

/**
 * A NuGet package that cannot be read: not a zip, no nuspec, or a nuspec without id or version.
 */
public class NugetPackageException
    extends Exception
{
  public NugetPackageException(final String message) {
    super(message);
  }

  public NugetPackageException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
