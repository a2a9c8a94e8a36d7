/*
 * An immutable value object that carries one application and its report options to an analyzer.
 * The constructor stores all six values as given and the getters return them, except
 * getProprietaryPackages, which parses the raw comma-separated string each time it is called.
 */
package com.telralix.nexus.ahc.internal;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.sonatype.nexus.common.io.InputStreamSupplier;

/**
 * An application to analyse: either a file on disk or a stream with its file name.
 */
public class ApplicationAnalysisRequest
{
  private final InputStreamSupplier applicationInputStreamSupplier;

  private final File applicationFile;

  private final String applicationFilename;

  /**
   * Kept exactly as passed, since nothing in this class hashes or checks it.
   */
  private final String reportPassword;

  private final String reportLabel;

  /**
   * Raw comma-separated text, parsed only when read.
   */
  private final String proprietaryPackages;

  public ApplicationAnalysisRequest(
      final InputStreamSupplier applicationInputStreamSupplier,
      final File applicationFile,
      final String applicationFilename,
      final String reportPassword,
      @Nullable final String reportLabel,
      @Nullable final String proprietaryPackages)
  {
    this.applicationInputStreamSupplier = applicationInputStreamSupplier;
    this.applicationFile = applicationFile;
    this.applicationFilename = applicationFilename;
    this.reportPassword = reportPassword;
    this.reportLabel = reportLabel;
    this.proprietaryPackages = proprietaryPackages;
  }

  public InputStreamSupplier getApplicationInputStreamSupplier() {
    return applicationInputStreamSupplier;
  }

  public File getApplicationFile() {
    return applicationFile;
  }

  public String getApplicationFilename() {
    return applicationFilename;
  }

  public String getReportPassword() {
    return reportPassword;
  }

  public String getReportLabel() {
    return reportLabel;
  }

  /**
   * The comma separated packages, trimmed, without empty parts; none when not given.
   */
  public Collection<String> getProprietaryPackages() {
    if (proprietaryPackages == null) {
      return Collections.emptyList();
    }
    // For " com.acme, ,org.example " this yields ["com.acme", "org.example"]. An empty string
    // yields an empty list, and each call builds a new list.
    return Arrays.stream(proprietaryPackages.split(","))
        .map(String::trim)
        .filter(p -> !p.isEmpty())
        .collect(Collectors.toList());
  }
}
