/*
 * Checks the start-up and help text of the built jar, each case run as its own java process in a
 * new empty temporary folder. Every test reads the exit status and the merged stdout and stderr,
 * and takes the expected phrases from Messages, so the checks follow the jar's message bundle.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.fentetec.platform.buildmanager.Messages;

/** The start and the help, through java -jar. */
class BuilderTest {
	@TempDir
	Path dir;

	@Test
	void noCommandPrintsHint() throws Exception {
		// With no arguments at all the jar still exits 0, printing its banner, the version and a
		// hint that names the help switches.
		BuildManagerProcess p = BuildManagerProcess.run(dir);
		assertEquals(0, p.status);
		assertTrue(p.output.contains("==  BuildManager  =="), p.output);
		assertTrue(p.output.contains("4.4.7"), p.output);
		assertTrue(p.output.contains(Messages.getString("Builder.RequiredParameterNotDefined") + "[-help, -h, -?]"), p.output);
	}

	@Test
	void missingSchemaFails() throws Exception {
		// Only -model is given, with no further arguments; the jar must stop with status 1 and the
		// parameter error.
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-model");
		assertEquals(1, p.status);
		assertTrue(p.output.contains(Messages.getString("Builder.ParametersError")), p.output);
	}

	@Test
	void helpForNamedCommands() throws Exception {
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-h", "-model", "-war", "-nosuch");
		assertEquals(0, p.status, p.output);
		int model = p.output.indexOf("Usage: -model");
		int war = p.output.indexOf("Usage: -war");
		int unknown = p.output.indexOf(Messages.getString("HelpCommand.UnknownCommand") + "-nosuch");
		// indexOf gives -1 when a phrase is missing, so model >= 0 together with model < war <
		// unknown proves all three are present, in argument order, with the unknown command
		// reported last.
		assertTrue(model >= 0 && model < war && war < unknown, p.output);
		assertTrue(p.output.contains("-no_constraints") && p.output.contains("-skip_adg"), p.output);
		assertFalse(p.output.contains("Usage: -app"), p.output);
	}

	@Test
	void helpAloneListsVisibleCommands() throws Exception {
		BuildManagerProcess p = BuildManagerProcess.run(dir, "-help");
		assertEquals(0, p.status);
		for (String command : new String[] { "-all", "-app", "-eclipse", "-export", "-import", "-interface", "-model", "-optimize", "-recompile", "-war" }) {
			assertTrue(p.output.contains("Usage: " + command + " "), command);
		}
		// -test and -bundle run as jobs in the other test classes, yet the plain help list must
		// leave them out.
		assertFalse(p.output.contains("Usage: -test "), p.output);
		assertFalse(p.output.contains("Usage: -bundle "), p.output);
	}
}
