package com.telralix.nexus.repository.nuget;

/**
 * The id and version of a NuGet package.
 */
public class NugetPackageCoords
{
  private final String id;

  private final String version;

  public NugetPackageCoords(final String id, final String version) {
    this.id = id;
    this.version = version;
  }

  public String getId() {
    return id;
  }

  public String getVersion() {
    return version;
  }
}
