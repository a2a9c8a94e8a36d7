// Stand-in for the repository-manager core: one page of a content query.
package org.sonatype.nexus.common.entity;

import java.util.Collection;

public interface Continuation<T>
    extends Collection<T>
{
  String nextContinuationToken();
}
