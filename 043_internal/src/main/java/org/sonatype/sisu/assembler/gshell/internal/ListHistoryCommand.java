/*
 * Prints every saved state of a p2 profile at the location from getLocation, numbered from 1. Each
 * line holds the raw millisecond value, the same moment as an ISO-8601 UTC instant, and the tag.
 * The same states are refilled, in print order, into the shared @Latest list, so a later command
 * can map a printed number n back to element n-1. The list is cleared before anything is read, so
 * an empty or failed listing leaves no stale entries behind.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.time.Instant;
import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.p2.bridge.ProfileTimestamp;

@Command(name = "p2/list/history")
public class ListHistoryCommand
    extends P2Command
{

    /**
     * Qualifies the shared list of profile states from the last listing. RollbackCommand reads it to turn a 1-based
     * index back into a timestamp.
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
     * This is the single instance bound in P2CommandsModule. A new command object is made per
     * call, but all of them fill the same list.
     */
    private final List<ProfileTimestamp> latest;

    @Inject
    public ListHistoryCommand(final FileSystemAccess fileSystem, final P2ProfileRegistry p2ProfileRegistry,
                              @Latest final List<ProfileTimestamp> latest)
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

        // Clearing happens before the registry call, so the list is already empty if
        // getProfileTimestamps throws.
        this.latest.clear();

        final ProfileTimestamp[] timestamps =
            this.p2ProfileRegistry.getProfileTimestamps(getLocation(this.fileSystem), this.profile);

        // A null array and an empty array are both reported as no history.
        if (timestamps != null && timestamps.length > 0) {

            PrintUtils.printHeader(io, "History:");

            int i = 1;
            for (final ProfileTimestamp timestamp : timestamps) {
                // Instant.toString gives ISO-8601 in UTC; a timestamp of 0 with tag "t" prints as
                // "0 1970-01-01T00:00:00Z t".
                PrintUtils.printNumbered(io, i++, timestamps.length, String.format("%s %s %s",
                    timestamp.getTimestamp(), Instant.ofEpochMilli(timestamp.getTimestamp()), timestamp.getTag()));
                this.latest.add(timestamp);
            }

            io.println("");

        }
        else {
            io.println("There is no profile history");
        }

        // The command reports success even when there is no history.
        return CommandAction.Result.SUCCESS;
    }

}
