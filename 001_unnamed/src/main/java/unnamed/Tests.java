/*
 * Prepares a test pom.xml and junit-settings.xml for a schema. start copies GlobalSettings.xml
 * from two directories up into the working directory. If that copy fails, it prints the path and
 * returns without generating anything. Otherwise it builds pom.xml from the version properties,
 * initialises the script with pom.xml and junit-settings.xml, replaces versions and repositories
 * in the pom, and applies the test build tags for the sql parameter.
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
import ru.fentetec.platform.configuration.pom.PomConfigurator;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

@Parameters(
        commandDescription = "Генерация pom.xml и junit-settings.xml для запуска тестов 2 MCA.",
        hidden = true
)
public class Tests implements BMCommand {
    private static final String POM = "pom.xml";
    private static final String BUILD_PROPS = "build.properties";
    private static final String JUNIT_SETTINGS = "junit-settings.xml";
    List<PropertiesXML.Property> versionMap;

    @ParametersDelegate
    private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();
    @ParametersDelegate
    private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();
    @ParametersDelegate
    private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
    @ParametersDelegate
    private ParameterList.TestParameters testParams = new ParameterList.TestParameters();

    @Override
    public void run() {
        vParams.validateCommonParameters();
        sParams.validateCommonParameters();

        start();
    }

    private void start() {
        Script script = new Script();
        PropertiesXML prop_xml = new PropertiesXML();

        // Resolved relative to the working directory, two levels up.
        File globalSettings = new File("../../GlobalSettings.xml");

        String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
        vParams.propsXml = changedPoms[0];
        pomParams.pom = changedPoms[1];

        try {
            // The copy keeps the file date. It must succeed before changeRepoPom, which reads
            // GlobalSettings.xml from the working directory.
            FileUtils.copyFileToDirectory(globalSettings, new File("./"), true);
        } catch (IOException e) {
            System.out.println(Messages.getString("Tests.CanNotOpenGlobalSettings") + globalSettings.getAbsolutePath());
            return;
        }
        versionMap = prop_xml.init(vParams.propsXml, BUILD_PROPS, sParams.schema, pomParams.pom);
        
        // Writes pom.xml before the script, initialised with that name, edits it.
        PomConfigurator.createTestPomXml(versionMap, POM, sParams.schema);
        script.init(new String[]{sParams.schema, "./", POM, JUNIT_SETTINGS});
        
        System.out.println(Messages.getString("Tests.VersionReplacementInPom"));
        script.pomVersionReplacer();

        System.out.println(Messages.getString("Tests.RepositoryReplacementInPom"));
        Utils.changeRepoPom(POM, "GlobalSettings.xml", Utils.getVersionProp(versionMap,Utils.PLATFORM2MCA));
        // Applies the test build tags according to the sql parameter, after the version and
        // repository replacements.
        script.testBuildTagReplacer(testParams.sql);
    }

}
