/*
 * Exposes shell/uninstall as UninstallCommand wired with the locked file system and repository
 * registry. The IU is removed from the profile under the shell home, and the update site heads the
 * repositories passed to the director.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.P2Director;

/**
 * Shell sub-command that (soft)uninstalls a given IU from this shell alone.
 * 
 */
@Command(name = "shell/uninstall")
public class UninstallCommandOnSelf
    extends UninstallCommand
{

    @Inject
    public UninstallCommandOnSelf(final LockedFileSystemAccess fileSystem, final P2Director p2Director,
                                  final LockedRepositoryRegistry repositoryRegistry,
                                  @ListInstalledCommand.Latest final List<IUIdentity> latestListed)
    {
        super(fileSystem, p2Director, repositoryRegistry, latestListed);
    }

}
