package org.sonatype.sisu.assembler.gshell.internal;

import org.sonatype.gshell.command.IO;
import org.sonatype.p2.bridge.LogProxy;

/**
 * Writes the p2 director's log lines to the shell output.
 */
public class IOLogProxy
    implements LogProxy
{

    private final IO io;

    public IOLogProxy(final IO io)
    {
        assert io != null;
        this.io = io;
    }

    public void info(final String message)
    {
        this.io.println(message);
    }

}
