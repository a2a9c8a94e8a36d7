/*
 * Builds the BusinessApplication project and prepares its configuration. run first validates the
 * version and schema parameters, then start walks a fixed pipeline: create the source folder,
 * resolve props and pom, write build.properties, optionally download jars and upload interfaces
 * through Ant, write build.xml and config_app.xml, then generate and compile sources with ddl2hbm.
 * It then moves the settings and version files into resources, builds with Ant and/or Maven,
 * parses the compile log, repacks and deploys the jar, deploys the metamodel and finally runs
 * Eclipse. Files written by one step, such as config_app.xml, build.properties and
 * app_compile.txt, are read by later ones, so the order matters.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.google.common.base.MoreObjects;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ConnectionUtils;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

@Parameters(commandDescription = "Сборка бизнес-приложения и установка конфигурационных параметров для запуска СП.")
public class Application implements BMCommand {

    /**
     * Name of the project folder; most paths below are built by prefixing it, e.g. TYPE +
     * SETTING_OLD_PATH gives BusinessApplication/src/main/java/settings.xml.
     */
    private static final String TYPE = "BusinessApplication";
    private static final String BUS_APP_FULL_PATH = "BusinessApplication/src/main/java";

    private final static String POM = "pom_app.xml";
    private final static String CONFIG = "config_app.xml";
    private static String BUILD_XML = "build.xml";
    private static String DOWNLOAD_JAR_XML = "download_jar.xml";
    private static String UPLOAD_INTERFACE_XML = "build_upload.xml";

    private final static String BLUEPRINT = "blueprint.xml";
    private final static String BAFACTORYIMPL = "BusinessApplicationFactoryImpl.java";
    private final static String BAFACTORYACTIVATOR = "BusinessApplicationFactoryActivator.java";
    private final static String BUILD_PROPS = "build.properties";
    private static final String LOG = "app_compile.txt";

    /**
     * Generation places settings.xml and version.info under src/main/java; start moves them to
     * src/main/resources before the Maven build.
     */
    private final static String SETTING_OLD_PATH = "/src/main/java/settings.xml";
    private final static String VERSION_OLD_PATH = "/src/main/java/version.info";
    private final static String SETTING_NEW_PATH = "/src/main/resources/settings.xml";
    private final static String VERSION_NEW_PATH = "/src/main/resources/version.info";
    private final static String BLUEPRINT_PATH = "/target/classes/OSGI-INF/blueprint/";
    private final static String BAFACTORY_PATH = "/src/main/java/ru/fentetec/platform/business/impl/";
    /**
     * Names of optional user script hooks, run before compilation, after deployment and in place
     * of the Ant build.
     */
    private static final String APP_BEFORE_COMPILE = "app_before_compile";
    private static final String APP_AFTER_COMPILE = "app_after_compile";
    private static final String APP_ANT = "app_ant";

    /**
     * Filled by PropertiesXML.init when build.properties is written. It is later read for the
     * ddl2hbm download, view generation, the parent pom version and the jar repack decision.
     */
    List<PropertiesXML.Property> versionMap;

    @ParametersDelegate
    private ParameterList.PomParameters pomParams=new ParameterList.PomParameters();
    @ParametersDelegate
    private ParameterList.SchemaParameters sParams=new ParameterList.SchemaParameters();
    @ParametersDelegate
    private ParameterList.VersionParameters vParams=new ParameterList.VersionParameters();
    @ParametersDelegate
    private ParameterList.ApplicationParameters appParams=new ParameterList.ApplicationParameters();
    @ParametersDelegate
    private ParameterList.MainfestParameters manifestParams = new ParameterList.MainfestParameters();
    @ParametersDelegate
    private ParameterList.ResourceParameters resourceParams = new ParameterList.ResourceParameters();

    public Application(){

    }
    /**
     * Stores the caller's parameter objects as they are, so a caller such as AllCommand can share
     * one parsed set between several commands.
     */
    public Application(ParameterList.SchemaParameters sParams,ParameterList.VersionParameters vParams,ParameterList.ApplicationParameters appParams,ParameterList.MainfestParameters manifestParams,ParameterList.PomParameters pomParams,ParameterList.ResourceParameters resourceParams){
        this.sParams=sParams;
        this.appParams=appParams;
        this.manifestParams=manifestParams;
        this.vParams=vParams;
        this.pomParams=pomParams;
        this.resourceParams=resourceParams;
    }
    @Override
    public void run() {
        // Validation runs before start, so invalid version or schema parameters stop the command
        // before any folder or file is touched.
        vParams.validateCommonParameters();
        sParams.validateCommonParameters();
        start();
    }

    private void start() {

        try {
            Script script = new Script();
            PropertiesXML prop_xml = new PropertiesXML();
            /** Создаем папку BusinessApplication/src/main/java **/
            try{
                System.out.println(Messages.getString("Application.CreatingFolder") + BUS_APP_FULL_PATH);
                FileUtils.forceMkdir(new File(BUS_APP_FULL_PATH));
            } catch (IOException e1) {
                    // A failure to create the folder becomes a RuntimeException, which the outer
                    // catch turns into exit code 1.
                    throw new RuntimeException(Messages.getString("Application.CanNotCreateFolder"));
            }

            /** Разбираем свойственные для частей проекта параметры из опциональной версии propr.xml и из опционального pom.xml */
            String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
            // extractPropsXml returns two values, the props xml and the pom, which overwrite the
            // parameters so that every later step uses the resolved values.
            vParams.propsXml = changedPoms[0];
            pomParams.pom = changedPoms[1];

            /** Создаем build.properties, в нем находится версия платформы и версия самого приложения, а также параметры по умолчанию**/
            versionMap = prop_xml.init(vParams.propsXml, BUILD_PROPS, sParams.schema, pomParams.pom, true);

            /**Если не включен режим maven, то дергаем download_jar**/
            if(!appParams.mavenMode){
                // Outside Maven mode, the download_jar.xml Ant script is generated and run to
                // fetch dependency jars.
                prop_xml.init(vParams.propsXml, TYPE + "/" + DOWNLOAD_JAR_XML, sParams.schema, pomParams.pom, true);
                Utils.callAnt("./", sParams.schema, TYPE + "/" + DOWNLOAD_JAR_XML);
            }
            /** Поместить исходники бизнес-модели в репозиторий jars*/
            if (appParams.uploadInterface) {
                // The upload script is extracted from the classpath only when no local copy
                // exists, so a local build_upload.xml takes precedence.
                File props = new File(UPLOAD_INTERFACE_XML);
                if (!props.exists()) {
                    Utils.extractResources(UPLOAD_INTERFACE_XML, Thread.currentThread().getContextClassLoader().getResourceAsStream(UPLOAD_INTERFACE_XML));
                }
                Utils.callAnt("./", sParams.schema, UPLOAD_INTERFACE_XML);
                // Utils.error is a static flag read right after the Ant call; when it is set the
                // process exits with status 1.
                if (Utils.error) {
                    System.out.println(Messages.getString("Application.ErrorOccured"));
                    System.exit(1);
                }
            }

            /** Создаем build.xml**/
            File build_xml = new File(TYPE+"/"+BUILD_XML);
            // An existing build.xml is kept and is not generated again.
            if (!build_xml.exists()) {
                prop_xml.init(vParams.propsXml, TYPE+"/"+BUILD_XML, sParams.schema, pomParams.pom, true);
            }
            /** Запускаем установку параметров из параметрической таблицы*/
            script.init(new String[]{sParams.schema, TYPE, POM, CONFIG, pomParams.pom});
            /** Создаем config_app.xml**/
            File conf = new File(CONFIG);
            // config_app.xml is produced only when absent. Every later ddl2hbm call and the view
            // generator read it.
            if (!conf.exists()) {
                script.configReplacer();
            }
            /** Скачиваем ddl2hbm, если файл не существует**/
            Utils.downloadDll2hbm(versionMap);
            /** Генерация исходников*/
            if (!appParams.noGen) {
                // noGen skips only meth2source; source2class runs in every case.
                Utils.startDdl2hbm(new String[]{CONFIG, "meth2source"});
            }

            Utils.startDdl2hbm(new String[]{CONFIG, "source2class"});

            /** Генерация view файлов*/
            ViewSourceGenerator viewSorceGenerator;
            // The generator is always created, because deployMetamodel is called on it after the
            // build even when VIEW is false and generate is skipped.
            viewSorceGenerator = new ViewSourceGenerator(pomParams,sParams, script.getSchemaParameters(),versionMap,null,CONFIG,appParams.noMeta,false); 

            if (appParams.VIEW) {
                viewSorceGenerator.generate();
            }

            /** Скачиваем ресурсы поставки**/
            if (resourceParams.addPlpSources) {
                System.out.println(Messages.getString("Export.DownloadingResources"));
                // Runs only when addPlpSources is set.
                Utils.startDdl2hbm(new String[]{CONFIG, "resource2resource", "all"});

            }
            Map<String, String> settings = new HashMap<String, String>();

            // The value is taken from config_app.xml and handed to the script before the pom and
            // manifest replacers run.
            settings.put("date-time-gen-java-value", ConnectionUtils.getDataTimeGenJava("config_app.xml"));
            script.setSettings(settings);

            /** Изменяем версию в pom.xml и установка на нее парента.**/
            script.pomVersionReplacer();
            // Rewrites the project pom to point at GlobalSettings.xml with the platform version
            // looked up in versionMap.
            Utils.changeRepoPom(TYPE + "/pom.xml", "GlobalSettings.xml", Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA));

            /** Запускаем выполнение скрипта app_before_compile**/
            Utils.userScripts(APP_BEFORE_COMPILE);

            try {
                System.out.println(Messages.getString("Application.Movement") + TYPE + SETTING_OLD_PATH + Messages.getString("Application.And") + TYPE + VERSION_OLD_PATH
                        + Messages.getString("Application.In") + TYPE + SETTING_NEW_PATH + Messages.getString("Application.And") + TYPE + VERSION_NEW_PATH);

                // An IOException here only prints a trace and the build goes on. A move or
                // extraction that failed may leave the Maven build without those files.
                FileUtils.moveFile(new File(TYPE + SETTING_OLD_PATH), new File(TYPE + SETTING_NEW_PATH));
                FileUtils.moveFile(new File(TYPE + VERSION_OLD_PATH), new File(TYPE + VERSION_NEW_PATH));
                /**Извлекаем файлы BusinessApplicationFactoryImpl.java и BusinessApplicationFactoryActivator.java в папку бизнес приложения**/
                FileUtils.forceMkdir(new File(TYPE + BAFACTORY_PATH));
                // The factory implementation and activator sources are copied from the classpath
                // into the business impl package folder.
                Utils.extractResources(TYPE + BAFACTORY_PATH + BAFACTORYIMPL, Thread.currentThread().getContextClassLoader().getResourceAsStream(BAFACTORYIMPL));
                Utils.extractResources(TYPE + BAFACTORY_PATH + BAFACTORYACTIVATOR, Thread.currentThread().getContextClassLoader().getResourceAsStream(BAFACTORYACTIVATOR));

            } catch (IOException e) {
                System.out.println(Messages.getString("Application.CanNotMoveSettingsXml"));
                e.printStackTrace();
            }

            // Because of short-circuit evaluation, the app_ant user script is tried only outside
            // Maven mode. The Ant build of build.xml, logged to app_compile.txt, runs only when
            // that script reports false.
            if (!appParams.mavenMode && !Utils.userScripts(APP_ANT, BUILD_PROPS)) {
                Utils.callAnt(TYPE, sParams.schema, BUILD_XML, LOG);
            }

            /** Извлекаем blueprint.xml**/

            try {
                // blueprint.xml is placed straight into target/classes/OSGI-INF/blueprint before
                // the Maven build; a failure there is only printed.
                FileUtils.forceMkdir(new File(TYPE + BLUEPRINT_PATH));
                Utils.extractResources(TYPE + BLUEPRINT_PATH + BLUEPRINT, Thread.currentThread().getContextClassLoader().getResourceAsStream(BLUEPRINT));
            } catch (IOException e) {
                e.printStackTrace();
            }
            script.manifestVersionReplacer();
            // The MAVEN_COMMAND environment variable replaces the default goal "package"; for
            // example, MAVEN_COMMAND=install runs the install goal. An empty value is still used
            // because only null falls back.
            String mvnCommand= MoreObjects.firstNonNull(System.getenv("MAVEN_COMMAND"), "package");
            /** выполняем сборку бизнес-приложения**/
            System.out.println(Messages.getString("Application.Deploy") + TYPE);
            if (manifestParams.osgiManifest) {
                Utils.mvnOSGICommand(TYPE,mvnCommand);
            } else {
              // Outside OSGi mode, Maven mode writes its output to the LOG file. Otherwise the
              // build passes -Dmaven.main.skip, which tells the Maven compiler plugin not to
              // compile main sources.
              if(appParams.mavenMode)
                  Utils.mvnCommandLog(TYPE, mvnCommand, LOG);
              else
                  Utils.mvnCommand(TYPE,mvnCommand , "-Dmaven.main.skip");


            }
            /** разбор лога сборки бизнес-приложения**/
            Utils.startDdl2hbm(new String[]{CONFIG, "AppCompileLogParser", LOG, "-p"});

            // The jar name is read from the target folder that the build just filled, so this must
            // follow the Maven step.
            String jarName = Utils.getJarName(TYPE+"/"+"target");

            // Repacking happens only when downloadJarRepack reports true; the jar is deployed
            // either way.
            if (Utils.downloadJarRepack(versionMap))
                Utils.startJarRepack(jarName);
            Utils.mvnDeployJar(TYPE, jarName);

            viewSorceGenerator.deployMetamodel();

            Utils.userScripts(APP_AFTER_COMPILE);
            
            // The Eclipse step is skipped only for the platform-parent-pom-dbi pom. Because the
            // comparison is called on the literal, a null pom still runs it.
            if (!"platform-parent-pom-dbi".equals(pomParams.pom)) {
                Eclipse e = new Eclipse(sParams, vParams, pomParams);
                e.run();
            }

        }catch (Exception e){
            // Any exception not caught above ends here: the stack trace is printed and the process
            // exits with status 1.
            System.out.println(Messages.getString("Application.ErrorOccured")+"\n");

            e.printStackTrace();
            System.exit(1);
        }
    }
}
