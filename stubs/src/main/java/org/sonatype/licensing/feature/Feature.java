// Stand-in for the licensing library: a licensed feature.
package org.sonatype.licensing.feature;

public interface Feature
{
  String getName();
}
