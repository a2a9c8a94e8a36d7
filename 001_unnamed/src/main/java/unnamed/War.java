/*
 * Builds a web archive for one schema. `run` first applies flags and reads the wars folder from
 * GlobalSettings.xml, then `buildWar` resolves artifact versions, makes sure config_orm.xml exists
 * and generates pom.xml in one of four variants. It then unpacks the bundled resources, writes
 * version.info, packages with Maven and copies the war into a dated folder. The static VERSION and
 * PLATFORM2MCAVERSION are overwritten during `buildWar` and read later in the same call, so
 * `validateParams` must run first: it sets WARS_FOLDER and may switch the schema to "proxy", which
 * changes the war name.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ConnectionUtils;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.pom.PomConfigurator;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

@Parameters(commandDescription = "Сборка web-архива 2 МСА")
public class War implements BMCommand {
	private static final String SRC_MAIN_WEBAPP = "src/main/webapp/";
	private static final String WEB_XML_FILEPATH = SRC_MAIN_WEBAPP + "WEB-INF/web.xml";
	/**
	 * Static and reassigned by every buildWar call; these initial values only matter before that
	 * assignment.
	 */
	private static String VERSION = "PROD";
	private static String PLATFORM2MCAVERSION = "";
	private final String BUILD_PROPS = "build.properties";

	private static String DOWNLOAD_JAR_XML = "war_download_jar.xml";
	private static final String POM_DBI = "platform-parent-pom-dbi";
	private static final String CONFIG = "config_orm.xml";

	/**
	 * Stays null when GlobalSettings.xml cannot be parsed, and the final copy of the war is then
	 * skipped.
	 */
	private String WARS_FOLDER;
	
	List<PropertiesXML.Property> versionMap;

	@ParametersDelegate
	private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();

	@ParametersDelegate
	private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();

	@ParametersDelegate
	private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();

	@ParametersDelegate
	private ParameterList.WarParameters warParams = new ParameterList.WarParameters();

	@ParametersDelegate
	private ParameterList.MainfestParameters mParams = new ParameterList.MainfestParameters();

	@Override
	public void run() {
		validateParams();
		buildWar();
	}

	/**
	 * Проверяет наличие GlobalSettings.xml
	 */
	private void validateParams() {
		Document doc = Utils.getParseDoc("GlobalSettings.xml", false);
		// проверка на использование параметра exclude_libs
		if (warParams.exclude_libs) {
			// A static flag on PropertiesXML, consulted later when choosing the Maven profile for
			// DBI builds.
			PropertiesXML.EXCLUDE_LIBS = true;
		}
		// проверка на использование параметра no_schema
		if (warParams.no_schema) {
			// Set before the settings check, so "proxy" applies even when GlobalSettings.xml is
			// missing.
			sParams.schema = "proxy";
		}
		// Returning here skips the common parameter validation, but run still proceeds to
		// buildWar.
		if (doc == null) {
			File f = new File("GlobalSettings.xml");
			System.out.println(Messages.getString("War.CanNotOpenGlobalSettings") + f.getAbsolutePath());
			return;
		}
		// папка для war-файлов
		WARS_FOLDER = Utils.getWarsFolder(doc);
		// проверка общих параметров
		vParams.validateCommonParameters();
		sParams.validateCommonParameters();
	}

	/***
	 * Соберается war архив по параметрам
	 */
	private void buildWar() {

		// если требуется, то удалить папки для ADG
		if (warParams.skip_adg) {
			removeAdgDir();
		}

		// файл с зависимыми библиотеками
		PropertiesXML pXML = new PropertiesXML();

		// получаем название propsXml, pom
		String[] poms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
		// extractPropsXml returns the props XML name at index 0 and the pom name at index 1.
		vParams.propsXml = poms[0];
		pomParams.pom = poms[1];

		// [ [artifactId1, version1] [artifactId2, version2]...]
		versionMap = pXML.init(vParams.propsXml, BUILD_PROPS, sParams.schema, pomParams.pom, true);

		// актуализация данных config.
		Script script = new Script();
		script.initSchema(sParams.schema, CONFIG);
		// если нет конфигурационного файла то необходимо его сгенерировать
		File conf = new File(CONFIG);
		// The config is generated only when initSchema has not left a config_orm.xml in place.
		if (!conf.exists()) {
			script.configReplacer();
		}
		// Таблица Map<String, String>, в которую вносятся параметры необходимые для
		// генерации pom.xml
		Map<String, String> settings = new HashMap<>();
		String genNode = ConnectionUtils.getDataTimeGenJava(CONFIG);
		settings.put("date-time-gen-java-value", genNode);

		VERSION = Utils.getVersionProp(versionMap, Utils.BUSINESS_APP);
		PLATFORM2MCAVERSION = Utils.getVersionProp(versionMap, Utils.PLATFORM2MCAVERSION);

		// The pom variants are checked in priority order: an OSGi manifest wins over proxy_job,
		// which wins over metamodel; otherwise a plain war pom is generated.
		if (mParams.osgiManifest) {
			// скачиваем внешние библиотеки через ant
			pXML.init(vParams.propsXml, DOWNLOAD_JAR_XML, sParams.schema, pomParams.pom, true);
			Utils.callAnt("./", sParams.schema, DOWNLOAD_JAR_XML);
			List<String> tmp = new ArrayList<>();
			tmp.add("cda-settings.dtd");
			Utils.extractServices(tmp);
			PomConfigurator.createOSGIPomXml(versionMap, "pom.xml", sParams.schema);
		} else if (warParams.proxy_job) {
			PomConfigurator.createProxyJobWarPomXml(versionMap, "pom.xml", sParams.schema);
		} else if (warParams.metamodel) {
			PomConfigurator.createWarWithMetamodelPomXml(versionMap, "pom.xml", sParams.schema, warParams.debug, settings);
		} else {
			PomConfigurator.createWarPomXml(versionMap, "pom.xml", sParams.schema, warParams.debug, settings);
		}

		Utils.extractResources("for_wars.zip", Thread.currentThread().getContextClassLoader().getResourceAsStream("for_wars.zip"));
		Utils.unZip("for_wars.zip", "./");

		// если нет WEB-INF/web.xml в данной директории, то создается из файла
		File webXml = new File(WEB_XML_FILEPATH);
		if (!webXml.exists()) {
			// Chooses web.xml for 2.x versions with a minor of 50 or more, or any 3.x version;
			// e.g. "2.57.1" and "3.0.2" get web.xml, while "2.4.3" and "2.10.0" get web_old.xml.
			String webXmlVersion = PLATFORM2MCAVERSION.matches("(2\\.([5-9]\\d|\\d{3,})\\..*)|(3\\..*)") ? "web.xml" : "web_old.xml";
			Utils.extractResources(WEB_XML_FILEPATH, Thread.currentThread().getContextClassLoader().getResourceAsStream(webXmlVersion));
		}

		// создание version.info, тип приложения PROD или DBI в зависимости от pom
		createVersionInfo(PLATFORM2MCAVERSION, pomParams.pom.equals(POM_DBI) ? "DBI" : "PROD",SRC_MAIN_WEBAPP + "version.info");

		// имя файла будет такое: platform2mca-VERSION-SCHEMA.war
		String warName = warParams.proxy_job ? "proxy-job-" : "platform2mca-";
		// E.g. schema "abc" with VERSION "1.2-snapshot" gives target/platform2mca-1.2-abc. For
		// schema "proxy", PLATFORM2MCAVERSION alone is used and no schema suffix is added.
		String warPath = "target/" + warName + (sParams.schema.equals("proxy") ? PLATFORM2MCAVERSION : VERSION.toUpperCase().replace("-SNAPSHOT", "") + "-" + sParams.schema);

		if (mParams.osgiManifest) {
			Utils.mvnOSGIPackage("./");
		} else {
			String profile = "-Pwar";
			String version2MCA = Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA);
			// The driver-less profile is chosen only when the platform2mca version property is
			// "DBI" (in any case) and exclude_libs was given; otherwise -Pwar is used.
			if ("DBI".equalsIgnoreCase(version2MCA)) {
				if (PropertiesXML.EXCLUDE_LIBS) {
					profile = "-Pwar_no_driver";
				}
			}
			Utils.mvnPackage("./",profile);
		}

		// Завершаем, если возникла ошибка в maven
		if (Utils.error) {
			// Stops with exit status 1 before any renaming or copying, so no war is published.
			System.out.println(Messages.getString("War.ErrorOccured"));
			System.exit(1);
		}

		File WAR_FILE = new File(warPath + ".war");
		if (mParams.osgiManifest) {
			// OSGi packaging is renamed to carry an "-osgi" suffix, and the renamed file is what
			// gets copied below.
			File newWARFILE = new File(WAR_FILE.getAbsolutePath().replace(".war", "-osgi.war"));
			WAR_FILE.renameTo(newWARFILE);
			WAR_FILE = newWARFILE;
		}
		if (WARS_FOLDER != null) {
			Calendar cd = Calendar.getInstance();
		    // Builds started from 20:00 onward are filed under the next day's folder; e.g. a build
		    // at 20:15 goes to tomorrow's yyyyMMdd directory.
		    if (cd.get(Calendar.HOUR_OF_DAY) > 19) {
		        cd.add(Calendar.DATE, 1); // Следующий день
		    }
			String timestamp = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(cd.getTime());
			File dir = new File(WARS_FOLDER + timestamp);
			// Копирование war-файла
			System.out.println("----------------------------------------------------------------------");
			// On Windows the war is copied straight into WARS_FOLDER plus the date. Elsewhere it
			// goes to a local WARS/date folder, optionally gets a .deploy marker next to it, and
			// is then handed to moveWars_linux.
			if (System.getProperty("os.name").contains("Windows") || System.getProperty("os.name").contains("windows")) {
				try {
					FileUtils.copyFileToDirectory(WAR_FILE, dir, true);
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage());
				}
			} else {
				try {
					FileUtils.copyFileToDirectory(WAR_FILE, new File("WARS/" + timestamp), true);
					if (warParams.deploy) {
						new File("WARS/" + timestamp + "/" + WAR_FILE.getName().replace(".war", ".deploy")).createNewFile();
					}
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage());
				}

				if (!warParams.skip_movement_linux) {
					System.out.println(Messages.getString("War.WarMovement"));
					Utils.moveWars_linux(timestamp, WARS_FOLDER);
				} else {
					System.out.println("Skip war movement because 'skip_movement_linux' flag");
				}

			}
			System.out.println("----------------------------------------------------------------------");
		}

	}

	/**
	 * Never overwrites an existing version.info. The version is split at its last dot: "2.57.13"
	 * yields app.version=2.57 and app.buildNumber=13, so the version must contain at least one
	 * dot.
	 */
	private void createVersionInfo(final String platform2mcaverson, final String appType, final String path) {
		File file = new File(path);

		if (file.exists()) {
			System.out.println(String.format(Messages.getString("War.VersionsInfoFileExists"), file.getAbsolutePath()));
			return;
		}

		PrintWriter writer = null;
		try {
			System.out.println(String.format(Messages.getString("War.CreatingVersionsInfoFile"), file.getAbsolutePath()));
			writer = new PrintWriter(new FileOutputStream(file));

			Date dt = new Date();

			writer.println("app.version=" + platform2mcaverson.substring(0, platform2mcaverson.lastIndexOf(".")));
			writer.println("app.buildNumber=" + platform2mcaverson.substring(platform2mcaverson.lastIndexOf(".") + 1));
			writer.println("app.buildTimestamp=" + dt);
			writer.println("app.buildUser=" + System.getProperty("user.name"));
			writer.println("app.type=" + appType);

			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/***
	 * Проверка и удаление генерируемых ADG сущностей. Для состояния после
	 * MANUAL/ADG. Нужно явное указание.
	 */
	private void removeAdgDir() {
		// Deletes the two generated impl folders and mappings.lst; deleteQuietly lets missing
		// paths pass without error.
		System.out.println("Removing directory and files:");
		File[] dirs = { new File("Platform2MCA/src/main/java/platform/methods/impl"), new File("Platform2MCA/src/main/java/platform/views/impl"),
				new File("Platform2MCA/src/main/resources/META-INF/mappings.lst"), };
		for (int i = 0; i < dirs.length; i++) {
			File currentFile = dirs[i];
			System.out.println("\t\t" + currentFile.getAbsolutePath());
			FileUtils.deleteQuietly(currentFile);
		}
	}

}
