/*
 * Lists the newer versions available for the root units of a profile's last saved state. It fails
 * at once when no repository is registered. Otherwise it reads the profile states and passes the
 * last state's roots, together with every registered repository, to the metadata repository, then
 * prints the returned units numbered from 1. Unlike the installed and history listings, it prints
 * only and stores nothing.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.MetadataRepository;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.p2.bridge.ProfileTimestamp;

@Command(name = "p2/list/updates")
public class ListUpdatesCommand
    extends P2Command
{

    /**
     * The profile name comes from -p/--profile and defaults to "master".
     */
    @Option(name = "p", longName = "profile")
    private String profile = "master";

    private final FileSystemAccess fileSystem;

    private final P2ProfileRegistry p2ProfileRegistry;

    private final MetadataRepository metadataRepository;

    private final RepositoryRegistry repositoryRegistry;

    @Inject
    public ListUpdatesCommand(final FileSystemAccess fileSystem, final P2ProfileRegistry p2ProfileRegistry,
                              final MetadataRepository metadataRepository, final RepositoryRegistry repositoryRegistry,
                              @ListInstallableCommand.Latest final List<IUIdentity> latest)
    {
        assert fileSystem != null;
        assert p2ProfileRegistry != null;
        assert metadataRepository != null;
        assert repositoryRegistry != null;
        this.fileSystem = fileSystem;
        this.p2ProfileRegistry = p2ProfileRegistry;
        this.metadataRepository = metadataRepository;
        this.repositoryRegistry = repositoryRegistry;
    }

    @Override
    public Object execute(CommandContext context)
        throws Exception
    {
        assert context != null;

        final IO io = context.getIo();

        // The repository check comes before the profile is read, so with no repositories the
        // command fails even when nothing is installed. The message goes to the error stream.
        if (this.repositoryRegistry.isEmpty()) {
            io.error("There should be at least one repository configured to be able to list updates.");
            return CommandAction.Result.FAILURE;
        }

        final ProfileTimestamp[] timestamps =
            this.p2ProfileRegistry.getProfileTimestamps(getLocation(this.fileSystem), this.profile);
        // No saved states counts as success and prints the same message as the installed listing.
        if (timestamps == null || timestamps.length == 0) {
            io.println("There are no installed units");
            return CommandAction.Result.SUCCESS;
        }

        // repositoryRegistry.get() rereads the repositories file, so a repository added just
        // before this call is included.
        final List<IUIdentity> updates = this.metadataRepository.getUpdates(
            timestamps[timestamps.length - 1].getRoots(), this.repositoryRegistry.get());

        // For example, demo.core/1.0.0 installed with 1.1.0 in a registered repository prints "[1]
        // demo.core/1.1.0".
        if (updates.size() > 0) {

            PrintUtils.printHeader(io, "Updates:");

            int i = 1;
            for (final IUIdentity iu : updates) {
                PrintUtils.printNumbered(io, i++, updates.size(), iu.toString());
            }

            io.println("");

        }
        else {
            io.println("There are no updates available");
        }

        return CommandAction.Result.SUCCESS;
    }

}
