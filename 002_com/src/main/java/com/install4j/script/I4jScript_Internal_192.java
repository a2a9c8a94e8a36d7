/*
 * Validates the text of one form field through ContextPathValidator.validateText. The helper
 * receives the context, component, environment and accepted value, and decides the boxed boolean
 * returned here.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.ContextPathValidator;

public class I4jScript_Internal_192 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent fc, FormEnvironment env, String acceptedValue) throws Exception {
        return ContextPathValidator.validateText(context, fc, env, acceptedValue);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // The accepted string is expected at index 3, after context, component and environment.
        // Any other type there throws ClassCastException before the validator is reached.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (String)_args[3]));
    }
}
