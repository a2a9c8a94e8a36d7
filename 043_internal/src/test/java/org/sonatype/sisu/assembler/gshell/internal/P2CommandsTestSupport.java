/*
 * Each test gets fresh temporary directories, a repository folder with a content.txt, the
 * updateSite system property pointing at that folder, a new injector and the registry singleton.
 * Shell output goes to in-memory streams. The command helper builds a command through the injector
 * and sets named fields by reflection, standing in for option parsing. The run helper executes it
 * with a context that supplies the shared IO, and out() returns the printed text with ANSI color
 * codes removed.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.inject.Guice;
import com.google.inject.Injector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.DefaultFileSystemAccess;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.P2Director;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.p2.bridge.ProfileTimestamp;

/**
 * Wires the commands as the shell does (P2CommandsModule plus a FileSystemAccess over two temporary directories), with
 * a temporary p2 repository that is also the update site.
 */
abstract class P2CommandsTestSupport
{
    @TempDir
    File home;

    @TempDir
    File userDir;

    @TempDir
    File repo;

    String repoUrl;

    Injector injector;

    RepositoryRegistry registry;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    final ByteArrayOutputStream err = new ByteArrayOutputStream();

    final IO io = new IO(new PrintStream(out, true), new PrintStream(err, true));

    @BeforeEach
    void wire() throws Exception
    {
        // The file lists two versions of each of two units, so installing the older pair leaves
        // one update for each unit.
        Files.write(new File(repo, "content.txt").toPath(),
            Arrays.asList("demo.core 1.0.0", "demo.core 1.1.0", "demo.plugin 2.0.0", "demo.plugin 2.1.0"));
        repoUrl = repo.toURI().toString();
        // The property is cleared after each test so it does not leak into later tests in the same
        // JVM.
        System.setProperty("updateSite", repoUrl);
        // FileSystemAccess is bound here because the module leaves it to the shell.
        injector = Guice.createInjector(new P2CommandsModule(),
            binder -> binder.bind(FileSystemAccess.class).toInstance(new DefaultFileSystemAccess(home, userDir)));
        // This is the same singleton the commands receive, so entries added here are visible to
        // them.
        registry = injector.getInstance(RepositoryRegistry.class);
    }

    @AfterEach
    void clearUpdateSite()
    {
        System.clearProperty("updateSite");
    }

    void install(final File location, final String profile, final String... ius) throws Exception
    {
        // IOLogProxy sends the director's log to the same output stream, so install messages also
        // appear in out(). The tag "Initial installation" is what the history test expects.
        injector.getInstance(P2Director.class).install(new IOLogProxy(io), location, profile, Arrays.asList(ius),
            Collections.singletonList(repoUrl), "Initial installation");
    }

    /**
     * A fresh command with the given option and argument fields set, as the shell makes one per call.
     */
    <T> T command(final Class<T> type, final Object... fieldValues) throws Exception
    {
        final T command = injector.getInstance(type);
        // fieldValues holds name/value pairs; for example, ("profile", "other") sets the profile
        // option. An odd count throws on the missing value.
        for (int i = 0; i < fieldValues.length; i += 2) {
            // getDeclaredField sees only fields declared on that exact class, so the loop climbs
            // superclasses until it finds one. A name found nowhere is silently ignored.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    final Field field = c.getDeclaredField((String) fieldValues[i]);
                    field.setAccessible(true);
                    field.set(command, fieldValues[i + 1]);
                    break;
                }
                catch (NoSuchFieldException e) {
                    // look further up
                }
            }
        }
        return command;
    }

    Object run(final Class<?> type, final Object... fieldValues) throws Exception
    {
        // The lambda acts as the CommandContext, and the commands here ask it only for the IO.
        return ((CommandAction) command(type, fieldValues)).execute(() -> io);
    }

    String out()
    {
        // The regex strips ANSI color sequences such as ESC[1m or ESC[0;32m, so tests compare
        // plain text.
        return out.toString().replaceAll("\u001B\\[[0-9;]*m", "");
    }

    ProfileTimestamp[] states(final File location, final String profile) throws Exception
    {
        return injector.getInstance(P2ProfileRegistry.class).getProfileTimestamps(location, profile);
    }

    ProfileTimestamp newest(final File location) throws Exception
    {
        final ProfileTimestamp[] states = states(location, "master");
        // The last returned state is taken as the newest; an empty array would throw here.
        return states[states.length - 1];
    }

    static List<IUIdentity> ius(final String... ius)
    {
        // Strings are parsed in "id/version" form, matching how the listings print units, so the
        // result compares directly with the shared lists.
        return Arrays.stream(ius).map(IUIdentity::parse).collect(java.util.stream.Collectors.toList());
    }
}
