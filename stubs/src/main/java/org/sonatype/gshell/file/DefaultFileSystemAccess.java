// Stand-in for the shell host: its file system access, with the shell home and user dir taken from the system
// properties shell.home and shell.user.dir (each defaulting to user.dir).
package org.sonatype.gshell.file;

import java.io.File;
import java.io.IOException;

public class DefaultFileSystemAccess
    implements FileSystemAccess
{
    private final File shellHome;

    private final File userDir;

    public DefaultFileSystemAccess()
    {
        this(new File(System.getProperty("shell.home", System.getProperty("user.dir"))),
            new File(System.getProperty("shell.user.dir", System.getProperty("user.dir"))));
    }

    public DefaultFileSystemAccess(final File shellHome, final File userDir)
    {
        this.shellHome = shellHome.getAbsoluteFile();
        this.userDir = userDir.getAbsoluteFile();
    }

    public File getShellHomeDir() throws IOException
    {
        return shellHome;
    }

    public File getUserDir() throws IOException
    {
        return userDir;
    }

    public File getUserHomeDir() throws IOException
    {
        return new File(System.getProperty("user.home")).getAbsoluteFile();
    }

    public boolean hasChildren(final File folder)
    {
        final String[] children = folder.list();
        return children != null && children.length > 0;
    }

    public File resolveDir(final String path) throws IOException
    {
        final File dir = resolveFile(path);
        if (dir.exists() && !dir.isDirectory()) {
            throw new IOException("Not a directory: " + dir);
        }
        return dir;
    }

    public File resolveFile(final String path) throws IOException
    {
        return resolveFile(getUserDir(), path);
    }

    public File resolveFile(final File baseDir, final String path) throws IOException
    {
        File file;
        if (path.startsWith("~")) {
            file = new File(getUserHomeDir(), path.substring(1));
        }
        else if (new File(path).isAbsolute()) {
            file = new File(path);
        }
        else {
            file = new File(baseDir, path);
        }
        return file.getCanonicalFile();
    }
}
