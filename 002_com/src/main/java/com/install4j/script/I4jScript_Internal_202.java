/*
 * Sets the initial state of a radio button from the jvm.selectionMode variable. When that variable
 * is unset, it falls back to JvmHelper.isJreBundled.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.telralix.nexus.installer.JvmHelper;

import javax.swing.JRadioButton;

public class I4jScript_Internal_202 extends Script {
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext context, FormComponent component, FormEnvironment env, JRadioButton button) throws Exception {
        Object selectionMode = context.getVariable("jvm.selectionMode");
        // The value "bundled" selects the button outright, without consulting the helper.
        if (selectionMode != null && "bundled".equals(selectionMode)) {
        	button.setSelected(true);
        }
        else if (selectionMode == null) {
        	if (JvmHelper.isJreBundled(context)) {
            	button.setSelected(true);
        	}
        }
    }

    protected Object evaluate(Object[] _args) throws Exception{
        eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (JRadioButton)_args[3]);
        return null;
    }
}
