/*
 * Entry point of the command-line tool. It registers one handler object per command keyword with
 * JCommander, parses the arguments into the matching handler's delegated parameter fields, and
 * then runs that handler. The process always ends through System.exit, with status 0 after a
 * normal run.
 */
package unnamed;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.BMUsageFormatter;
import ru.fentetec.platform.buildmanager.utils.CommandList;

/**
 * Точка входа BuildManager: разбор команды и запуск её обработчика.
 */
public class Builder {
	private static Logger logger = LogManager
			.getLogger(Builder.class);
	final static String VERSION = "4.4.7";
	
	public static void main(String[] args) {
		logger.info("==  BuildManager  ==");
		logger.info("== Version: " + VERSION + " ==");
	
		JCommander jc = new JCommander();
		jc.setProgramName("buildmanager.jar");
		jc.setUsageFormatter(new BMUsageFormatter(jc));
		
		jc.addCommand("-all", new AllCommand());
		jc.addCommand("-app", new Application());
		jc.addCommand("-bundle", new Bundle());
		jc.addCommand("-eclipse", new Eclipse());
		jc.addCommand("-export", new Export());
		// The help command is registered under the name and two aliases taken from
		// CommandList.HELP.
		jc.addCommand(CommandList.HELP.get(0), new HelpCommand(), CommandList.HELP.get(1), CommandList.HELP.get(2));
		jc.addCommand("-import", new Import());
		jc.addCommand("-interface", new Interface());
		jc.addCommand("-model", new Model());
		jc.addCommand("-optimize", new OptimizeCommand());
		jc.addCommand("-recompile", new Recompile());
		jc.addCommand("-test", new Tests());
		jc.addCommand("-war", new War ());
			
		try {
			jc.parse(args);
		} catch (ParameterException e) {
			logger.error(Messages.getString("Builder.ParametersError") + e.getLocalizedMessage());
			// A parse error is logged and rethrown, so no command runs.
			throw new RuntimeException(Messages.getString("Builder.ParametersError") + e.getLocalizedMessage());
		}
		
		if (jc.getParsedCommand() == null) {
			logger.error(Messages.getString("Builder.RequiredParameterNotDefined") + CommandList.HELP);
			System.exit(0);
		}
		
		// Returns the object registered for the parsed keyword; JCommander has already filled its
		// parameter fields.
		Object o = jc.getCommands().get(jc.getParsedCommand()).getObjects().get(0);

		// Help gets the JCommander instance to print usage. Every other registered object is cast
		// to BMCommand, so each one must implement it.
		if (CommandList.HELP.contains(jc.getParsedCommand())) {
			((HelpCommand) o).printHelp(jc);						
		} else {
			((BMCommand) o).run();
			
		}
		
		System.exit(0);
	}

}
