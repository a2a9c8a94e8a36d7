package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.pck.PckEntry;
import ru.fentetec.platform.buildmanager.pck.PckManager;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;
import ru.fentetec.platform.configuration.utils.Version;

/**
 * Генерирует исходный код представления.
 */
public class ViewSourceGenerator {

	private static final Logger LOGGER = LogManager.getLogger(ViewSourceGenerator.class);

	private static final String POM_DBI = "platform-parent-pom-dbi";
	private static final String VERSION_INFO = "version.info";
	private static final String LIB_FOLDER = "lib/";

	/**
     * тег конфигурации для генерации представлений
     * <view2java> - <sql>
     */
    public static final String XML_VIEW2JAVA_TAG = "view2java";

	/**
     * тег конфигурации с SQL-запросом для компиляции отдельных представлений
     * <view2java> - <sql>
     */
    public static final String XML_SQL_TAG = "sql";

	/**
     * тег конфигурации с SQL-запросом для исключения представлений из компиляции
     * <view2java> - <except>
     */
    public static final String XML_SQL_EXCEPT = "except";

	/**
	 * параметры pom
	 */
	private final ParameterList.PomParameters pomParams;

	/**
	 * параметры подключения к схеме
	 */
	private final ParameterList.SchemaParameters sParams;

	/**
	 * параметры схемы
	 */
	private final Map<String, String> schemaParameters;

	/**
	 * список property с версиями
	 */
	private final List<PropertiesXML.Property> versionMap;

	// экземпляр метамодели
	MetaModel metaModel;

	// путь до списка обновленных представлений
	Path updatedViewsPath = null;

	// путь до списка исключённых представлений
	Path exceptedViewsPath = null;

	// версия приложения
	private final String appVerion;

	// SQL-запрос из конфигурации, передаваемый в compilerrunner
	String sqlQuery = null;

	// конфигурационный файл приложения
	private final String appConfig;

	/**
	 * параметр, определяющий отказ от построения метамодели
	 */
	private final Boolean noMeta;

	/**
	 * параметр, определяющий будет ли генерация sql-кода представлений
	 */
	private final boolean sqlView;

    /**
     * параметры оптимизации
     */
    private ParameterList.OptimizeParameters optimizeParams = new ParameterList.OptimizeParameters();


	public ViewSourceGenerator(
			final ParameterList.PomParameters pomParams,
			final ParameterList.SchemaParameters sParams,
			final Map<String, String> schemaParameters,
			final List<PropertiesXML.Property> versionMap,
			final String appVerion,
			final String appConfig,
			final boolean noMeta,
			final boolean sqlView) {
		this.pomParams = pomParams;
		this.sParams = sParams;
		this.schemaParameters = schemaParameters;
		this.versionMap = versionMap;
		this.appVerion = appVerion;
		this.appConfig = appConfig;
		this.noMeta = noMeta;
		this.sqlView = sqlView;
    }

    public void setOptimizeParams(final ParameterList.OptimizeParameters optimizeParams) {
        this.optimizeParams = optimizeParams;
    }

    public void genExceptedViews() {
		try {
			// conf[0] is the compile query and conf[1] is the exclusion query. sqlQuery is stored
			// before the early return, so compileViews still gets -q when there is no exclusion
			// query.
			final String[] conf = Script.getValueSqlNodeConfig(appConfig, XML_VIEW2JAVA_TAG, XML_SQL_TAG, XML_SQL_EXCEPT);
			sqlQuery = conf[0];
			final String sqlExcept = conf[1];
			final Set<String> exceptedViews = new HashSet<>();
			if (sqlExcept == null || sqlExcept.isEmpty()) return;

			final String[] config = Utils.parseConfig(appConfig);
			try (Connection conn = getOracleConnection(config); Statement st = conn.createStatement()) {
				ResultSet rs = st.executeQuery(sqlExcept);
				while (rs.next()) {
					exceptedViews.add(rs.getString("ID"));
				}
			}

			// An empty result leaves the path null, so no -exceptedViews argument is passed. The
			// set drops duplicate IDs.
			exceptedViewsPath = exceptedViews.isEmpty() ? null : Files.write(Paths.get("exceptedViews.txt"), exceptedViews).toAbsolutePath();
		} catch (Exception e) {
			// Any failure, including the connection, is only logged. Generation then goes on
			// without exclusions.
			LOGGER.info(e);
		}
    }

	/**
	 * Updated views are computed in optimize mode even for a non-DBI pom. Only the DBI pom goes on
	 * to the metamodel and compilation.
	 */
	public void generate() {
		Set<String> updatedViews = new HashSet<>();
		if (isOptimizeMode()) {
			updatedViews = generateViewSource();
		}

		if (isDbi()) {
			LOGGER.info(String.format(Messages.getString("View.Start"), isOptimizeMode() ? "-optimize" : "-app"));

			if (schemaParameters == null || schemaParameters.isEmpty()) {
				LOGGER.error(Messages.getString("Application.CanNotReadSchemaSettings"));
				System.exit(1);
			}

            genExceptedViews();

			// Outside optimize mode views are always compiled. In optimize mode they are compiled
			// only if something changed. The metamodel cache is started and stopped either way.
			final boolean needCompileViews = !isOptimizeMode() || !updatedViews.isEmpty();

			refreshMetamodelAndCompileViews(needCompileViews);
			LOGGER.info(Messages.getString("View.Finish"));
		}
		
	}

	public void deployMetamodel() {
		if (metaModel != null) {
			MetaModel.deploy(metaModel.getMetaModelFilePath());
		}
	}

	/**
	 * Optimize mode means an application version was given.
	 */
	private boolean isOptimizeMode() {
		return appVerion != null;
	}

	private boolean isDbi() {
		return POM_DBI.equals(pomParams.pom);
	}

	/**
	 * Генерация исходных кодов представления для обновленных представлений
	 * @return множество obj_id обновленных представлений
	 */
	private Set<String> generateViewSource() {
		// инициализация списка обновленных представлений
		Set<String> updatedViews = new HashSet<>();
		// This is reset first so that a failed run cannot leave the path from an earlier run.
		updatedViewsPath = null;

		try {
			// A package path takes precedence over querying DICT_CHANGES.
			if (optimizeParams.pckpath != null && !optimizeParams.pckpath.isEmpty()) {
				updatedViews = generateUpdatedViewsFromPCK();
			} else {
				updatedViews = generateUpdatedViews();
			}

			// The file is written even when the set is empty, so after a successful run
			// updatedViewsPath is never null. That stops exceptedViews from being put into
			// schemaParameters for the starter.
			updatedViewsPath = Files.write(Paths.get("updatedViews.txt"), updatedViews).toAbsolutePath();
			if (updatedViews.isEmpty()) {
				LOGGER.info(Messages.getString("View.NotUpdatedViews"));
			} else {
				LOGGER.info(String.format(Messages.getString("View.UpdatedViews"), updatedViewsPath));
			}
		} catch (IOException | SQLException e) {
			LOGGER.error(String.format(Messages.getString("View.UpdatedViews.Error"), e.getMessage()));
			e.printStackTrace();
			// An I/O or SQL error ends the JVM with status 1.
			System.exit(1);
		}
		return updatedViews;
	}

    /**
     * создаёт метамодель и запускает компиляцию представлений
     */
    private void refreshMetamodelAndCompileViews(boolean needCompileViews) {
        // текущая директория
        final String currentDirectory = System.getProperty("user.dir");
        // создаём метамодель
		startCoreMetaModelCacheStarter(currentDirectory);
        try {
            // The finally block stops the starter even if waiting or compilation throws.
            Utils.waitCoreMetaModelCacheStart(currentDirectory);
            if (needCompileViews) {
                compileViews();
            }
        } finally {
            // остановка metamodel-starter
			Utils.stopCoreMetaModelCacheStarter(currentDirectory);
        }
    }

	/**
	 * Получает список обновленных представлений из метаданных (DICT_CHANGES)
	 * @return список obj_id для создания представления
	 */
	private Set<String> generateUpdatedViews() throws IOException, SQLException {
		Set<String> updatedViews = new HashSet<>();
		if (isOptimizeMode()) {
			// получаем версию приложения
			final String dateVersion = getApplicationBuildTime();

			LOGGER.info(String.format(Messages.getString("View.ApplicationBuildTime"), dateVersion));

			// A null build time yields an empty set, which leads to no compilation in optimize
			// mode.
			if (dateVersion != null) {
				// представления получаются из метаданных по дате создания определённой версии приложения
				String[] config = Utils.parseConfig(appConfig);
				// dateVersion must be in the form 'dd.mm.yy hh24:mi:ss'. Only changes strictly
				// later than that moment are selected.
				try (Connection conn = getOracleConnection(config); PreparedStatement st = conn.prepareStatement("select OBJ_ID from DICT_CHANGES where OBJ_TYPE = 'CRITERIA' and MDATE > to_date(?,'dd.mm.yy hh24:mi:ss')")) {
					st.setString(1, dateVersion);
					ResultSet rs = st.executeQuery();
					while (rs.next()) {
						updatedViews.add(rs.getString("OBJ_ID"));
					}
				}
			}
		}
		return updatedViews;
	}

	/**
	 * Получает список обновленных представлений из пакета
	 * @return список obj_id для создания представления
	 */
	private Set<String> generateUpdatedViewsFromPCK() throws SQLException {
		Set<String> updatedViews = new HashSet<>();
		PckManager pckManager = new PckManager(this.optimizeParams.pckpath);
		Set<PckEntry> criterias = pckManager.getCriterias();

		if (criterias == null || criterias.isEmpty()) {
			LOGGER.info(Messages.getString("View.NotUpdatedViews"));
		} else {
			// Package entries are matched as "classId.elementId" against "class_id.short_name"
			// from CRITERIA. For example, class A with element B matches only a criterion of class
			// A whose short name is B.
			Set<String> criteriaQuals = criterias.stream().map(cr -> cr.getClassId()+"."+cr.getElementId()).collect(Collectors.toSet());
			String[] config = Utils.parseConfig(this.appConfig);
			try (Connection conn = getOracleConnection(config); Statement st = conn.createStatement()) {
				ResultSet rs = st.executeQuery("select id, class_id, short_name from criteria");
				while (rs.next()) {
					final String qual = rs.getString("class_id") + "." + rs.getString("short_name");
					if (criteriaQuals.contains(qual)) {
						updatedViews.add(rs.getString("id"));
					}
				}
			}
		}

		return updatedViews;
	}

    /**
     * построения и публикация метамодели (при необходимости), публикация списка представлений,
     * публикация исключаемых представлений, получение и запуск CMMS
     * @param currentDirectory текущая директория запуска
     */
    private void startCoreMetaModelCacheStarter(String currentDirectory) {
        // Without a metamodel build, metaModel stays null and deployMetamodel does nothing.
        if (isOptimizeMode() || !noMeta) {
            // инициализация и публикация метамодели
            metaModel = new MetaModel(sParams);
            metaModel.createFolder();
            metaModel.runScripts();
            metaModel.changePom(versionMap);
            // These keys are added to the caller's map, so the map must be mutable.
            schemaParameters.put("metamodel", metaModel.getMetaModelFilePath());
            if (updatedViewsPath != null) {
                schemaParameters.put("updatedViews", updatedViewsPath.toString());
            }
        }

        // добавляем информацию по исключаемым представлениям
        if ((updatedViewsPath == null) && (exceptedViewsPath != null)) {
            // The starter gets the excluded-views file only when there is no updated-views file.
            // compileViews passes -exceptedViews whenever the file exists.
            schemaParameters.put("exceptedViews", exceptedViewsPath.toString());
        }

        if (isOptimizeMode()) {
            // metaModel is always non-null here, because optimize mode forces the build above.
            metaModel.download(sParams.schema);
        }

        // загрузка metamodel-starter
        Utils.downloadCoreMetaModelCacheStarter(versionMap);

        // физический запуск основной задачи
        Utils.startCoreMetaModelCacheStarter(schemaParameters, versionMap, currentDirectory);

        if (metaModel != null)
            LOGGER.info(String.format(Messages.getString("View.DownloadMetaModel"), metaModel.getMetaModelFilePath()));
    }

    /**
     * генерация исходного кода представления, параметр schemaParameters определяет JDBC URL и пользователья
     */
    private void compileViews() {
        // загрузка compilerrunner
        Utils.downloadCompilerRunner(versionMap);

        // параметры подключения к локальной метамодели
        Map<String, String> metamodelSchemaParameters = new HashMap<>();
        metamodelSchemaParameters.put("host", "localhost");
        metamodelSchemaParameters.put("port", "65482");
        metamodelSchemaParameters.put("user", "");
        metamodelSchemaParameters.put("psw", "");

        // путь генерации исходного кода
        String javaPath = Script.getJavaPath(appConfig);

        // для sql-представлений запись выполняется в ресурсы
        if(sqlView) {
        	javaPath = javaPath + "/src/main/resources";
        }
            
        List<String> listArgs = Stream.of("-v", "-t", javaPath, "-b", "500").collect(Collectors.toList());
        if (updatedViewsPath != null) {
            listArgs.add("-updatedViews");
            listArgs.add(updatedViewsPath.toAbsolutePath().toString());
        }

		if (sqlQuery != null && !sqlQuery.isEmpty()) {
			listArgs.add("-q");
			listArgs.add("\"" + sqlQuery + "\"");
		}

        // исключаемые преставления
		if (exceptedViewsPath != null) {
			listArgs.add("-exceptedViews");
			listArgs.add(exceptedViewsPath.toAbsolutePath().toString());
		}

		// проверка поддержки параметра -target_views
		final String compilerRunnerVersion =
				Utils.getVersionProp(versionMap, Utils.COMPILERRUNNER);
		// Only the part before the first hyphen is compared, so "51.4.60-SNAPSHOT" is checked as
		// 51.4.60 against the minimum 51.4.58, which is the runner version that accepts
		// -target_views.
		final boolean version = new Version(compilerRunnerVersion.replaceAll("-.+", "")).isGreaterOrEquals("51.4.58");

		// выбор целевого типа исходного кода представлений
		if(!sqlView) {
            // The JAVA target is requested only outside optimize mode and with a new enough
            // runner. The SQL target is added regardless of runner version.
            if (!isOptimizeMode() && version) {
                // используем целевой тип исходного кода представлений - java
                listArgs.add("-target_views JAVA");
            }
		}else {
			listArgs.add("-target_views SQL");
		}

        // запуск compilerrunner
        Utils.startCompilerRunner(schemaParameters, metamodelSchemaParameters, listArgs.toArray(new String[listArgs.size()]));
    }

    /**
	 * Получения даты сборки исходного приложения
	 *
	 * @return дата сборки приложения
	 */
	private String getApplicationBuildTime() throws IOException {
		if (!isOptimizeMode()) {
			return null;
		}

		// загрузка jar-приложения до которого осуществляется минимальное обновление
		Utils.downloadLibs(Utils.getArtifactIdProperty(versionMap, Utils.BUSINESS_APP),
				sParams.schema, appVerion, "lib");

		// The jar is renamed with the schema in its name, replacing any existing file of that
		// name.
		final String artifactFileName = Utils.BUSINESS_APP + "-" + appVerion + ".jar";

		// переименование артефакта с добавлением имени схемы
        final String artifactNameWithSchema = Utils.BUSINESS_APP + "-" + sParams.schema + "-" + appVerion + ".jar";
		Files.move(Paths.get(LIB_FOLDER + artifactFileName), Paths.get(LIB_FOLDER + artifactNameWithSchema), StandardCopyOption.REPLACE_EXISTING);

		// извлечение version.info из jar
		final String appName = LIB_FOLDER + artifactNameWithSchema;
		Utils.unZipFile(appName, VERSION_INFO);

		// перемещение извлечённого файла за пределы папки lib/
		Files.move(Paths.get(LIB_FOLDER + VERSION_INFO), Paths.get(VERSION_INFO), StandardCopyOption.REPLACE_EXISTING);

		// The returned string is bound into the DICT_CHANGES query, so its format must match that
		// query's date mask.
		return Utils.getDateVersion(VERSION_INFO);
	}

	/**
	 * Получение соединения
	 *
	 * @param config массив строк подключения
	 * @return соединение с базой
	 */
	private Connection getOracleConnection(final String[] config) throws SQLException {
		try {
			// If the driver cannot be loaded, the JVM exits with status 1.
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// A non-empty config[6] is used as the full URL. Otherwise the URL is built as
		// jdbc:oracle:<0>:@<1>:<2>:<3>. config[4] is the user and config[5] is the encrypted
		// password.
		String url = config[6];
		if (url == null || url.isEmpty())
			url = String.format("jdbc:oracle:%s:@%s:%s:%s", config[0], config[1], config[2], config[3]);
		return DriverManager.getConnection(url, config[4], Utils.decrypt(config[5]));
	}

}
