package unnamed;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ParameterList;

/**
 * Справка по всем командам или по названным.
 */
@Parameters(commandDescription = "Справка по командам: -help [<команда> ...]")
public class HelpCommand {
	@ParametersDelegate
	ParameterList.HelpParameters helpParams = new ParameterList.HelpParameters();

	public HelpCommand() {
	}

	/**
	 * Without names prints the usage of every command; otherwise of each named one, in the order
	 * given. An unknown name is reported, not thrown.
	 */
	public void printHelp(JCommander jc) {
		if (helpParams.name.isEmpty()) {
			jc.usage();
			return;
		}
		for (String name : helpParams.name) {
			if (jc.getCommands().containsKey(name)) {
				jc.getUsageFormatter().usage(name);
			} else {
				System.out.println(Messages.getString("HelpCommand.UnknownCommand") + name);
			}
		}
	}
}
