/*
 * Forwards the context, the current screen and the form environment to JvmHelper.select. Its
 * boolean is returned boxed, so the helper alone decides the result the runtime receives.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.JvmHelper;

public class I4jScript_Internal_201 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallerScreen currentForm, FormEnvironment env) throws Exception {
        return JvmHelper.select(context, currentForm, env);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Entries are positional: context at 0, screen at 1, environment at 2. A wrong type at any
        // index throws ClassCastException before the helper runs.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallerScreen)_args[1], (FormEnvironment)_args[2]));
    }
}
