/*
 * Rolls a p2 profile back to an earlier state through P2Director, first resolving the argument to
 * a numeric profile timestamp. Resolution tries, in order, a 1-based index into the list bound by
 * ListHistoryCommand.Latest, then a tag, root IU identity or IU version from the profile's
 * recorded timestamps, and finally a literal number. The tag defaults to a generated message, and
 * the registry's repositories are passed to the director.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Argument;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.P2Director;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.p2.bridge.ProfileTimestamp;

@Command(name = "p2/rollback")
public class RollbackCommand
    extends P2Command
{

    @Argument(required = true)
    private String timestamp;

    @Option(name = "p", longName = "profile")
    private String profile = "master";

    @Option(name = "t", longName = "tag")
    private String tag;

    private final FileSystemAccess fileSystem;

    private final P2Director p2Director;

    private final P2ProfileRegistry p2ProfileRegistry;

    private final RepositoryRegistry repositoryRegistry;

    private final List<ProfileTimestamp> latestListed;

    @Inject
    public RollbackCommand(final FileSystemAccess fileSystem, final P2ProfileRegistry p2ProfileRegistry,
                                   final P2Director p2Director, final RepositoryRegistry repositoryRegistry,
                                   @ListHistoryCommand.Latest final List<ProfileTimestamp> latestListed)
    {
        assert fileSystem != null;
        assert p2ProfileRegistry != null;
        assert p2Director != null;
        assert repositoryRegistry != null;
        assert latestListed != null;
        this.fileSystem = fileSystem;
        this.p2ProfileRegistry = p2ProfileRegistry;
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

        // Fails early when the registry is empty; with LockedRepositoryRegistry this cannot happen
        // while the updateSite property is set.
        if (this.repositoryRegistry.isEmpty()) {
            io.error("There should be at least one repository configured to be able to rollback.");
            return CommandAction.Result.FAILURE;
        }

        final File location = getLocation(this.fileSystem);
        final IOLogProxy logProxy = new IOLogProxy(io);

        Long actualTimestamp = null;

        // if timestamp is an Integer then reuse cache from last shows
        try {
            // The argument "3" picks latestListed.get(2). A non-numeric value, an empty list, zero
            // or an index out of range all throw here and leave actualTimestamp null.
            final Integer idx = Integer.valueOf(timestamp);
            final ProfileTimestamp listed = this.latestListed.get(idx - 1);
            actualTimestamp = listed.getTimestamp();
        }
        catch (Exception e) {
            // ignore, just not cached in latest
        }

        // otherwise look up a timestamp matching tag or IU
        if (actualTimestamp == null) {
            // The loop does not stop at a match, so when several timestamps match, the last one in
            // the array wins. A tag match on an entry skips checking that entry's roots.
            final ProfileTimestamp[] timestamps = this.p2ProfileRegistry.getProfileTimestamps(location, this.profile);
            if (timestamps != null) {
                for (final ProfileTimestamp profileTimestamp : timestamps) {
                    if (this.timestamp.equals(profileTimestamp.getTag())) {
                        actualTimestamp = profileTimestamp.getTimestamp();
                    }
                    else {
                        for (final IUIdentity iu : profileTimestamp.getRoots()) {
                            if (this.timestamp.equals(iu.toString()) || this.timestamp.equals(iu.getVersion())) {
                                actualTimestamp = profileTimestamp.getTimestamp();
                            }
                        }
                    }
                }
            }
            if (actualTimestamp == null) {
                // last chance is to parse it as number
                try {
                    // A number not found as a tag or IU, such as 12345, is used directly as the
                    // timestamp; anything else ends the command with a RuntimeException.
                    actualTimestamp = Long.valueOf(this.timestamp);
                }
                catch (final NumberFormatException ignore) {
                    throw new RuntimeException(String.format("Rollback timestamp [%s] is not a valid tag",
                        this.timestamp));
                }
            }
        }

        PrintUtils.printHeader(io, String.format("Rollback to %s:", actualTimestamp));

        // When no tag option was given, the director still gets a message naming the target, for
        // example "Rollback to 12345".
        if (this.tag == null) {
            this.tag = String.format("Rollback to %s", actualTimestamp);
        }

        // The profile defaults to master, and location comes from getLocation, so the OnSelf
        // subclass operates under the shell home.
        this.p2Director.rollback(logProxy, location, profile, actualTimestamp, this.repositoryRegistry.get(), this.tag);

        io.println("");

        return CommandAction.Result.SUCCESS;
    }

}
