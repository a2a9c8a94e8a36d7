/*
 * Runs InstallerHelper.detectDataDir on the installer context as a script step, then reports
 * success with a boxed true. The result never depends on what detection finds; only an exception
 * from the helper stops the step.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.InstallerHelper;

public class I4jScript_Internal_183 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        InstallerHelper.detectDataDir(context);
        return true;
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // The argument array is positional: index 0 must be the InstallerContext and index 1 the
        // InstallAction, or a cast throws ClassCastException.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallAction)_args[1]));
    }
}
