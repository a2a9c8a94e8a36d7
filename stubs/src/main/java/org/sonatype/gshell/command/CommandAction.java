// Stand-in for the shell host: what a shell command does when the host runs it.
package org.sonatype.gshell.command;

public interface CommandAction
{
    enum Result
    {
        SUCCESS, FAILURE
    }

    Object execute(CommandContext context) throws Exception;
}
