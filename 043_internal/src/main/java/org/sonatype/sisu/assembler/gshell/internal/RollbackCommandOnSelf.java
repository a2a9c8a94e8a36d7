/*
 * Exposes shell/rollback by reusing RollbackCommand with the locked file system and repository
 * registry. The rollback therefore targets the shell home directory and has the update site
 * available as a repository whenever the updateSite property is set.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.p2.bridge.P2Director;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.p2.bridge.ProfileTimestamp;

/**
 * Shell sub-command that rollbacks shell itself to a given timestamp.
 * 
 */
@Command(name = "shell/rollback")
public class RollbackCommandOnSelf
    extends RollbackCommand
{

    @Inject
    public RollbackCommandOnSelf(final LockedFileSystemAccess fileSystem, final P2ProfileRegistry p2ProfileRegistry,
                                 final P2Director p2Director, final LockedRepositoryRegistry repositoryRegistry,
                                 @ListHistoryCommand.Latest final List<ProfileTimestamp> latestListed)
    {
        super(fileSystem, p2ProfileRegistry, p2Director, repositoryRegistry, latestListed);
    }

}
