/*
 * Prepares a screen by calling JvmHelper.prepareScreen with the context, the current screen and
 * its form environment. The script yields no result value.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.telralix.nexus.installer.JvmHelper;

public class I4jScript_Internal_200 extends Script {
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext context, InstallerScreen currentForm, FormEnvironment env) throws Exception {
        JvmHelper.prepareScreen(context, currentForm, env);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        eval((InstallerContext)_args[0], (InstallerScreen)_args[1], (FormEnvironment)_args[2]);
        // Returns null because eval is void. Callers get no success flag, only an exception if
        // preparation fails.
        return null;
    }
}
