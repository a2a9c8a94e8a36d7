/*
 * Runs JvmHelper.detect with the context and the calling action and passes its boolean straight
 * back, boxed. The action's outcome is whatever the helper decides.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.JvmHelper;

public class I4jScript_Internal_199 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        return JvmHelper.detect(context,action);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Exceptions from detect are not caught here, so they reach the runtime unchanged.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallAction)_args[1]));
    }
}
