/*
 * Returns, boxed, whether JvmHelper.isJreBundled holds for the installer context. This gives the
 * runtime a boolean for a radio button script.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;
import com.telralix.nexus.installer.JvmHelper;

import javax.swing.JRadioButton;

public class I4jScript_Internal_203 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent component, FormEnvironment env, JRadioButton button) throws Exception {
        return JvmHelper.isJreBundled(context);
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // The casts still require a FormComponent at index 1 and a JRadioButton at index 3.
        // Otherwise ClassCastException is thrown before the helper is called.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (JRadioButton)_args[3]));
    }
}
