// Stand-in for the host's configuration framework: the marker interface of a configuration model.
package org.sonatype.configuration;

public interface Configuration
{
}
