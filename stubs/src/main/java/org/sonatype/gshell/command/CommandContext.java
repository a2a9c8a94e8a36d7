// Stand-in for the shell host: what the host hands a command when it runs it.
package org.sonatype.gshell.command;

public interface CommandContext
{
    IO getIo();
}
