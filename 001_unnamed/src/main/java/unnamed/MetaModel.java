/*
 * Prepares a local "MetaModel" working folder and the build scripts for one schema, then publishes
 * or fetches the resulting metamodel archive through the shared Utils helpers. The Script instance
 * is static, so every MetaModel shares it, and runScripts re-initialises it with this instance's
 * schema on each call. The usual order is createFolder, runScripts and changePom, then deploy with
 * the path from getMetaModelFilePath.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

public class MetaModel {

	private static final String TYPE = "MetaModel";
	private static final String META_MODEL_FILE_NAME = "metamodel.gz";
	private static final String POM_METAMODEL = "pom_metamodel.xml";
	private static final String CONFIG = "config_orm.xml";

	/**
	 * Shared by all instances, so runScripts on one object replaces the settings another object
	 * passed to init.
	 */
	private static final Script script = new Script();

	private String POM = POM_METAMODEL;
	private String fileName = META_MODEL_FILE_NAME;
	private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();


	public MetaModel() {

	}

	public MetaModel(ParameterList.SchemaParameters sParams) {
		this.sParams = sParams;

	}

	public void createFolder() {
		try {
			FileUtils.forceMkdir(new File(TYPE));
		} catch (IOException e) {
			throw new RuntimeException(Messages.getString("MetaModel.CanNotCreateDirectory"), e);
		}
	}

	/**
	 * init must run first, because configReplacer and pomVersionReplacer act on the values it
	 * receives. The config check is relative to the working directory, so an existing
	 * config_orm.xml is kept and not regenerated.
	 */
	public void runScripts() {
		script.init(new String[]{sParams.schema, TYPE, POM, CONFIG});
		File conf = new File (CONFIG);
		if (!conf.exists()) {
			script.configReplacer();
		}
		script.pomVersionReplacer();
	}

    public void changePom(List<PropertiesXML.Property> versionMap) {
		Utils.changeRepoPom(TYPE + "/pom.xml", "GlobalSettings.xml",
                Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA));
	}

	/**
	 * Static, so it needs no schema parameters; the file is usually the path from
	 * getMetaModelFilePath, deployed with gz packaging.
	 */
	public static void deploy(String filePath) {
		Utils.mvnDeploy(TYPE, filePath, "-Dpackaging=gz");
	}

	public void download(String schema) {
		Utils.downloadMetamodel(schema, TYPE);
	}

	/**
	 * With user.dir "/work" on a Unix-like system this returns "/work/MetaModel/metamodel.gz".
	 */
	public String getMetaModelFilePath() {
		return System.getProperty("user.dir") + File.separator + TYPE + File.separator + fileName;
	}
}
