/*
 * Runs the optimize command: after checking version and schema parameters, it rebuilds the changed
 * model and then the changed application. Both steps get the same parameter objects, so the props
 * XML and pom paths rewritten in ModelOptimize.start are what ApplicationOptimize receives.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import ru.fentetec.platform.buildmanager.utils.ParameterList;

@Parameters(
        commandDescription = "Валидация бизнес-приложения только для измененных ТБП и операций с момента времени указанного в файле version.info в business-model-*.jar и business-application-*.jar."
)
public class OptimizeCommand implements BMCommand {
    @ParametersDelegate
    private ParameterList.SchemaParameters sParams = new ParameterList.SchemaParameters();
    @ParametersDelegate
    private ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
    @ParametersDelegate
    private ParameterList.OptimizeParameters optimizeParams = new ParameterList.OptimizeParameters();
    @ParametersDelegate
    private ParameterList.PomParameters pomParams = new ParameterList.PomParameters();
    @ParametersDelegate
    private ParameterList.ResourceParameters resourceParams = new ParameterList.ResourceParameters();

    @Override
    public void run() {
        vParams.validateCommonParameters();
        sParams.validateCommonParameters();

		ModelOptimize m = new ModelOptimize(sParams, vParams, optimizeParams, pomParams, resourceParams);
		m.start();
		// Runs only if the model step returned normally; a RuntimeException from it ends the
		// command before this point.
		ApplicationOptimize a = new ApplicationOptimize(sParams, vParams, optimizeParams, pomParams, resourceParams);
		a.start();
    }
}
