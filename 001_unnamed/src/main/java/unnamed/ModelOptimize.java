/*
 * Rebuilds only the changed part of a schema's business-model jar and its sources jar. start
 * downloads the current model jar into lib, renames it with the schema name, and pulls out its
 * version.info and pom. getClasses4Download then picks the class ids to rebuild, either from a pck
 * file or by querying the database for classes modified since the version.info date and their
 * related classes. The ids go to Classes.txt, which drives generation and compilation.
 * zipNewSrcInModel then merges metadata and adds the compiled classes and sources to both jars,
 * and the jars are deployed when the update option is set. MODEL_NAME and MODEL_SRC_NAME are set
 * in start, and the later private steps rely on that.
 */
package unnamed;

import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.pck.PckManager;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.buildmanager.utils.ZipUtils;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

public class ModelOptimize{
	private static final String HIBERNATE_MAPPING_DTD = "hibernate-mapping-3.0.dtd";
	private static final String POM_XML = "/pom.xml";
	private static final String LIB_FOLDER = "lib/";
	private static final String APP_BUILD_TIMESTAMP = "app.buildTimestamp=";
	private static final String VERSION_INFO = "version.info";
	private static String BUILD_XML = "build_model.xml";
	private static String MODEL_DIR = "BusinessModel";
	private static final String BUSINESS_MODEL_TARGET_CLASSES = "BusinessModel/target/classes/";
	private static final String BUSINESS_MODEL_SRC_JAVA_FULL_PATH = "BusinessModel/src/main/java";
	/**
	 * Static and overwritten in start with the business-model version from versionMap; it forms
	 * the jar file names, e.g. schema S and version V give business-model-S-V.jar.
	 */
	private static String VERSION = "PROD";
	private static String GET_XML = "get.xml";
	private static final String POM = "pom_model_optimize.xml";
	private static final String CONFIG = "config_orm.xml";
	private static final String BUILD_PROPS = "build.properties";
	private static String DOWNLOAD_JAR_XML = "download_jar.xml";
	/**
	 * Path of the renamed model jar under lib. It stays empty until start sets it, and the unzip,
	 * merge and deploy steps all read it.
	 */
	private String MODEL_NAME = "";
	/**
	 * Path of the sources jar inside MODEL_DIR's lib folder. Generated sources and version.info
	 * are added to it, and it is passed to deploy as -Dsources.
	 */
	private String MODEL_SRC_NAME = "";
	/**
	 * Properties loaded from the props XML in start; version lookups and the ddl2hbm download read
	 * it.
	 */
	List<PropertiesXML.Property> versionMap;
	/**
	 * One class id per line, written by createFile4Classes and passed to ddl2hbm for generation
	 * and for the first resource download.
	 */
	private static final String UPDATED_CLASSES_FILE = "Classes.txt";

	//параметры командной строки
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
	 * Stores the caller's parameter objects rather than copies, so the propsXml and pom values
	 * rewritten in start are also seen by whoever shares them.
	 */
	public ModelOptimize(ParameterList.SchemaParameters sParams,
			ParameterList.VersionParameters vParams, ParameterList.OptimizeParameters modelOptimizeParams,
			ParameterList.PomParameters pomParams, ParameterList.ResourceParameters resourceParams){
		this.sParams = sParams;
		this.optimizeParams = modelOptimizeParams;
		this.vParams = vParams;
		this.pomParams = pomParams;
		this.resourceParams = resourceParams;
	}
    public void start() {
    	Script script = new Script();
    	PropertiesXML prop_xml = new PropertiesXML();

		try {
			FileUtils.forceMkdir(new File(MODEL_DIR));
		} catch (IOException e1) {
			throw new RuntimeException(Messages.getString("ModelOptimize.CanNotCreateDirectory"));
		}
		
		// Element 0 replaces the props XML path and element 1 replaces the pom path; every later
		// step uses the replaced values.
		String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
		vParams.propsXml = changedPoms[0];
		pomParams.pom = changedPoms[1];

		versionMap = prop_xml.init(vParams.propsXml, BUILD_PROPS, sParams.schema, pomParams.pom, true);
		VERSION = Utils.getVersionProp(versionMap,Utils.BUSINESS_MODEL);

		script.init(new String[]{sParams.schema, MODEL_DIR, POM, CONFIG, pomParams.pom});

		// config_orm.xml is generated only when absent, so an existing one is kept as is.
		if(!new File(CONFIG).exists()) script.configReplacer();

		try {
			// Скачиваем артефакт business-model в lib и переименовываем jar с учетом схемы
			PropertiesXML.Property bmArtifact = Utils.getArtifactIdProperty(versionMap, "business-model");
			// The artifact arrives as business-model-VERSION.jar; the move below renames it to
			// include the schema, and REPLACE_EXISTING overwrites a jar left by an earlier run.
			Utils.downloadLibs(bmArtifact,sParams.schema, VERSION, "lib");
			String bmFileName="business-model-"+VERSION+".jar";
			String bmFileNameWithSchema="business-model-"+sParams.schema+"-"+VERSION+".jar";
			String bmsrcFileNameWithSchema="business-model-"+sParams.schema+"-"+VERSION+"-sources.jar";
			Files.move(Paths.get(LIB_FOLDER+bmFileName), Paths.get(LIB_FOLDER+bmFileNameWithSchema), StandardCopyOption.REPLACE_EXISTING);

			System.out.println("--Check date model--");
			MODEL_NAME = LIB_FOLDER+bmFileNameWithSchema;
			MODEL_SRC_NAME = MODEL_DIR+ File.separator +LIB_FOLDER+bmsrcFileNameWithSchema;
			// version.info is extracted into lib and then moved to the working directory, where
			// getClasses4Download reads its date.
			Utils.unZipFile(MODEL_NAME, VERSION_INFO);
			String dirName = "META-INF/maven/ibso/business-model-"+sParams.schema;
			Files.createDirectories(Paths.get(LIB_FOLDER+dirName));
			// The pom sits under a nested META-INF path in the jar, so that directory is created
			// first. It is then flattened to lib/pom.xml, which is used as the deploy pom.
			Utils.unZipFile(MODEL_NAME, dirName+"/pom.xml");
			Files.move(Paths.get(LIB_FOLDER+VERSION_INFO), Paths.get(VERSION_INFO), StandardCopyOption.REPLACE_EXISTING);
			Files.move(Paths.get(LIB_FOLDER+dirName+"/pom.xml"), Paths.get(LIB_FOLDER+"/pom.xml"), StandardCopyOption.REPLACE_EXISTING);

		} catch (IOException e) {
			System.out.println((Messages.getString("ModelOptimize.FileVerisionInfoWillNotBeUpdated")+e.getMessage()));
			e.printStackTrace();
		}

		System.out.println("--Check model--");
		Set<String> classes = getClasses4Download();
		// A null or empty set means nothing changed, so nothing is generated, zipped or deployed.
		if (classes == null || classes.isEmpty()) System.out.println(Messages.getString("ModelOptimize.NoNeedToBuildModel"));
		else {
			// Classes.txt must be written before generateAndCompileSrc, which passes it to
			// ddl2hbm.
			createFile4Classes(classes);
			Utils.downloadDll2hbm(versionMap);

    		Utils.extractResources(HIBERNATE_MAPPING_DTD, Thread.currentThread().getContextClassLoader().getResourceAsStream(HIBERNATE_MAPPING_DTD));

        	// MODEL_DIR/pom.xml gets its versions and repositories set before
        	// generateAndCompileSrc runs Maven in MODEL_DIR.
        	script.pomVersionReplacer(3);
        	Utils.changeRepoPom(MODEL_DIR+"/pom.xml", "GlobalSettings.xml", Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA));

			generateAndCompileSrc();

			// Скачиваем ресурсы для измененных классов
        	if(resourceParams.addPlpSources){
        		System.out.println(Messages.getString("Export.DownloadingResources"));
				// The first call downloads resources only for the ids in Classes.txt; the second
				// call passes no list.
				Utils.startDdl2hbm(new String[]{"config_orm.xml","resource2resource","optimize", UPDATED_CLASSES_FILE});
				// Скачиваем остальные
				Utils.startDdl2hbm(new String[]{"config_orm.xml","resource2resource","optimize"});
			}

			// Добавляем измененные файлы в jar с моделью и в jar с исходниками
        	zipNewSrcInModel();
			// Деплоим артефакты
			if (optimizeParams.update) {
				String additionalFlags = " -Dsources=" + MODEL_SRC_NAME;
				Utils.mvnDeployJarWithPom(".", MODEL_NAME, additionalFlags, new File(LIB_FOLDER + POM_XML).getAbsolutePath());
			}
		}
	}

	/**
	 * Takes ids from the pck file when pckpath is set, and in that case never queries the
	 * database, even if the pck yields nothing. Otherwise it reads the ids from the database. The
	 * caller treats a null or empty result as nothing to build.
	 */
	private Set<String> getClasses4Download(){
		Set<String> classes = new HashSet<String>();
		if(optimizeParams.pckpath!=null){
			String pckPath = optimizeParams.pckpath;
			if(pckPath!=null && !pckPath.isEmpty()){
				PckManager pckManager = new PckManager(pckPath);
				classes = pckManager.getClasses();
			}
			if(classes==null || classes.isEmpty()){
				System.out.println("В pck не найдены ТБП для сборки.");
			}
		}else{
			String[] config = Utils.parseConfig();
			String dateVersion = Utils.getDateVersion(VERSION_INFO);
			try {
				// If the JDBC driver cannot be loaded, the whole JVM exits with status 1.
				Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}

			try {
				String url = config[6];
				// A full URL in config[6] wins. Otherwise config[0..3] fill the template, e.g. a,
				// b, c, d give jdbc:oracle:a:@b:c:d.
				if(url==null || url.isEmpty()) url = String.format("jdbc:oracle:%s:@%s:%s:%s", config[0], config[1], config[2], config[3]);
				System.out.println("\t\t\t"+url);
				// config[4] is the user and config[5] is decrypted for the password;
				// try-with-resources closes the connection.
				try (Connection con = DriverManager.getConnection(url, config[4], Utils.decrypt(config[5]))) {
					// Дата из version.info передается параметром запроса
					PreparedStatement st = con.prepareStatement("with mc as (select c.id from classes c where c.modified >= to_date(?,'dd.mm.yy hh24:mi:ss'))"+
							"select * from mc "+
							"union all select child_id from ("+
									"select class_id from class_attributes connect by self_class_id = prior class_id start with self_class_id in (select child_id from class_relations, mc where parent_id = mc.id)"+
									"), class_relations where class_id = parent_id "+
							"union all select child_id from class_relations, mc where parent_id = mc.id and distance > 0");
					st.setString(1, dateVersion);

					System.out.println(Messages.getString("ModelOptimize.Connect"));
					ResultSet rs = st.executeQuery();

					while(rs.next()) classes.add(rs.getString("ID").replaceAll("(^.*?#)|(#.*?$)", ""));
					System.out.println(Messages.getString("ModelOptimize.QueryHasBeenExecuted"));
					rs.close();
					st.close();
				}
				System.out.println(Messages.getString("ModelOptimize.NeedToBuildModel"));
			} catch (SQLException e) {
				System.out.println(Messages.getString("ModelOptimize.SqlError"));
				e.printStackTrace();
				System.out.println('\n'+Messages.getString("ModelOptimize.NeedToBuildModel"));
			}
		}
		return classes;
	}

	/**
	 * The refresh steps must run before the target/classes listing, or the jar would get the
	 * compiled mappings.lst and services file instead of the merged ones. The moved version.info
	 * is also added to both jars. An IOException is logged and rethrown as a RuntimeException,
	 * which ends start.
	 */
	private void zipNewSrcInModel() {
		try {
			File modelJar = new File(MODEL_NAME);
			File modelSrcJar = new File(MODEL_SRC_NAME);
			
			// Обновляем META-INF/mappings.lst! Наложить этот файл на имеющийся в Jar
			refreshMappingLst(LIB_FOLDER+"META-INF/mappings.lst",BUSINESS_MODEL_TARGET_CLASSES+"META-INF/mappings.lst");
			// Обновляем version.info, app.buildTimestamp на текущую дату
			refreshVersionInfo(VERSION_INFO);
			// The services file is merged only if compilation produced it under target/classes.
			String ntdFileName = "ru.fentetec.platform.business.hibernate.type.NestedTableDescriptor";
			String ntdFilePath = BUSINESS_MODEL_TARGET_CLASSES+"META-INF/services/"+ntdFileName;
			if(new File(ntdFilePath).exists()) refreshFileInMetaInfServices(ntdFileName,ntdFilePath);
			// A null extension filter lists every file recursively. The base path is stripped, so
			// jar entries are relative to target/classes.
			Collection<File> relocatableFiles = FileUtils.listFiles(new File(BUSINESS_MODEL_TARGET_CLASSES), null, true);
			ZipUtils.addFilesToZip(modelJar, relocatableFiles, BUSINESS_MODEL_TARGET_CLASSES);
			// The list is reused and now holds only version.info for the sources jar.
			relocatableFiles.clear();
			relocatableFiles.add(new File(BUSINESS_MODEL_TARGET_CLASSES+"version.info"));
			ZipUtils.addFilesToZip(modelSrcJar, relocatableFiles, BUSINESS_MODEL_TARGET_CLASSES);

			// Добавление исходников в архив sources
			relocatableFiles = FileUtils.listFiles(new File(BUSINESS_MODEL_SRC_JAVA_FULL_PATH), null, true);
			ZipUtils.addFilesToZip(modelSrcJar, relocatableFiles, BUSINESS_MODEL_SRC_JAVA_FULL_PATH);

		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the first line containing app.buildTimestamp= with the current Date's toString. A
	 * file without such a line makes set throw IndexOutOfBoundsException. The file is then moved
	 * into target/classes so that it gets zipped.
	 */
	private void refreshVersionInfo(String fileInfo) throws IOException {
		File info = new File(fileInfo);
		List<String> infos = FileUtils.readLines(info);
        String date =(String)collectionUtilsFind(infos, new Predicate<Object>(){@Override public boolean test(Object o) {return o.toString().contains(APP_BUILD_TIMESTAMP);}});
        infos.set(infos.indexOf(date), APP_BUILD_TIMESTAMP+new Date());
        FileUtils.writeLines(info, infos);
        Files.move(Paths.get("version.info"), Paths.get(BUSINESS_MODEL_TARGET_CLASSES+VERSION_INFO), StandardCopyOption.REPLACE_EXISTING);
	}
	/**
	 * Returns the first item that passes the predicate, or null when none does or when either
	 * argument is null.
	 */
	private Object collectionUtilsFind(List <String> collection, Predicate<Object> predicate) {
		if(collection != null && predicate != null) {
			Iterator<String> iter = collection.iterator();

			while(iter.hasNext()) {
				Object item = iter.next();
				if(predicate.test(item)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * The order matters: ddl2hbm generates sources for the ids in Classes.txt, Maven packages
	 * MODEL_DIR and logs to model_compile.txt, and then ddl2hbm parses that log.
	 */
	private void generateAndCompileSrc() {
		Utils.startDdl2hbm(new String[]{"config_orm.xml","meta2class",UPDATED_CLASSES_FILE});
		Utils.mvnPackageLog(MODEL_DIR, "model_compile.txt");
		Utils.startDdl2hbm(new String[]{"config_orm.xml","AppCompileLogParser","model_compile.txt"});
	}

	/**
	 * Extracts the jar's copy of the services file into lib/META-INF/services. If the jar has one,
	 * the merged text overwrites the compiled file at targetFilePath; otherwise the compiled file
	 * is left as is.
	 */
	private void refreshFileInMetaInfServices(String fileNameInJar,String targetFilePath) throws IOException {
		String dirName = LIB_FOLDER+"META-INF/services/";
		Files.createDirectories(Paths.get(dirName));
		Utils.unZipFile(MODEL_NAME, "META-INF/services/"+fileNameInJar);
		if(new File(dirName+fileNameInJar).exists()) {
			String updatedMappingLst = merdgeMappingLst(dirName+fileNameInJar,targetFilePath,String.format(Messages.getString("ModelOptimize.AddNewElementInServicesFile"),fileNameInJar));
	        FileUtils.writeStringToFile(new File(targetFilePath), updatedMappingLst);
		}
	}
	
	/**
	 * The jar's mappings.lst is extracted into lib/META-INF, and the merge overwrites the compiled
	 * copy, so the jar gets both sets of entries.
	 */
	private void refreshMappingLst (String oldMappingLstPath, String newMappingLstPath) throws IOException {
		String dirName = LIB_FOLDER+"META-INF/";
		Files.createDirectories(Paths.get(dirName));
		Utils.unZipFile(MODEL_NAME, "META-INF/mappings.lst");
        String updatedMappingLst = merdgeMappingLst(oldMappingLstPath,newMappingLstPath);
        FileUtils.writeStringToFile(new File(newMappingLstPath), updatedMappingLst);
	}
	
	private String merdgeMappingLst(String oldMappingLstPath, String newMappingLstPath) throws IOException {
		return merdgeMappingLst(oldMappingLstPath,newMappingLstPath,Messages.getString("ModelOptimize.AddNewElementInMappingLst"));
	}
	
	/**
	 * Starts from the old file's text and prepends each non-empty new line that is not already a
	 * substring of it, e.g. old a\nb with new lines b and c gives c\na\nb. A new line contained
	 * inside a longer existing line is skipped.
	 */
	private String merdgeMappingLst(String oldMappingLstPath, String newMappingLstPath,String logMsg) throws IOException {
		System.out.println(logMsg);
		String mapping1 = FileUtils.readFileToString(new File(oldMappingLstPath));
		File mapping2File = new File(newMappingLstPath);
        List<String> mapping2Lst = FileUtils.readLines(mapping2File);
        for(String path:mapping2Lst){
        	if(!mapping1.contains(path) && !path.isEmpty()){
        		mapping1 = path+"\n"+mapping1;
        		System.out.println(Messages.getString("ModelOptimize.Add").concat(path));
        	}
        }
		return mapping1;
	}

	/**
	 * Overwrites Classes.txt with one id per line, in HashSet order. Any failure becomes a
	 * RuntimeException, which stops start.
	 */
	private static void createFile4Classes(Set<String> classes){
		PrintWriter out = null;
		try {
			out = new PrintWriter(UPDATED_CLASSES_FILE);
			for (String hm : classes){
				System.out.println(Messages.getString("ModelOptimize.ListOfModifications")+hm+" ");
				out.println(hm);
			}
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new RuntimeException(Messages.getString("ModelOptimize.CanNotCreateListOfModifications"));
		}
	}

}
