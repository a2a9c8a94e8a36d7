/*
 * Uninstaller condition script that returns the delete-data boolean variable, so the step it
 * guards runs only when that flag is true.
 */
package com.install4j.script;

import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_216 extends Script {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object evaluate(Object[] params) throws Exception {
        // It takes an UninstallerContext rather than an InstallerContext, so it fits only
        // uninstaller steps.
        Object _result = eval((com.install4j.api.context.UninstallerContext) params[0]);
        return PrimitiveWrapper.wrap(_result);
    }

    private boolean eval(com.install4j.api.context.UninstallerContext context) throws Exception {
        return context.getBooleanVariable("nexus.deleteData");
    }
}
