package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.util.List;

import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.configuration.utils.PropertiesXML;

/**
 * Выгрузка библиотек Сервера Приложений из репозитория в архив.
 */
@Parameters(commandDescription = "Выгрузка библиотек Сервера Приложений из репозитория в архив.")
public class Export implements BMCommand {
	protected String TARGET_FOLDER = "export";
	protected List<PropertiesXML.Property> list;
	@ParametersDelegate
	protected ParameterList.ExportParameters exportParams = new ParameterList.ExportParameters();
	@ParametersDelegate
	protected ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
	@ParametersDelegate
	protected ParameterList.UserParameters userParams = new ParameterList.UserParameters();

	@Override
	public void run() {
		vParams.validateCommonParameters();
		start();
	}

	public void start() {
		throw new UnsupportedOperationException("Export.start: not yet written");
	}

	protected void export(String mode) {
		throw new UnsupportedOperationException("Export.export: not yet written");
	}
}
