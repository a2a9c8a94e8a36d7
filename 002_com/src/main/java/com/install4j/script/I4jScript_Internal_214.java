/*
 * Condition script that is true only when the open-URL flag is set and the installer is not
 * running unattended, so unattended runs always get false.
 */
package com.install4j.script;

import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_214 extends Script {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object evaluate(Object[] params) throws Exception {
        Object _result = eval((com.install4j.api.context.InstallerContext) params[0], (com.install4j.api.actions.InstallAction) params[1]);
        return PrimitiveWrapper.wrap(_result);
    }

    private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        // Both parts must hold: for example, a true flag during an unattended run still falls
        // through to false.
        if (context.getBooleanVariable("nexus.openAppUrl") && !context.isUnattended())
            return true;
        return false;
    }
}
