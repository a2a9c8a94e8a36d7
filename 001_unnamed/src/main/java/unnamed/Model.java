/*
 * A command-line command, with options bound through JCommander delegates, that builds the
 * business model into a "BusinessModel" folder and deploys the jar. run validates the version and
 * schema options and then calls start, which runs a fixed sequence: resolve the properties XML and
 * pom, load versionMap, prepare config and scripts, and generate classes with ddl2hbm. When the
 * pom is the DBI parent, it may also compile constraints, indexes and views. It then adjusts the
 * pom, runs user hooks around a Maven build, and optionally repacks the jar before deploying it.
 * versionMap is shared state: start fills it before any helper reads it.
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
import ru.fentetec.platform.buildmanager.utils.pom.HibernateEnhanceAddition;
import ru.fentetec.platform.buildmanager.utils.xml.XmlDocumentReader;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;
import ru.fentetec.platform.configuration.utils.Version;

@Parameters(commandDescription = "Сборка бизнес-модели.")
public class Model implements BMCommand {

    private static final String TYPE = "BusinessModel";
    private static final String POM = "pom_model.xml";
    private static final String CONFIG = "config_orm.xml";
    private static final String BUILD_PROPS = "build.properties";
    private static final String SETTING_OLD_PATH = "/src/main/java/settings.xml";
    private static final String VERSION_OLD_PATH = "/src/main/java/version.info";
    private static final String SETTING_NEW_PATH = "/src/main/resources/settings.xml";
    private static final String VERSION_NEW_PATH = "/src/main/resources/version.info";
    private static final String ORM_BEFORE_COMPILE = "orm_before_compile";
    private static final String ORM_AFTER_COMPILE = "orm_after_compile";
    private static final String POM_DBI = "platform-parent-pom-dbi";

    /**
     * Stays null until start runs; startCompilerRunner and the download helpers depend on it being
     * set.
     */
    List<PropertiesXML.Property> versionMap;

    @ParametersDelegate
    private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();

    @ParametersDelegate
    private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();

    @ParametersDelegate
    private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();

    @ParametersDelegate
    private ParameterList.ModelParameters modelParams = new ParameterList.ModelParameters();

    @ParametersDelegate
    private ParameterList.MainfestParameters manifestParams = new ParameterList.MainfestParameters();

    @ParametersDelegate
    private ParameterList.ResourceParameters resourceParams = new ParameterList.ResourceParameters();


    /**
     * Leaves the field defaults in place so that command-line parsing can fill them through the
     * delegates.
     */
    public Model() {

    }

    public Model(ParameterList.SchemaParameters sParams, ParameterList.VersionParameters vParams,
                 ParameterList.ModelParameters modelParams, ParameterList.MainfestParameters manifestParams,
                 ParameterList.PomParameters pomParams, ParameterList.ResourceParameters resourceParams) {
        this.sParams = sParams;
        this.modelParams = modelParams;
        this.manifestParams = manifestParams;
        this.vParams = vParams;
        this.pomParams = pomParams;
        this.resourceParams = resourceParams;
    }

    @Override
    public void run() {
        vParams.validateCommonParameters();
        sParams.validateCommonParameters();
        start();
    }

    private void start() {

        Script script = new Script();
        PropertiesXML p = new PropertiesXML();

        try {
            FileUtils.forceMkdir(new File(TYPE));
        } catch (IOException e) {
            throw new RuntimeException(Messages.getString("Model.CanNotCreateDirectory"));
        }

        // Returns two values: index 0 is the resolved properties XML and index 1 is the pom. Both
        // are written back before p.init and script.init read them.
        String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
        vParams.propsXml = changedPoms[0];
        pomParams.pom = changedPoms[1];

        this.versionMap = p.init(vParams.propsXml, BUILD_PROPS, sParams.schema, pomParams.pom,true);
        script.init(new String[]{sParams.schema, TYPE, POM, CONFIG, pomParams.pom});

        File conf = new File(CONFIG);

        if (!conf.exists()) {
            script.configReplacer();
        }


        Utils.downloadDll2hbm(versionMap);

        Utils.extractResources("hibernate-mapping-3.0.dtd",
                Thread.currentThread().getContextClassLoader().getResourceAsStream("hibernate-mapping-3.0.dtd"));

        Utils.startDdl2hbm(new String[]{CONFIG, "meta2class"});

        // Constraints and indexes are built only for the DBI parent pom, and only when the
        // matching "no" option is off.
        if (!modelParams.noConstraints && pomParams.pom.equals(POM_DBI)) {
            startCompilerRunner(script, "-c", "/src/main/resources/ru/fentetec/platform/business/constraints/");
        }

        if (!modelParams.noIndexes && pomParams.pom.equals(POM_DBI)) {
            startCompilerRunner(script, "-i", "/src/main/resources/ru/fentetec/platform/business/indexes/");
        }

        String compilerRunnerVersion = Utils.getVersionProp(versionMap, Utils.COMPILERRUNNER);

        // Everything from the first hyphen is removed before comparing, so "51.5.0-SNAPSHOT"
        // becomes "51.5.0", which is at least 51.4.58. Older compiler runners skip view
        // generation.
        boolean version = new Version(compilerRunnerVersion.replaceAll("-.+", "")).isGreaterOrEquals("51.4.58");

        if (!modelParams.noView && pomParams.pom.equals(POM_DBI) && version) {
            ViewSourceGenerator g = new ViewSourceGenerator(pomParams, sParams,
                    script.getSchemaParameters(), versionMap, null, CONFIG, true, true);
            g.generate();
        }

        if (resourceParams.addPlpSources) {
            System.out.println(Messages.getString("Export.DownloadingResources"));
            Utils.startDdl2hbm(new String[]{CONFIG, "resource2resource", "all"});
        }

        // Settings must be passed before pomVersionReplacer so that the date-time value is
        // available when the pom is rewritten.
        Map<String, String> settings = new HashMap<>();
        settings.put("date-time-gen-java-value", ConnectionUtils.getDataTimeGenJava(CONFIG));
        script.setSettings(settings);
        script.pomVersionReplacer();

        Utils.changeRepoPom(TYPE + "/pom.xml", "GlobalSettings.xml",
                Utils.getVersionProp(versionMap, Utils.PLATFORM2MCA));

        // Runs after the pom has been created and rewritten, and edits BusinessModel/pom.xml in
        // place.
        modifyPom();

        Utils.userScripts(ORM_BEFORE_COMPILE);

        // A failed move only prints a message and a stack trace, and the build carries on. With
        // commons-io, a missing source or an existing destination raises an IOException here.
        try {
            System.out.println(Messages.getString("Model.Movement") + TYPE + SETTING_OLD_PATH +
                    Messages.getString("Model.And") + TYPE + VERSION_OLD_PATH +
                    Messages.getString("Model.In") + TYPE + SETTING_NEW_PATH +
                    Messages.getString("Model.And") + TYPE + VERSION_NEW_PATH);

            FileUtils.moveFile(new File(TYPE + SETTING_OLD_PATH), new File(TYPE + SETTING_NEW_PATH));
            FileUtils.moveFile(new File(TYPE + VERSION_OLD_PATH), new File(TYPE + VERSION_NEW_PATH));

        } catch (IOException e) {
            System.out.println(Messages.getString("Model.CanNotMoveSettingsXmlAndVersionInfo"));
            e.printStackTrace();
        }

        // The MAVEN_COMMAND environment variable overrides the goal; without it, "package" runs.
        String mvnCommand = MoreObjects.firstNonNull(System.getenv("MAVEN_COMMAND"), "package");
        System.out.printf("Maven %s %s%n", mvnCommand, TYPE);

        if (manifestParams.osgiManifest) {
            Utils.mvnOSGICommand(TYPE, mvnCommand);
        } else {
            Utils.mvnCommand(TYPE, mvnCommand);
        }

        // The jar name is read from target after the build. Repacking happens only when the repack
        // tool download reports success; deployment happens in either case.
        String jarName = Utils.getJarName(TYPE + "/" + "target");
        if (Utils.downloadJarRepack(versionMap)) {
            Utils.startJarRepack(jarName);
        }
        Utils.mvnDeployJar(TYPE, jarName);
        Utils.userScripts(ORM_AFTER_COMPILE);
    }

    private void modifyPom() {
        XmlDocumentReader xmlDocumentReader = new XmlDocumentReader(CONFIG);
        String[] nodes = {"compilator", "orm", "ddl2hbm", "lazy-load-lob-objects"};
        // A missing element parses as false and leaves the pom unchanged. A failed save is rethrown
        // unchecked.
        String isLazyLoadLobObjects = xmlDocumentReader.getElementValueInHierarchy(nodes);

        // Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" enables the Hibernate
        // enhancement edit but "yes" or "1" do not.
        if (Boolean.parseBoolean(isLazyLoadLobObjects)) {
            HibernateEnhanceAddition hibernateEnhanceAddition = new HibernateEnhanceAddition(TYPE + "/pom.xml");
            hibernateEnhanceAddition.edit();
            try {
                hibernateEnhanceAddition.save();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void startCompilerRunner(Script script, String flag, String path) {
        // A RuntimeException from the download skips only this compilation step, with a message,
        // instead of failing the whole build.
        try {
            Utils.downloadCompilerRunner(versionMap);
        } catch (RuntimeException e) {

            System.out.println(Messages.getString("Model.IgnoringBusinessConstraintsBuildingInModel"));
            return;
        }

        Map<String, String> schemaParameters = script.getSchemaParameters();
        // The metamodel connection is filled with fixed placeholder values rather than read from
        // the schema options.
        Map<String, String> metamodelSchemaParameters = new HashMap<>();
        metamodelSchemaParameters.put("host", "empty");
        metamodelSchemaParameters.put("port", "empty");
        metamodelSchemaParameters.put("user", "");
        metamodelSchemaParameters.put("psw", "");

        // The relative resource path is prefixed with the Java path derived from the config, e.g.
        // "<javaPath>/src/main/resources/ru/fentetec/platform/business/indexes/" for the "-i"
        // pass.
        path = Script.getJavaPath(CONFIG) + path;

        Utils.startCompilerRunner(schemaParameters, metamodelSchemaParameters, new String[]{flag, "-t", path, "-b", "500"});
    }

}
