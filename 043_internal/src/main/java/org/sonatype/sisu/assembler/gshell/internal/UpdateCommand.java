/*
 * Updates an existing installation through the P2 director. It first refuses to run when no
 * repository is registered, then resolves the installation location through the injected file
 * system access. It then calls the director with the chosen profile, a list of profile properties
 * and a tag. The properties are one built-in default followed by any user-supplied -D values.
 * Output and director logging both go to the command's IO.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.plexus.util.StringUtils;
import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.P2Director;

/**
 * Updates an installation.
 */
@Command(name = "p2/update")
public class UpdateCommand
    extends P2Command
{
    /**
     * Used as the profile name when the -p option is not given.
     */
    @Option(name = "p", longName = "profile")
    private String profile = "master";

    @Option(name = "t", longName = "tag")
    private String tag;

    /**
     * Stays null when no -D option is given; otherwise each entry is passed on unchanged after the
     * default property.
     */
    @Option(name = "D")
    private List<String> properties;

    final private FileSystemAccess fileSystem;

    final private P2Director p2Director;

    final private RepositoryRegistry repositoryRegistry;

    @Inject
    public UpdateCommand(final FileSystemAccess fileSystem, final P2Director p2Director,
                      final RepositoryRegistry repositoryRegistry)
    {
        assert fileSystem != null;
        assert p2Director != null;
        assert repositoryRegistry != null;

        this.fileSystem = fileSystem;
        this.p2Director = p2Director;
        this.repositoryRegistry = repositoryRegistry;
    }

    @Override
    public Object execute(final CommandContext context)
        throws Exception
    {
        assert context != null;

        IO io = context.getIo();

        // Looks like we have no registered repositories
        if (repositoryRegistry.isEmpty()) {
            io.error("There should be at least one repository configured to be able to install.");
            return CommandAction.Result.FAILURE;
        }

        File location = getLocation(fileSystem);

        PrintUtils.printHeader(io, "Upgrading to latest versions:");

        IOLogProxy logProxy = new IOLogProxy(io);

        // This writes the field itself, so a blank tag is replaced on this instance, not just for
        // this call.
        if (StringUtils.isBlank(tag)) {
            tag = "Upgrading to latest versions";
        }

        List<String> profileProperties = new ArrayList<String>();

        // Defaults
        profileProperties.addAll(Arrays.asList("org.eclipse.equinox.p2.planner.resolveMetaRequirements=false"));
        // Add custom properties
        if (this.properties != null) {
            profileProperties.addAll(this.properties);
        }

        // Passes the repositories currently held by the registry.
        p2Director.update(logProxy, location, profile, profileProperties, repositoryRegistry.get(), tag);

        io.println("");

        return CommandAction.Result.SUCCESS;
    }
}
