/*
 * A command that runs the whole build. One set of JCommander-delegated parameter objects is handed
 * to Model, then to Application, then to Eclipse, and each step is run in turn.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import ru.fentetec.platform.buildmanager.utils.ParameterList;

@Parameters(commandDescription = "Сборка бизнес-модели, бизнес-приложения и установка конфигурационных параметров для запуска СП.")
public class AllCommand implements BMCommand {
    @ParametersDelegate
    private ParameterList.PomParameters pomParams=new ParameterList.PomParameters();
    @ParametersDelegate
    private ParameterList.SchemaParameters sParams=new ParameterList.SchemaParameters();
    @ParametersDelegate
    private ParameterList.VersionParameters vParams=new ParameterList.VersionParameters();
    @ParametersDelegate
    private ParameterList.ModelParameters modelParams=new ParameterList.ModelParameters();
    @ParametersDelegate
    private ParameterList.ApplicationParameters appParams=new ParameterList.ApplicationParameters();
    @ParametersDelegate
    private ParameterList.MainfestParameters manifestParams = new ParameterList.MainfestParameters();
    @ParametersDelegate
    private ParameterList.ResourceParameters resourceParams = new ParameterList.ResourceParameters();

    @Override
    public void run() {
        // The same parameter instances go to all three steps, so values parsed once reach each of
        // them. Application.run also starts Eclipse itself unless the pom is
        // platform-parent-pom-dbi, so with any other pom the Eclipse step runs twice here.
        Model m = new Model(sParams,vParams,modelParams,manifestParams,pomParams,resourceParams);
        m.run();
        Application a = new Application(sParams, vParams, appParams,manifestParams,pomParams,resourceParams);
        a.run();
        Eclipse e = new Eclipse(sParams, vParams, pomParams);
        e.run();
                
    }

}
