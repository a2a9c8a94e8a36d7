package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import ru.fentetec.platform.buildmanager.utils.ParameterList;

/**
 * Загрузка библиотек Сервера Приложений из архива в репозиторий.
 */
@Parameters(commandDescription = "Загрузка библиотек Сервера Приложений из архива в репозиторий.")
public class Import implements BMCommand {
	@ParametersDelegate
	ParameterList.ImportParameters importParams = new ParameterList.ImportParameters();
	@ParametersDelegate
	ParameterList.UserParameters userParams = new ParameterList.UserParameters();

	@Override
	public void run() {
		throw new UnsupportedOperationException("Import.run: not yet written");
	}
}
