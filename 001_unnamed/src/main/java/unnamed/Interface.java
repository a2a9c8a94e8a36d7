/*
 * Builds and uploads the business-model sources with an Ant script. Both parameter groups are
 * validated before anything runs. The list and pom paths are swapped for the ones
 * Script.extractPropsXml returns, so that build.properties is written from them. The outcome is
 * read from the shared Utils.error flag, not from an exception.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.io.File;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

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

	private static final String UPLOAD_INTERFACE_XML = "build_upload.xml";

	/**
	 * The steps of -app -i_upload: build.properties, then build_upload.xml (extracted when absent)
	 * run by Ant; a failure exits with status 1.
	 */
	@Override
	public void run() {
		vParams.validateCommonParameters();
		sParams.validateCommonParameters();
		// Element 0 is the list path and element 1 the pom path. Both replace the parameters so
		// the later steps use them.
		String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
		vParams.propsXml = changedPoms[0];
		pomParams.pom = changedPoms[1];
		// The trailing true forces an existing build.properties to be rewritten; without it an
		// existing file is kept.
		new PropertiesXML().init(vParams.propsXml, "build.properties", sParams.schema, pomParams.pom, true);
		// A build_upload.xml already in the working folder is used as it is. The bundled resource
		// is copied out only when none exists.
		if (!new File(UPLOAD_INTERFACE_XML).exists()) {
			Utils.extractResources(UPLOAD_INTERFACE_XML, Thread.currentThread().getContextClassLoader().getResourceAsStream(UPLOAD_INTERFACE_XML));
		}
		Utils.callAnt("./", sParams.schema, UPLOAD_INTERFACE_XML);
		// callAnt reports failure through this shared flag.
		if (Utils.error) {
			System.out.println(Messages.getString("Application.ErrorOccured"));
			System.exit(1);
		}
	}
}
