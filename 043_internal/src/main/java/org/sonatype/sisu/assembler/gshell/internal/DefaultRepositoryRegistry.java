/*
 * Every operation rereads the file instead of caching, so a change made by another instance or by
 * hand shows up on the next call. Each change reads the list, edits it and rewrites the whole
 * file. Lines are trimmed and blank lines skipped on reading, add ignores an entry already
 * present, and any I/O failure is rethrown as UncheckedIOException.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.sonatype.gshell.file.FileSystemAccess;

/**
 * Keeps the configured repositories in repositories.txt under the shell home, one URI per line, so they outlive a
 * shell session.
 */
@Singleton
public class DefaultRepositoryRegistry
    implements RepositoryRegistry
{

    private final FileSystemAccess fileSystem;

    @Inject
    public DefaultRepositoryRegistry(final FileSystemAccess fileSystem)
    {
        assert fileSystem != null;
        this.fileSystem = fileSystem;
    }

    @Override
    public void add(String repository)
    {
        // The duplicate check is an exact string match against the trimmed lines. The argument
        // itself is not trimmed, so " x" does not match a stored "x".
        final List<String> repositories = read();
        if (!repositories.contains(repository)) {
            repositories.add(repository);
            write(repositories);
        }
    }

    @Override
    public Collection<String> get()
    {
        // The view wraps a freshly read list, so callers cannot change it and it does not follow
        // later changes to the file.
        return Collections.unmodifiableList(read());
    }

    @Override
    public URI[] getAsURI()
    {
        // URI.create throws IllegalArgumentException on any stored line that is not a valid URI.
        return read().stream().map(URI::create).toArray(URI[]::new);
    }

    @Override
    public void remove(String repository)
    {
        final List<String> repositories = read();
        // List.remove drops only the first match. The file is rewritten only if something was
        // removed, so removing an absent entry neither touches nor creates it.
        if (repositories.remove(repository)) {
            write(repositories);
        }
    }

    @Override
    public void removeAll()
    {
        // This leaves an empty file rather than deleting it, and reading an empty file gives an
        // empty list, the same as a missing file.
        write(new ArrayList<String>());
    }

    @Override
    public boolean isEmpty()
    {
        return read().isEmpty();
    }

    private File file() throws IOException
    {
        return new File(this.fileSystem.getShellHomeDir(), "repositories.txt");
    }

    private List<String> read()
    {
        try {
            final File file = file();
            final List<String> repositories = new ArrayList<String>();
            // A missing file reads as no repositories, so a fresh shell home starts empty.
            if (file.exists()) {
                for (final String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        repositories.add(line.trim());
                    }
                }
            }
            return repositories;
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(final List<String> repositories)
    {
        try {
            final File file = file();
            // The parent directories are created first, so the first write succeeds even before
            // the shell home exists. Files.write with no options creates or truncates the file.
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), repositories, StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
