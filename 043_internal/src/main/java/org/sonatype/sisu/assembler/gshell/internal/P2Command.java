/*
 * Base class for p2 commands that supplies the install location they operate on.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.File;
import java.io.IOException;

import org.sonatype.gshell.command.support.CommandActionSupport;
import org.sonatype.gshell.file.FileSystemAccess;

/**
 * Abstract enhancer for P2 based commands.
 * 
 */
public abstract class P2Command
    extends CommandActionSupport
{

    /**
     * Uses getUserDir, which LockedFileSystemAccess maps to shell home.
     */
    static File getLocation(final FileSystemAccess fileSystem) throws IOException
    {
        return fileSystem.getUserDir();
    }

}
