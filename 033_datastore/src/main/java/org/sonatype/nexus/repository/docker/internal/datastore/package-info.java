/**
 * Tags this package with the early-access datastore developer feature flag.
 */
@FeatureFlag(name = "nexus.earlyAccess.datastore.developer")
package org.sonatype.nexus.repository.docker.internal.datastore;

import org.sonatype.nexus.common.app.FeatureFlag;
