/*
 * Runs the installed, updates and history listings against a profile installed from the temporary
 * repository, and checks both the printed text and the shared lists they fill. A second test
 * covers an empty profile, a profile with nothing newer available, and updates with no repository
 * registered.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.util.List;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import org.junit.jupiter.api.Test;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.ProfileTimestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ListCommandsTest
    extends P2CommandsTestSupport
{
    @Test
    void listingsPrintNumberedAndFillTheirCaches() throws Exception
    {
        // The older version of each unit is installed, and the repository also holds a newer one
        // of each, so the updates listing should show both.
        install(userDir, "master", "demo.core/1.0.0", "demo.plugin/2.0.0");
        registry.add(repoUrl);
        run(ListInstalledCommand.class);
        run(ListUpdatesCommand.class);
        run(ListHistoryCommand.class);
        assertTrue(out().contains("Installed:\n\n[1] demo.core/1.0.0\n[2] demo.plugin/2.0.0\n"), out());
        assertTrue(out().contains("Updates:\n\n[1] demo.core/1.1.0\n[2] demo.plugin/2.1.0\n"), out());
        // A regex is used because the history line holds the current time, matched as millisecond
        // digits followed by an ISO instant ending in Z.
        assertTrue(out().matches("(?s).*History:\n\n\\[1] \\d+ \\S+Z Initial installation\n.*"), out());

        // The injector hands back the same list instances the commands filled, so their contents
        // can be checked after the run.
        assertEquals(ius("demo.core/1.0.0", "demo.plugin/2.0.0"), injector.getInstance(
            Key.get(new TypeLiteral<List<IUIdentity>>() {}, ListInstalledCommand.Latest.class)));
        assertEquals(1, injector.getInstance(
            Key.get(new TypeLiteral<List<ProfileTimestamp>>() {}, ListHistoryCommand.Latest.class)).size());
    }

    @Test
    void emptyProfileAndNothingNewer() throws Exception
    {
        registry.add(repoUrl);
        run(ListInstalledCommand.class);
        run(ListHistoryCommand.class);
        run(ListUpdatesCommand.class);
        // With a repository registered, updates gets past its repository check and prints the same
        // message as the installed listing.
        assertEquals("There are no installed units\nThere is no profile history\nThere are no installed units\n", out());

        // The units are installed without versions, and the test then expects the updates listing
        // to find nothing newer.
        install(userDir, "master", "demo.core", "demo.plugin");
        run(ListUpdatesCommand.class);
        assertTrue(out().endsWith("There are no updates available\n"), out());

        registry.removeAll();
        // After the registry is emptied, updates fails at its repository check.
        assertEquals(CommandAction.Result.FAILURE, run(ListUpdatesCommand.class));
    }
}
