// Stand-in for the repository-manager core: a handler a plug-in contributes to the front of every route.
package org.sonatype.nexus.repository.view.handlers;

import org.sonatype.nexus.repository.view.Handler;

public interface ContributedHandler
    extends Handler
{
}
