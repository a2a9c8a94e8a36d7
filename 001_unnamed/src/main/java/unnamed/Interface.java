package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import ru.fentetec.platform.buildmanager.utils.ParameterList;

/**
 * Выгрузка исходников бизнес-модели в репозиторий jars.
 */
@Parameters(commandDescription = "Выгрузка исходников бизнес-модели в репозиторий jars.")
public class Interface implements BMCommand {
	@ParametersDelegate
	ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();
	@ParametersDelegate
	ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
	@ParametersDelegate
	ParameterList.PomParameters pomParams = new ParameterList.PomParameters();

	@Override
	public void run() {
		throw new UnsupportedOperationException("Interface.run: not yet written");
	}
}
