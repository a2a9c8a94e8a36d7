/*
 * Adds the repository given as the single required argument to the injected registry, first
 * normalizing it to an absolute URI string.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.Inject;

import java.io.File;
import java.net.URI;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.support.CommandActionSupport;
import org.sonatype.gshell.util.cli2.Argument;

@Command(name = "p2/repository/add")
public class RepositoryAddCommand
    extends CommandActionSupport
{

    @Argument(required = true)
    private URI uri;

    private final RepositoryRegistry repositoryRegistry;

    @Inject
    public RepositoryAddCommand(final RepositoryRegistry repositoryRegistry)
    {
        assert repositoryRegistry != null;
        this.repositoryRegistry = repositoryRegistry;
    }

    @Override
    public Object execute(CommandContext context)
        throws Exception
    {
        assert context != null;

        // An absolute URI, meaning one with a scheme, is stored verbatim. Anything else is treated
        // as a file path and turned into a file: URI resolved against the JVM's current directory,
        // so "repo" run from /work becomes file:/work/repo.
        if (this.uri.isAbsolute()) {
            this.repositoryRegistry.add(uri.toASCIIString());
        }
        else {
            this.repositoryRegistry.add(new File(uri.toASCIIString()).toURI().toASCIIString());
        }

        return CommandAction.Result.SUCCESS;
    }

}
