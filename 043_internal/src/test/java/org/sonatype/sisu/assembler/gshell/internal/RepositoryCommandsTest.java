/*
 * Checks the repository commands and the registry behind them. Entries keep insertion order, can
 * be removed by list number and are saved to repositories.txt under home. A duplicate add or an
 * absent remove changes nothing. The locked registry keeps the update site first, whatever the
 * user registry holds.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.sonatype.gshell.file.DefaultFileSystemAccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RepositoryCommandsTest
    extends P2CommandsTestSupport
{
    @Test
    void addListAndRemoveByNumberAndAll() throws Exception
    {
        run(RepositoryAddCommand.class, "uri", new URI("some/dir"));
        run(RepositoryAddCommand.class, "uri", new URI(repoUrl));
        // A relative URI is stored as the absolute file URI that File resolves against the working
        // directory.
        final String relative = new File("some/dir").toURI().toString();
        assertEquals(Arrays.asList(relative, repoUrl), new ArrayList<>(registry.get()));

        run(RepositoryListCommand.class);
        assertTrue(out().contains("[1] " + relative + "\n[2] " + repoUrl), out());
        // "1" is read as a list number and removes the first entry.
        run(RepositoryRemoveCommand.class, "uri", new URI("1"));
        assertEquals(Collections.singletonList(repoUrl), new ArrayList<>(registry.get()));

        run(RepositoryRemoveCommand.class, "all", true);
        assertTrue(registry.isEmpty());
        run(RepositoryListCommand.class);
        assertTrue(out().endsWith("There are no configured repositories\n"));
    }

    @Test
    void registryPersistsUnderTheShellHome() throws Exception
    {
        registry.add("file:/a/");
        registry.add("file:/b/");
        registry.add("file:/a/");
        registry.remove("file:/absent/");
        assertTrue(new File(home, "repositories.txt").isFile());
        // A second registry over the same home reads the saved list, and a removal made through it
        // is then seen through the first one.
        final RepositoryRegistry reopened = new DefaultRepositoryRegistry(new DefaultFileSystemAccess(home, userDir));
        assertEquals(Arrays.asList("file:/a/", "file:/b/"), new ArrayList<>(reopened.get()));
        reopened.remove("file:/a/");
        assertEquals(URI.create("file:/b/"), registry.getAsURI()[0]);
    }

    @Test
    void lockedRegistryAlwaysListsTheUpdateSiteFirst() throws Exception
    {
        final LockedRepositoryRegistry locked = injector.getInstance(LockedRepositoryRegistry.class);
        assertFalse(locked.isEmpty());
        registry.add("file:/other/");
        // Removing the update site from the locked registry leaves it in place and first.
        locked.remove(repoUrl);
        assertEquals(Arrays.asList(repoUrl, "file:/other/"), new ArrayList<>(locked.get()));
        assertEquals(URI.create(repoUrl), locked.getAsURI()[0]);
        assertEquals(2, locked.getAsURI().length);
    }
}
