/*
 * Returns the negation of sys.confirmedUpdateInstallation, so a screen condition holds only while
 * that variable reads false.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_185 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallerScreen currentForm) throws Exception {
        return !context.getBooleanVariable("sys.confirmedUpdateInstallation");
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Index 1 is cast to InstallerScreen rather than to an action, which fits this script to
        // screen-level callers.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallerScreen)_args[1]));
    }
}
