/*
 * Validates the text of one form field through HeapSizeValidator.validateText. It passes the
 * context, component, environment and accepted value, and returns the helper's boolean boxed.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.HeapSizeValidator;

public class I4jScript_Internal_196 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent fc, FormEnvironment env, String acceptedValue) throws Exception {
        return HeapSizeValidator.validateText(context, fc, env, acceptedValue);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // The accepted string must be at index 3, after context, component and environment.
        // Otherwise a cast throws ClassCastException.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (String)_args[3]));
    }
}
