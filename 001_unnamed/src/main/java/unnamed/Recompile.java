/*
 * Recompiles the schema's operations through ddl2hbm. start resolves the props XML and pom paths,
 * loads the version properties, and initialises the script with pom_app.xml and config_app.xml in
 * the working directory. It generates the config if it is missing, downloads ddl2hbm, and runs its
 * recompile mode.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.util.List;

import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

@Parameters(
        commandDescription = "Перекомпиляция операций на схеме с помощью DDL2HBM."
)
public class Recompile implements BMCommand {
    private static final String POM = "pom_app.xml";
    private static final String BUILD_PROPS = "build.properties";
    private static final String CONFIG = "config_app.xml";
    List<PropertiesXML.Property> versionMap;

    @ParametersDelegate
    private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();
    @ParametersDelegate
    private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();
    @ParametersDelegate
    private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();

    @Override
    public void run() {
        vParams.validateCommonParameters();
        sParams.validateCommonParameters();
        
        start();
    }

    private void start() {
        Script script = new Script();
        String[] changedPoms = Script.extractPropsXml(vParams.propsXml, pomParams.pom);
        vParams.propsXml = changedPoms[0];
        pomParams.pom = changedPoms[1];
        
        versionMap = new PropertiesXML().init(vParams.propsXml, BUILD_PROPS, sParams.schema, pomParams.pom);
        script.init(new String[]{sParams.schema, "./", POM, CONFIG});
        
        // config_app.xml must exist before the recompile call below reads it, so it is generated
        // here when absent.
        if (!new File(CONFIG).exists()) script.configReplacer();
        Utils.downloadDll2hbm(versionMap);
        // Runs ddl2hbm as a separate java process from the working directory, where the download
        // above is expected to place ddl2hbm.jar.
        Utils.execProgram("java -cp ddl2hbm.jar recompile config_app.xml", "./");
    }
}
