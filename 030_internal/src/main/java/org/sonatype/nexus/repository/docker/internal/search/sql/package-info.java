/**
 * Ties the classes in this SQL search package to the nexus.datastore.search.enabled feature flag.
 */
@FeatureFlag(name = "nexus.datastore.search.enabled")
package org.sonatype.nexus.repository.docker.internal.search.sql;

import org.sonatype.nexus.common.app.FeatureFlag;
