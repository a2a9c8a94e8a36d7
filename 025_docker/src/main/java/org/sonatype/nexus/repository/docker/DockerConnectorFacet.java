/*
 * Declares an exposed repository facet that reports an HTTP port and an HTTPS port as boxed
 * Integers.
 */
package org.sonatype.nexus.repository.docker;

import org.sonatype.nexus.repository.Facet;

/**
 * Docker connector facet.
 */
@Facet.Exposed
public interface DockerConnectorFacet
    extends Facet
{
  Integer getHttpPort();

  Integer getHttpsPort();
}
