package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

/**
 * Relabels the wizard's Next button to the fixed text "Install >" through the wizard context.
 */
public class I4jScript_Internal_209 extends Script {
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext context, InstallerScreen currentForm) throws Exception {
        context.getWizardContext().setNextButtonText("Install >");
    }

    protected Object evaluate(Object[] _args) throws Exception{
        eval((InstallerContext)_args[0], (InstallerScreen)_args[1]);
        // Returns null because eval produces no value. Only an exception signals that relabelling
        // failed.
        return null;
    }
}
