/*
 * Prepares a local settings folder for starting the application with default configuration values.
 * It rewrites the props XML and pom paths and loads the version map. It then unpacks a bundled
 * configuration archive, runs the configuration generator and picks a config_orm.xml. Finally it
 * points the settings pom at the repository settings and runs the settings helper. Parameters are
 * validated before any file work starts.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.Configuration;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.SettingHelper;
import ru.fentetec.platform.configuration.utils.Utils;

/**
 * 
 * Генерация конфигурационных параметров для запуска СП. Файлы конфигурации генерируются со значениями по умолчанию.
 *
 */
@Parameters(commandDescription = "Генерация конфигурационных параметров для запуска СП. Файлы конфигурации генерируются со значениями по умолчанию.")
public class Eclipse implements BMCommand {
	private static final String SETTINGS_FOLDER = "Settings/";
	private static final String CONFIG_ORM = "config_orm.xml";
	List<PropertiesXML.Property> versionMap;
	@ParametersDelegate
	private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();
	@ParametersDelegate
	private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();
	@ParametersDelegate
	private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
	
	/**
	 * Used when the command is registered, so JCommander can fill the delegated parameter fields.
	 */
	public Eclipse () {
		
	}
	
	/**
	 * Lets another command pass in parameter objects it has already parsed; start() writes the
	 * rewritten paths back into them.
	 */
	public Eclipse(ParameterList.SchemaParameters sParams, ParameterList.VersionParameters vParams, ParameterList.PomParameters pomParams) {
		this.sParams = sParams;
		this.vParams = vParams;
		this.pomParams = pomParams;
	}

	@Override
	public void run() {
		vParams.validateCommonParameters();
		sParams.validateCommonParameters();
		
		start();
		 
	}

	private void start() {
	// A failure to create the folder is only printed, and the steps below still run.
	try {
		FileUtils.forceMkdir(new File(SETTINGS_FOLDER));
	} catch (IOException e1) {
		e1.printStackTrace();
	}
		// Index 0 replaces the props XML path and index 1 the pom path; both must be set before
		// init and Configuration.main read them.
		String [] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
		vParams.propsXml = changedPoms[0];
		pomParams.pom = changedPoms[1];
		versionMap = new PropertiesXML().init(vParams.propsXml, CONFIG_ORM, sParams.schema, pomParams.pom);
		
		try {
			// The bundled archive is copied out of the classpath and then unzipped into the
			// working directory.
			Utils.extractResources("LOCAL_CONFIGURATION.zip", Thread.currentThread().getContextClassLoader().getResourceAsStream("LOCAL_CONFIGURATION.zip"));
			Utils.unZip("LOCAL_CONFIGURATION.zip", "./");
			Configuration.main(new String[] { SETTINGS_FOLDER, vParams.propsXml, sParams.schema, pomParams.pom });
			// A schema-specific file is preferred. For schema "ABC" the file ABC/config_orm.xml is
			// copied if it exists; otherwise the bundled default is extracted into Settings.
			File fConfigORM = new File(sParams.schema + "/" + CONFIG_ORM);
			if(!fConfigORM.exists()) {
				Utils.extractResources(SETTINGS_FOLDER + CONFIG_ORM, Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_ORM));
			} else {
				FileUtils.copyFile(fConfigORM, new File(SETTINGS_FOLDER + CONFIG_ORM));
			}
			
			Utils.changeRepoPom(SETTINGS_FOLDER.concat("/pom.xml"), "GlobalSettings.xml", Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA));
			SettingHelper.main(new String [] {sParams.schema, SETTINGS_FOLDER});			
		} catch(Exception e) {
			// Any failure in these steps ends the process with status 1.
			System.out.println(Messages.getString("Eclipse.Error"));
			e.printStackTrace();
			System.exit(1);
		}
	}
	
}
