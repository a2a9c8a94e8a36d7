package org.sonatype.nexus.repository.rubygems.internal.utils;

import com.google.common.base.Supplier;

import java.io.IOException;
import java.io.InputStream;

import org.sonatype.nexus.repository.rubygems.internal.GemsUtils;
import org.sonatype.nexus.repository.rubygems.marshal.GemSpecification;

/**
 * Reads the specification of a gem.
 */
public class GemSpecificationUtils
{
  private GemSpecificationUtils() {}

  /**
   * Reads the gemspec from the metadata.gz entry of the gem the supplier opens.
   */
  public static GemSpecification retrieveGemSpecification(final Supplier<InputStream> streamOfGem)
      throws IOException
  {
    return GemsUtils.retrieveGemSpecification(streamOfGem);
  }
}
