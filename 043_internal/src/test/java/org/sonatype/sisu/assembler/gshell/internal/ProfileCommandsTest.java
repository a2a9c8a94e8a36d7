/*
 * Drives the profile commands through the inherited run helper and checks the profile states they
 * leave on disk, which newest and states read back. Before each test, the master profile under
 * userDir holds one state with demo.core/1.0.0 and demo.plugin/2.0.0, and the test repository is
 * registered, so an update can move both roots to 1.1.0 and 2.1.0. The OnSelf variants are checked
 * to write their states under home and to leave userDir alone.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.p2.bridge.ProfileTimestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Update, uninstall and rollback on the profile at the user dir, and their shell/* variants on the shell home.
 */
class ProfileCommandsTest
    extends P2CommandsTestSupport
{
    /**
     * Runs before every test, so each test starts from exactly one master state under userDir and
     * one configured repository.
     */
    @BeforeEach
    void installed() throws Exception
    {
        install(userDir, "master", "demo.core/1.0.0", "demo.plugin/2.0.0");
        registry.add(repoUrl);
    }

    @Test
    void updateWritesAStateWithTheHigherVersions() throws Exception
    {
        // The property "a=b" is written into the state file under the key property.a, as the
        // checks below show.
        assertEquals(CommandAction.Result.SUCCESS, run(UpdateCommand.class, "tag", "first",
            "properties", Collections.singletonList("a=b")));
        final ProfileTimestamp state = newest(userDir);
        assertEquals("first", state.getTag());
        assertEquals(ius("demo.core/1.1.0", "demo.plugin/2.1.0"), state.getRoots());
        final Properties stored = new Properties();
        // Each state is a properties file named by its timestamp in the profile's directory.
        try (FileReader reader = new FileReader(new File(userDir, "p2/profiles/master/" + state.getTimestamp() + ".properties"))) {
            stored.load(reader);
        }
        // The planner's meta requirements flag is stored as "false" next to the user's own
        // properties.
        assertEquals("false", stored.getProperty("property.org.eclipse.equinox.p2.planner.resolveMetaRequirements"));
        assertEquals("b", stored.getProperty("property.a"));
    }

    @Test
    void updateDefaultTagAndEmptyRegistry() throws Exception
    {
        // A blank tag counts as no tag, so the default text becomes the state's tag.
        run(UpdateCommand.class, "tag", " ");
        assertEquals("Upgrading to latest versions", newest(userDir).getTag());
        registry.removeAll();
        // With no repository the command returns FAILURE and writes its reason to err instead of
        // throwing.
        assertEquals(CommandAction.Result.FAILURE, run(UpdateCommand.class));
        assertTrue(err.toString().contains("at least one repository"));
    }

    @Test
    void profileOptionTakesEffect() throws Exception
    {
        install(userDir, "other", "demo.core/1.0.0", "demo.plugin/2.0.0");
        run(UpdateCommand.class, "profile", "other");
        run(UninstallCommand.class, "profile", "other", "iu", "demo.core");
        run(RollbackCommand.class, "profile", "other", "timestamp", "Initial installation");
        // The other profile gets four states (install, update, uninstall and rollback), while
        // master keeps its single one.
        assertEquals(4, states(userDir, "other").length);
        assertEquals(1, states(userDir, "master").length);
    }

    @Test
    void uninstallByNumberAndById() throws Exception
    {
        // The listing numbers the installed roots, and "1" then selects demo.core/1.0.0, as the
        // uninstall tag shows.
        run(ListInstalledCommand.class);
        run(UninstallCommand.class, "iu", "1");
        assertEquals(ius("demo.plugin/2.0.0"), newest(userDir).getRoots());
        assertEquals("Uninstall demo.core/1.0.0", newest(userDir).getTag());
        run(UninstallCommand.class, "iu", "demo.plugin");
        assertTrue(newest(userDir).getRoots().isEmpty());
        // Naming an IU that is no longer installed makes the command throw rather than return
        // FAILURE.
        assertThrows(IllegalArgumentException.class, () -> run(UninstallCommand.class, "iu", "demo.core"));
    }

    @Test
    void rollbackByNumberTagVersionIuAndTimestamp() throws Exception
    {
        run(UpdateCommand.class, "tag", "first");
        // States come back oldest first: index 0 is the install and index 1 is the update tagged
        // first.
        final long initial = states(userDir, "master")[0].getTimestamp();
        final long first = states(userDir, "master")[1].getTimestamp();

        run(ListHistoryCommand.class);
        // After the history listing, "1" names the oldest state.
        run(RollbackCommand.class, "timestamp", "1");
        assertEquals("Rollback to " + initial, newest(userDir).getTag());
        assertEquals(ius("demo.core/1.0.0", "demo.plugin/2.0.0"), newest(userDir).getRoots());

        run(RollbackCommand.class, "timestamp", "first");
        assertEquals("Rollback to " + first, newest(userDir).getTag());

        // the last state holding the version (or IU) wins: the rollback to the initial state
        final long rolledBack = states(userDir, "master")[2].getTimestamp();
        // The states are now install, update, rollback to install and rollback to update; 2.0.0 is
        // held by indexes 0 and 2, so the later one, index 2, is chosen.
        run(RollbackCommand.class, "timestamp", "2.0.0");
        assertEquals("Rollback to " + rolledBack, newest(userDir).getTag());
        // demo.core/1.1.0 is held by indexes 1 and 3, and the tag option replaces the default
        // "Rollback to" text.
        run(RollbackCommand.class, "timestamp", "demo.core/1.1.0", "tag", "mine");
        assertEquals("mine", newest(userDir).getTag());
        assertEquals(ius("demo.core/1.1.0", "demo.plugin/2.1.0"), newest(userDir).getRoots());

        // A raw timestamp selects its state directly.
        run(RollbackCommand.class, "timestamp", String.valueOf(initial));
        assertEquals("Rollback to " + initial, newest(userDir).getTag());

        // A value that matches no number, tag, version, IU or timestamp throws, and the message
        // quotes the value.
        final RuntimeException e = assertThrows(RuntimeException.class,
            () -> run(RollbackCommand.class, "timestamp", "nonsense"));
        assertEquals("Rollback timestamp [nonsense] is not a valid tag", e.getMessage());
    }

    @Test
    void onSelfCommandsActOnTheShellHomeWithTheUpdateSite() throws Exception
    {
        // The registry is emptied, yet the OnSelf listing still finds 1.1.0, so these commands
        // reach their update site without the user registry.
        registry.removeAll();
        install(home, "master", "demo.core/1.0.0", "demo.plugin/2.0.0");
        run(ListUpdatesCommandOnSelf.class);
        assertTrue(out().contains("[1] demo.core/1.1.0"), out());
        run(UpdateCommandOnSelf.class);
        assertEquals(ius("demo.core/1.1.0", "demo.plugin/2.1.0"), newest(home).getRoots());
        run(UninstallCommandOnSelf.class, "iu", "demo.plugin/2.1.0");
        run(RollbackCommandOnSelf.class, "timestamp", "Initial installation");
        // Install, update, uninstall and rollback give home four states, while userDir keeps one.
        assertEquals(4, states(home, "master").length);
        assertEquals(1, states(userDir, "master").length);
        // states returns null where no profile directory exists.
        assertNull(states(new File(home, "none"), "master"));
    }
}
