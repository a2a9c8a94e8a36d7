/*
 * Prints the registry's repositories as a numbered list and records them in the list bound by the
 * Latest annotation. RepositoryRemoveCommand also injects that list, so a user can remove an entry
 * by the number shown here.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;
import java.util.List;

import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.CommandContext;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.command.support.CommandActionSupport;

@Command(name = "p2/repository/list")
public class RepositoryListCommand
    extends CommandActionSupport
{

    /**
     * Guice binding annotation that qualifies the List<String> of the most recently listed
     * repository URIs.
     */
    @BindingAnnotation
    @Target({ ElementType.FIELD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Latest
    {
    }

    private final RepositoryRegistry repositoryRegistry;

    private final List<String> latest;

    @Inject
    public RepositoryListCommand(final RepositoryRegistry repositoryRegistry, @Latest final List<String> latest)
    {
        assert repositoryRegistry != null;
        assert latest != null;
        this.repositoryRegistry = repositoryRegistry;
        this.latest = latest;
    }

    @Override
    public Object execute(CommandContext context)
        throws Exception
    {
        assert context != null;

        final IO io = context.getIo();

        final Collection<String> repositories = this.repositoryRegistry.get();

        // Cleared before refilling so that position N in the list always matches the Nth printed
        // number, and an empty listing leaves nothing stale behind.
        this.latest.clear();

        if (repositories.size() > 0) {

            PrintUtils.printHeader(io, "Repositories:");

            int i = 1;
            for (final String uri : repositories) {
                // Numbers start at 1 and size sets the index column width; entries follow the
                // registry's iteration order.
                PrintUtils.printNumbered(io, i++, repositories.size(), uri);
                this.latest.add(uri);
            }

            io.println("");

        }
        else {
            io.println("There are no configured repositories");
        }

        return CommandAction.Result.SUCCESS;

    }

}
