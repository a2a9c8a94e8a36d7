package com.telralix.nexus.ahc.internal;

import java.util.Map;

import org.sonatype.nexus.coreui.ComponentXO;

/**
 * Maps the analysable assets of a component to their file names.
 */
public interface ComponentHelper
{
  Map<String, String> getAssetIdToFilename(ComponentXO component);
}
