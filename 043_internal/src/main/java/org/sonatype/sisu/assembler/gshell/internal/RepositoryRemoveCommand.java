/*
 * Removes one repository from the registry, given either as its URI or as a 1-based number from
 * the last repository listing, or clears all repositories with --all.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.net.URI;
import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.support.CommandActionSupport;
import org.sonatype.gshell.util.cli2.Argument;
import org.sonatype.gshell.util.cli2.Option;

@Command(name = "p2/repository/remove")
public class RepositoryRemoveCommand
    extends CommandActionSupport
{

    @Argument(required = true)
    private URI uri;

    @Option(name = "a", longName = "all", override = true)
    private Boolean all = Boolean.FALSE;

    private final RepositoryRegistry repositoryRegistry;

    private final List<String> latestListed;

    @Inject
    public RepositoryRemoveCommand(final RepositoryRegistry repositoryRegistry,
                                   @RepositoryListCommand.Latest final List<String> latestListed)
    {
        assert repositoryRegistry != null;
        assert latestListed != null;
        this.latestListed = latestListed;
        this.repositoryRegistry = repositoryRegistry;
    }

    @Override
    public Object execute(CommandContext context)
        throws Exception
    {
        assert context != null;

        // With --all the required argument is still parsed but not used.
        if (this.all) {
            this.repositoryRegistry.removeAll();
        }
        else {
            try {
                // A numeric argument such as 2 selects latestListed.get(1), the second listed URI.
                // If parsing, the index or the URI fails, the exception is swallowed and uri keeps
                // the argument as typed.
                final Integer idx = Integer.valueOf(uri.toASCIIString());
                this.uri = new URI(this.latestListed.get(idx - 1));
            }
            catch (Exception e) {
                // ignore
            }

            // The registry receives the ASCII string form, matching how RepositoryAddCommand
            // stores entries.
            this.repositoryRegistry.remove(this.uri.toASCIIString());
        }

        return CommandAction.Result.SUCCESS;
    }

}
