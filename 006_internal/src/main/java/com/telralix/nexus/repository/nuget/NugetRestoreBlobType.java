package com.telralix.nexus.repository.nuget;

/**
 * The kinds of NuGet blob a restore tells apart.
 */
public enum NugetRestoreBlobType
{
  V2_BLOB_PACKAGE,
  V3_BLOB_PACKAGE,
  V3_BLOB_METADATA
}
