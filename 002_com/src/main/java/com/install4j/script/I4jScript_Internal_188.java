/*
 * Validates the text of one form field. It forwards the context, the component, the environment
 * and the accepted value to PortValidator.validateText, and returns that verdict boxed.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.PortValidator;

public class I4jScript_Internal_188 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent fc, FormEnvironment env, boolean containsResolvedVariable, String acceptedValue) throws Exception {
        return PortValidator.validateText(context, fc, env, acceptedValue);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Index 3 is unboxed from Boolean, so a null there throws NullPointerException even though
        // the flag is not forwarded. The string at index 4 goes to the validator as is.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], ((Boolean)_args[3]).booleanValue(), (String)_args[4]));
    }
}
