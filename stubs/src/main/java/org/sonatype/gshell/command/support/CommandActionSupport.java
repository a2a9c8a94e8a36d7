// Stand-in for the shell host: base class of shell commands.
package org.sonatype.gshell.command.support;

import org.sonatype.gshell.command.CommandAction;

public abstract class CommandActionSupport
    implements CommandAction
{
}
