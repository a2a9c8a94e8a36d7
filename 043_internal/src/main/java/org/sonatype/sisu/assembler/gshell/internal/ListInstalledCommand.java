/*
 * Prints the root installable units of a profile's last saved state, numbered from 1. The same
 * units are put, in print order, into the shared @Latest list, so printed number n maps to element
 * n-1. The list is cleared before the profile is read, so a listing that finds nothing leaves it
 * empty instead of holding units from an earlier call.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.p2.bridge.ProfileTimestamp;

@Command(name = "p2/list/installed")
public class ListInstalledCommand
    extends P2Command
{

    /**
     * Qualifies the shared list of root IUs from the last listing. UninstallCommand reads it to turn a 1-based index
     * back into an IU.
     */
    @BindingAnnotation
    @Target({ ElementType.FIELD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Latest
    {
    }

    /**
     * The profile name comes from -p/--profile and defaults to "master".
     */
    @Option(name = "p", longName = "profile")
    private String profile = "master";

    private final FileSystemAccess fileSystem;

    private final P2ProfileRegistry p2ProfileRegistry;

    /**
     * This is the single instance bound in P2CommandsModule, shared by every instance of this
     * command and by whatever else injects the same key.
     */
    private final List<IUIdentity> latest;

    @Inject
    public ListInstalledCommand(final FileSystemAccess fileSystem, final P2ProfileRegistry p2ProfileRegistry,
                                @Latest final List<IUIdentity> latest)
    {
        assert fileSystem != null;
        assert p2ProfileRegistry != null;
        assert latest != null;
        this.fileSystem = fileSystem;
        this.p2ProfileRegistry = p2ProfileRegistry;
        this.latest = latest;
    }

    @Override
    public Object execute(CommandContext context)
        throws Exception
    {
        assert context != null;

        final IO io = context.getIo();

        this.latest.clear();

        final ProfileTimestamp[] timestamps =
            this.p2ProfileRegistry.getProfileTimestamps(getLocation(this.fileSystem), this.profile);
        // Only the last state in the returned array is used. A null or empty array gives null
        // roots, which falls into the same "no installed units" branch as an empty roots list.
        final List<IUIdentity> roots =
            timestamps == null || timestamps.length == 0 ? null : timestamps[timestamps.length - 1].getRoots();

        if (roots != null && roots.size() > 0) {

            PrintUtils.printHeader(io, "Installed:");

            int i = 1;
            for (final IUIdentity iu : roots) {
                PrintUtils.printNumbered(io, i++, roots.size(), iu.toString());
                // Units are added in the same order they are printed, keeping the numbering and
                // the list aligned.
                this.latest.add(iu);
            }

            io.println("");

        }
        else {
            io.println("There are no installed units");
        }

        // The command reports success even when nothing is installed.
        return CommandAction.Result.SUCCESS;
    }

}
