package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import org.sonatype.gshell.command.Command;
import org.sonatype.p2.bridge.P2Director;

/**
 * Alias for {@link UpdateCommand} that works on the locked file system access
 * and the locked repository registry of the current instance.
 */
@Command(name = "shell/update")
public class UpdateCommandOnSelf
    extends UpdateCommand
{
    /**
     * The locked access and registry come from these parameter types; everything else is inherited
     * from "p2/update".
     */
    @Inject
    public UpdateCommandOnSelf(final LockedFileSystemAccess fileSystem, final P2Director p2Director,
                               final LockedRepositoryRegistry repositoryRegistry)
    {
        super(fileSystem, p2Director, repositoryRegistry);
    }
}
