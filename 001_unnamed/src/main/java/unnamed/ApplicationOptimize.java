/*
 * Builds the BusinessApplication project and packs it into jars. It first resolves versions from
 * the properties XML and prepares the Maven pom and config. It then runs the Utils.startDdl2hbm
 * steps and the view generator, compiles with Maven, and packs compiled classes and sources into
 * jars under the lib folder. When a pck path is given, only the methods named in the package are
 * written to updatedMethods.txt and passed on, along with the methods that a database query links
 * to its criteria. In update mode the jar is deployed with the pom read back from inside it;
 * otherwise a global error flag decides the exit status. Steps run in a fixed order because each
 * reads files written by earlier ones.
 */
package unnamed;

import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.pck.PckEntry;
import ru.fentetec.platform.buildmanager.pck.PckManager;
import ru.fentetec.platform.buildmanager.utils.ConnectionUtils;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.buildmanager.utils.ZipUtils;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

public class ApplicationOptimize {
	private static final Logger LOGGER = LogManager.getLogger(ApplicationOptimize.class);	
	
	/**
	 * Root of the generated project; every relative path below is resolved against the working
	 * directory through this prefix.
	 */
	private static final String APP_DIR = "BusinessApplication";
	private static final String BUSINESS_APP_SRC_JAVA_FULL_PATH = APP_DIR.concat("/src/main/java");
	private static final String BUSINESS_APP_TARGET_CLASSES_DIR = APP_DIR.concat("/target/classes/");
	/**
	 * Default jar version; start() overwrites it from the version map, and because it is static
	 * the new value stays for the whole JVM.
	 */
	private static String VERSION = "PROD";
	
	private static final String POM_UPDATE = "pom_app_optimize_update.xml";
	private static final String POM = "pom_app_optimize.xml";
	private static final String CONFIG = "config_app_optimize.xml";
	private static final String BUILD_PROPS = "build.properties";
	private static final String APP_BEFORE_COMPILE = "app_before_compile";
	private static final String APP_AFTER_COMPILE = "app_after_compile";
	/**
	 * Maven build output is written here and then handed to the log parser step.
	 */
	private static final String LOG = "app_compile.txt";
	
	private static final String LIB_FOLDER = "lib/";
	/**
	 * Resolves to "BusinessApplication/lib/", where both jars and the extracted pom are placed.
	 */
	private static final String LIB_FOLDER_PATH = APP_DIR.concat("/").concat(LIB_FOLDER);
	private static final String APP_PREFIX = "business-application-";
	private static final String POM_XML = "/pom.xml";
	
	/**
	 * Lies under the source root, so when it is zipped relative to that root it becomes the entry
	 * "version.info".
	 */
	private static final String VERSION_PATH = "BusinessApplication/src/main/java/version.info";
	
	/**
	 * Splits one comma-separated bind value into rows; the same string fills all three
	 * placeholders. Example: "A,B,C" has length 5, or 3 without commas, so 5 - 3 + 1 = 3 levels,
	 * yielding A, B and C, which are matched to criteria short names.
	 */
	private static final String CRIRERIA_FILTER_METHOD_QUERY = "select m.class_id, m.short_name " +
			"from criteria c, methods m, (select regexp_substr (?, '[^,]+', 1, level) value from dual " +
			"connect by level <= length(?) - length(replace(?, ',' )) + 1) s where c.id = m.id and c.short_name = s.value";
	
	/**
	 * Both file names are passed as arguments to later Utils.startDdl2hbm calls.
	 */
	private static final String UPDATED_VIEWS_FILE = "updatedViews.txt";
	private static final String UPDATED_METHODS_FILE = "updatedMethods.txt";
	
	/**
	 * Filled by PropertiesXML.init in start(); used to read the application and platform versions.
	 */
	List<PropertiesXML.Property> versionMap;
	@ParametersDelegate
	private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();
	@ParametersDelegate
	private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();
	@ParametersDelegate
	private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
	
	@ParametersDelegate
	private ParameterList.OptimizeParameters optimizeParams = new ParameterList.OptimizeParameters();
	
	@ParametersDelegate
	private ParameterList.ResourceParameters resourceParams = new ParameterList.ResourceParameters();
	
	/**
	 * @param sParams - параметры используемые в разных классах для генерации конфигурационных файлов
	 * @param vParams - параметры используемые в разных классах для генерации конфигурационных файлов
	 * @param optimizeParams - параметры используемые для оптимизации приложения, а также при генерации конфигурационных файлов
	 * @param pomParameters - параметры используемые при генерации конфигурационных файлов
	 */
	public ApplicationOptimize(ParameterList.SchemaParameters sParams, ParameterList.VersionParameters vParams, ParameterList.OptimizeParameters optimizeParams, ParameterList.PomParameters pomParameters, ParameterList.ResourceParameters resourceParams) {
		// The given objects replace the field defaults, so start() writes the rewritten propsXml
		// and pom paths back into objects the caller also holds.
		this.sParams = sParams;
		this.optimizeParams = optimizeParams;
		this.vParams = vParams;	
		this.pomParams = pomParameters;
		this.resourceParams = resourceParams;
	}

	/**
	 * Формирование бизнес-приложения
	 */
	public void start() {
		// The script's parameters are set only later by init, once the pom path has been
		// rewritten.
		Script script = new Script();
		PropertiesXML prop_xml = new PropertiesXML();

		try {
			FileUtils.forceMkdir(new File(BUSINESS_APP_SRC_JAVA_FULL_PATH));
		} catch (IOException e1) {
			throw new RuntimeException(Messages.getString("Application.CanNotCreateFolder"));
		}	
		
		// Index 0 is the new props XML path and index 1 the new pom path; both must be updated
		// before PropertiesXML.init reads them.
		String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
		vParams.propsXml = changedPoms[0];
		pomParams.pom = changedPoms[1];
		versionMap = prop_xml.init(vParams.propsXml, BUILD_PROPS,
				sParams.schema, pomParams.pom, true);
		VERSION = Utils.getVersionProp(versionMap, Utils.BUSINESS_APP);
		// Update mode builds from the separate update pom template; the rest of the init arguments
		// are the same.
		if (optimizeParams.update) {
			script.init(
					new String[] { sParams.schema, APP_DIR, POM_UPDATE, CONFIG, pomParams.pom});
		} else {
			script.init(
					new String[] { sParams.schema, APP_DIR, POM, CONFIG, pomParams.pom});
		}
		// An existing config file is kept as it is; configReplacer runs only when the file is
		// absent.
		File conf = new File(CONFIG);
		if(!conf.exists()) {
			script.configReplacer();
		}
		
		File info = new File("BuildInfo.txt");
		String sysdate = ConnectionUtils.getSysDate();
		// The timestamp file is written only when the database date could be read; any write error
		// is logged and the build goes on.
		if(sysdate != null) {
			try (FileOutputStream out = new FileOutputStream(info);
			PrintWriter writer = new PrintWriter(out)) {
				writer.println("app.buildTimestamp=" + sysdate);
				writer.close();
			} catch (Throwable e) {
				LOGGER.error("Error happened while trying to write IDE compiler version", e);
			}
		}
		// Runs before any Utils.startDdl2hbm call below.
		Utils.downloadDll2hbm(versionMap);
		
		if(optimizeParams.pckpath != null && !optimizeParams.pckpath.isEmpty()) {
			PckManager pckManager = new PckManager(optimizeParams.pckpath);
			Set<PckEntry> methods = pckManager.getMethods();
			Set<PckEntry> criterias = pckManager.getCriterias();
			// If the package lists neither methods nor criteria, the process exits with status 0
			// and does no build.
			if(((methods == null || methods.isEmpty()) && (criterias == null || criterias.isEmpty()))) {
				LOGGER.info(Messages.getString("ApplicationOptimize.NotUpdatedMethods"));
				LOGGER.info(Messages.getString("View.NotUpdatedViews"));
				System.exit(0);
			}
			
			Set<String> methodQuals = new HashSet<String>();
			if(methods != null && !methods.isEmpty()) {
				// Qualifiers have the form classId.elementId, for example class "X" and element
				// "m" give "X.m", which matches the query result format.
				methodQuals = methods.stream().map(cr -> cr.getClassId() + "." + cr.getElementId()).collect(Collectors.toSet());
			}
			
			if(criterias != null && !criterias.isEmpty()) {
				Set<String> viewFiltersMethodsQuals = new HashSet<String>();
				try(Connection conn = ConnectionUtils.getOracleConnection()) {
					try(PreparedStatement st = conn.prepareStatement(CRIRERIA_FILTER_METHOD_QUERY)) {
						// Criteria element ids are joined into one string, because the query does
						// the splitting.
						String bind = criterias.stream().map(cr -> cr.getElementId()).collect(Collectors.joining(","));
						st.setString(1, bind);
						st.setString(2, bind);
						st.setString(3, bind);
						
						ResultSet rs = st.executeQuery();
						while(rs.next()) {
							String meth = rs.getString("class_id") + "." + rs.getString("short_name");
							viewFiltersMethodsQuals.add(meth);
						}
					}
					
					if (viewFiltersMethodsQuals != null && !viewFiltersMethodsQuals.isEmpty()) {
						// Methods reached through criteria are merged into the same set, so
						// duplicates fold together.
						methodQuals.addAll(viewFiltersMethodsQuals);
					}
				} catch(Exception e) {
					LOGGER.error(String.format(Messages.getString("ApplicationOptimize.ErrorGetUpdatedViewFilterMethods"), e.getMessage()));
					e.printStackTrace();
					// Any database failure ends the JVM with status 1 before anything is
					// generated.
					System.exit(1);
				}
			}
			
			try {
				// Writes one qualifier per line; the order follows the set and is unspecified.
				Files.write(Paths.get(UPDATED_METHODS_FILE), methodQuals);
			} catch (IOException e) {
				LOGGER.error(String.format(Messages.getString("ApplicationOptimize.ErrorGettingMethodsList"), e.getMessage()));
				e.printStackTrace();
				System.exit(1);
			}
			// The extra file argument is the only difference from the full-build call below.
			Utils.startDdl2hbm(new String[] { CONFIG, "source2class", UPDATED_METHODS_FILE });
		} else {
			Utils.startDdl2hbm(new String[] { CONFIG, "source2class" });
		}
		
		// Kept in scope after generate() because the update branch calls deployMetamodel on the
		// same instance.
		ViewSourceGenerator viewSourceGenerator = new ViewSourceGenerator(pomParams, sParams, script.getSchemaParameters(), versionMap, VERSION, CONFIG, true, false);
		viewSourceGenerator.setOptimizeParams(optimizeParams);
		viewSourceGenerator.generate();

		script.pomVersionReplacer(3);
		// The replace turns "BusinessApplication/src/main/java" into
		// "BusinessApplication/pom.xml".
		Utils.changeRepoPom(BUSINESS_APP_SRC_JAVA_FULL_PATH.replace("src/main/java", "pom.xml"), "GlobalSettings.xml", Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA));

		Utils.userScripts(APP_BEFORE_COMPILE);
		
		if (resourceParams.addPlpSources) {
			System.out.println(Messages.getString("Export.DownloadingResources"));
			String module = "resource2resource";
			String mode = "optimize";
			// This is true only when this run was given a pck path and the file is present in the
			// working directory.
			boolean updatedMethodsFileExist = optimizeParams.pckpath != null && !optimizeParams.pckpath.isEmpty()
					&& new File(UPDATED_METHODS_FILE).exists();
			// The views list file is always passed to this step; the methods list is passed only
			// in a separate call when the condition above holds.
			Utils.startDdl2hbm(new String[] { CONFIG, module, mode, UPDATED_VIEWS_FILE });
			if (updatedMethodsFileExist) {
				Utils.startDdl2hbm(new String[] { CONFIG, module, mode, UPDATED_METHODS_FILE });
			} else {
				Utils.startDdl2hbm(new String[] { CONFIG, module, mode });
			}
		}
		
		System.out.println(Messages.getString("Application.Deploy") + APP_DIR);
		
		// Must precede the parser call, which reads the log file written here.
		Utils.mvnPackageLog(APP_DIR, LOG);
		Utils.startDdl2hbm(new String[] { CONFIG, "AppCompileLogParser", LOG });
		
		// For example, schema "ABC" and version "PROD" give business-application-ABC-PROD.jar and
		// business-application-ABC-PROD-sources.jar.
		String appJarFileName = APP_PREFIX + sParams.schema + "-" + VERSION + ".jar";
		String srcJarFileName = APP_PREFIX + sParams.schema + "-" + VERSION + "-sources.jar";
				
		try {
			// The application jar first gets target/classes with entries relative to that folder,
			// then version.info relative to the source root. The sources jar gets the whole source
			// tree.
			Collection<File> relocatableFiles = FileUtils.listFiles(new File(BUSINESS_APP_TARGET_CLASSES_DIR), null, true);
			ZipUtils.addFilesToZip(new File(LIB_FOLDER_PATH + appJarFileName), relocatableFiles, BUSINESS_APP_TARGET_CLASSES_DIR);
			relocatableFiles.clear();
			relocatableFiles.add(new File(VERSION_PATH));
			ZipUtils.addFilesToZip(new File(LIB_FOLDER_PATH + appJarFileName), relocatableFiles, BUSINESS_APP_SRC_JAVA_FULL_PATH);
			relocatableFiles = FileUtils.listFiles(new File(BUSINESS_APP_SRC_JAVA_FULL_PATH), null, true);			
			ZipUtils.addFilesToZip(new File(LIB_FOLDER_PATH + srcJarFileName), relocatableFiles, BUSINESS_APP_SRC_JAVA_FULL_PATH);
		} catch (Exception e) {
			System.out.println(String.format("Error update %s and %s", appJarFileName, srcJarFileName));
			e.printStackTrace();
			System.exit(1);
		}

		if (optimizeParams.update) {
			try {
				// Both the sources path and the jar path are given relative to the lib folder's
				// parent, while the pom is passed as an absolute path.
				String additionalFlags = " -Dsources=".concat(LIB_FOLDER).concat(srcJarFileName);
				String dirName = "META-INF/maven/ibso/".concat(APP_PREFIX).concat(sParams.schema);
				// The directory must exist before unzipping, because the move below expects the
				// pom at lib/META-INF/maven/ibso/business-application-<schema>/pom.xml.
				Files.createDirectories(Paths.get(LIB_FOLDER_PATH.concat(dirName)));
				String pomFilePath = dirName.concat(POM_XML);
				Utils.unZipFile(LIB_FOLDER_PATH.concat(appJarFileName), pomFilePath);				
				// REPLACE_EXISTING lets a pom.xml left in lib from an earlier run be overwritten
				// instead of failing.
				Files.move(Paths.get(LIB_FOLDER_PATH.concat(pomFilePath)),
						Paths.get(LIB_FOLDER_PATH.concat(POM_XML)),
						StandardCopyOption.REPLACE_EXISTING);
				Utils.mvnDeployJarWithPom(APP_DIR, LIB_FOLDER.concat(appJarFileName), additionalFlags,
						new File(LIB_FOLDER_PATH.concat(POM_XML)).getAbsolutePath());
				viewSourceGenerator.deployMetamodel();
				System.out.println(Messages.getString("ApplicationOptimize.BusinessApplicationUpdated"));
			} catch (Exception e) {
				System.out.println(String.format("Error deploy %s and %s", appJarFileName, srcJarFileName));
				e.printStackTrace();
				System.exit(1);
			}
			
			// Lists of changed types are only printed, line by line, when the file exists; a read
			// error becomes a RuntimeException.
			File classes = new File("Classes.txt");
			if (classes.exists()) {				
				System.out.println(Messages.getString("ApplicationOptimize.FollowingTypesChanged"));
				RandomAccessFile raf = null;
				String str = "";
				try {
					raf = new RandomAccessFile("Classes.txt", "r");
				} catch (FileNotFoundException e) {
					throw new RuntimeException(Messages.getString("ApplicationOptimize.ClassesTxtNotFound"));
				}
				try {
					while ((str = raf.readLine()) != null) {
						System.out.println(str);
					}
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(Messages.getString("ApplicationOptimize.CanNotReadClassesTxt"));
				}
			}
		} else if(Utils.error) {
			System.out.println(Messages.getString("Application.ErrorOccured"));
			System.exit(1);
		}	

		// Reached only when no earlier step has exited the JVM.
		Utils.userScripts(APP_AFTER_COMPILE);
	}

}
