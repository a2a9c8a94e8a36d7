/*
 * Uninstalls an IU from a p2 profile through P2Director, accepting either an IU identity or a
 * 1-based index into the list bound by ListInstalledCommand.Latest. It requires at least one
 * configured repository, passes all of them to the director, and records the change under the
 * given tag or a generated one.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.codehaus.plexus.util.StringUtils;
import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Argument;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.P2Director;

@Command(name = "p2/uninstall")
public class UninstallCommand
    extends P2Command
{

    @Argument(required = true)
    private String iu;

    @Option(name = "p", longName = "profile")
    private String profile = "master";

    @Option(name = "t", longName = "tag")
    private String tag;

    private final FileSystemAccess fileSystem;

    private final P2Director p2Director;

    private final RepositoryRegistry repositoryRegistry;

    private final List<IUIdentity> latestListed;

    @Inject
    public UninstallCommand(final FileSystemAccess fileSystem, final P2Director p2Director,
                            final RepositoryRegistry repositoryRegistry,
                            @ListInstalledCommand.Latest final List<IUIdentity> latestListed)
    {
        assert fileSystem != null;
        assert p2Director != null;
        assert repositoryRegistry != null;
        assert latestListed != null;
        this.fileSystem = fileSystem;
        this.p2Director = p2Director;
        this.repositoryRegistry = repositoryRegistry;
        this.latestListed = latestListed;
    }

    @Override
    public Object execute(CommandContext context)
        throws Exception
    {
        assert context != null;

        final IO io = context.getIo();

        // Checked before any resolution or output, so only the error is printed.
        if (this.repositoryRegistry.isEmpty()) {
            io.error("There should be at least one repository configured to be able to uninstall.");
            return CommandAction.Result.FAILURE;
        }

        final File location = getLocation(this.fileSystem);

        // if it's an Integer then reuse cached from last shows
        try {
            // The argument "2" becomes latestListed.get(1).identity(); any other text, or an index
            // outside the list, throws here and is kept unchanged as the IU name.
            final Integer idx = Integer.valueOf(iu);
            final IUIdentity listed = this.latestListed.get(idx - 1);
            this.iu = listed.identity();
        }
        catch (Exception e) {
            // ignore, just not cached in latest
        }

        // Printed after index resolution, so the header shows the resolved identity rather than
        // the number typed.
        PrintUtils.printHeader(io, String.format("Uninstalling %s:", this.iu));

        final IOLogProxy logProxy = new IOLogProxy(io);

        // Blank covers null, empty and whitespace-only tags, so "-t ' '" also gets the generated
        // "Uninstall <iu>" message.
        if (StringUtils.isBlank(tag)) {
            this.tag = String.format("Uninstall %s", iu);
        }

        // The only profile property passed for this uninstall; it switches off the planner's
        // resolution of meta requirements.
        final List<String> profileProperties = Arrays.asList(new String[] { "org.eclipse.equinox.p2.planner.resolveMetaRequirements=false" });
        this.p2Director.uninstall(logProxy, location, this.profile, profileProperties, this.iu,
            this.repositoryRegistry.get(), this.tag);

        io.println("");

        return CommandAction.Result.SUCCESS;
    }

}
