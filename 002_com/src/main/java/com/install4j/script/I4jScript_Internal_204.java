/*
 * Selects a radio button when the jvm.selectionMode variable equals "existing".
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JRadioButton;

public class I4jScript_Internal_204 extends Script {
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext context, FormComponent component, FormEnvironment env, JRadioButton button) throws Exception {
        // Calling equals on the literal keeps an absent variable from throwing, and a non-String
        // value never matches. The button is never deselected here, so any earlier selection
        // stays.
        if ("existing".equals(context.getVariable("jvm.selectionMode"))) {
            button.setSelected(true);
        }
    }

    protected Object evaluate(Object[] _args) throws Exception{
        eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (JRadioButton)_args[3]);
        return null;
    }
}
