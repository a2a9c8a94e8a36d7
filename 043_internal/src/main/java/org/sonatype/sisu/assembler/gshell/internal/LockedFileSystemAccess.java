/*
 * Wraps another FileSystemAccess and forwards every call to it, except that getUserDir returns the
 * delegate's shell home directory instead of the user's working directory. As a singleton, one
 * wrapper is shared by all commands injected with it.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.sonatype.gshell.file.FileSystemAccess;

/**
 * Singleton delegating implementation of {@link FileSystemAccess}, uses locked "shell home"
 * to not expose "user home".
 * 
 */
@Singleton
public class LockedFileSystemAccess
    implements FileSystemAccess
{

    /**
     * Injected FileSystemAccess that does the actual work; the assert only fires when assertions
     * are enabled.
     */
    private final FileSystemAccess delegate;

    @Inject
    public LockedFileSystemAccess(final FileSystemAccess delegate)
    {
        assert delegate != null;
        this.delegate = delegate;
    }

    @Override
    public File getShellHomeDir() throws IOException
    {
        return this.delegate.getShellHomeDir();
    }

    /**
     * Callers that take their working location from getUserDir, such as P2Command.getLocation, are
     * pinned to the shell home this way.
     */
    @Override
    public File getUserDir() throws IOException
    {
        return getShellHomeDir();
    }

    @Override
    public File getUserHomeDir() throws IOException
    {
        return this.delegate.getUserHomeDir();
    }

    @Override
    public boolean hasChildren(File folder)
    {
        return this.delegate.hasChildren(folder);
    }

    @Override
    public File resolveDir(String path) throws IOException
    {
        return this.delegate.resolveDir(path);
    }

    @Override
    public File resolveFile(String path) throws IOException
    {
        return this.delegate.resolveFile(path);
    }

    @Override
    public File resolveFile(File baseDir, String path) throws IOException
    {
        return this.delegate.resolveFile(baseDir, path);
    }

}
