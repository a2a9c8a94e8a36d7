/*
 * Keystroke validation for a form field, handed to HeapSizeValidator.validateKey. The character,
 * key code, accepted value and modifiers of each event are forwarded, and the helper's boolean
 * comes back boxed.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.HeapSizeValidator;

public class I4jScript_Internal_195 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent fc, FormEnvironment env, char keyChar, int keyCode, String acceptedValue, int modifiers) throws Exception {
        return HeapSizeValidator.validateKey(context, fc, env, keyChar, keyCode, acceptedValue, modifiers);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Indices 3, 4 and 6 are unboxed from Character and Integer, so a null in any of them
        // throws NullPointerException before the validator runs.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], ((Character)_args[3]).charValue(), ((Integer)_args[4]).intValue(), (String)_args[5], ((Integer)_args[6]).intValue()));
    }
}
