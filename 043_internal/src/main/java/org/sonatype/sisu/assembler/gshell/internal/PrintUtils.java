/*
 * Formats console output for the listing commands: a header framed by blank lines, and entries
 * prefixed with a bold, right-aligned 1-based index.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.AnsiString;
import org.sonatype.gshell.command.IO;

/**
 * Utility methods for printing.
 * 
 */
class PrintUtils
{

    static void printNumbered(final IO io, int position, int size, final CharSequence value)
    {
        io.println(numbered(position, size, value));
    }

    static void printHeader(final IO io, final CharSequence header)
    {
        io.println("");
        io.println(header);
        io.println("");
    }

    static CharSequence numbered(int position, int size, final CharSequence value)
    {
        // Field width is the digit count of size, so size 12 gives "[%2d]" and position 3 prints
        // as "[ 3]", which keeps the columns aligned.
        final String format = "[%" + String.valueOf(size).length() + "d]";
        final String output =
            Ansi.ansi().a(Ansi.Attribute.INTENSITY_BOLD).a(String.format(format, position)).reset().a(" ").a(value).reset().toString();
        // Wrapped in AnsiString so that length-based callers measure the visible text without
        // escape codes.
        return new AnsiString(output);
    }

    static CharSequence directory(final CharSequence value)
    {
        final String output = Ansi.ansi().fg(Ansi.Color.BLUE).a(value).reset().toString();
        return new AnsiString(output);
    }

}
