// Stand-in for the shell host: the shell's view of the file system.
package org.sonatype.gshell.file;

import java.io.File;
import java.io.IOException;

public interface FileSystemAccess
{
    File getShellHomeDir() throws IOException;

    File getUserDir() throws IOException;

    File getUserHomeDir() throws IOException;

    boolean hasChildren(File folder);

    File resolveDir(String path) throws IOException;

    File resolveFile(String path) throws IOException;

    File resolveFile(File baseDir, String path) throws IOException;
}
