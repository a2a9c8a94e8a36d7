/*
 * Validates the text of one form field through HostValidator.validateText. The context, component,
 * environment and accepted value are passed along, and the helper's boolean comes back boxed.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.HostValidator;

public class I4jScript_Internal_190 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent fc, FormEnvironment env, String acceptedValue) throws Exception {
        return HostValidator.validateText(context, fc, env, acceptedValue);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Entries are positional: context, component, environment, then the accepted string at
        // index 3. A wrong type at any index throws ClassCastException before validation.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (String)_args[3]));
    }
}
