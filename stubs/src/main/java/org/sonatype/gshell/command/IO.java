// Stand-in for the shell host: the shell's output and error streams (ANSI codes are written as they are).
package org.sonatype.gshell.command;

import java.io.PrintStream;

public class IO
{
    private final PrintStream out;

    private final PrintStream err;

    public IO(final PrintStream out, final PrintStream err)
    {
        this.out = out;
        this.err = err;
    }

    public void println(final Object o)
    {
        out.println(String.valueOf(o));
    }

    public void error(final String message)
    {
        err.println(message);
    }
}
