/*
 * Hands validation of a whole form screen to InstallerHelper.validateOptionsScreen and returns
 * that helper's boolean, boxed, to the runtime.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.InstallerHelper;

public class I4jScript_Internal_187 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallerScreen currentForm, FormEnvironment env) throws Exception {
        return InstallerHelper.validateOptionsScreen(context, currentForm, env);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // The three entries are taken by position: context, current screen and FormEnvironment. A
        // missing or reordered entry fails a cast or the array access before the helper runs.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallerScreen)_args[1], (FormEnvironment)_args[2]));
    }
}
