/*
 * Exposes shell/list/updates as ListUpdatesCommand wired with the locked file system and
 * repository registry, so getUserDir yields the shell home and repository reads put the update
 * site first.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.MetadataRepository;
import org.sonatype.p2.bridge.P2ProfileRegistry;

/**
 * Shell sub-command that lists updates that can be applied to shell itself.
 * 
 */
@Command(name = "shell/list/updates")
public class ListUpdatesCommandOnSelf
    extends ListUpdatesCommand
{
    /**
     * Guice resolves the concrete locked singletons here, and the latest cache is the list bound
     * by ListInstallableCommand.Latest.
     */
    @Inject
    public ListUpdatesCommandOnSelf(final LockedFileSystemAccess fileSystem, final P2ProfileRegistry p2ProfileRegistry,
                                    final MetadataRepository metadataRepository,
                                    final LockedRepositoryRegistry repositoryRegistry,
                                    @ListInstallableCommand.Latest final List<IUIdentity> latestCache)
    {
        super(fileSystem, p2ProfileRegistry, metadataRepository, repositoryRegistry, latestCache);
    }

}
