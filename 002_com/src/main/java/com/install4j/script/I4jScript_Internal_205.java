/*
 * Preselects the first entry of a Swing list whenever the list has at least one entry.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JList;

public class I4jScript_Internal_205 extends Script {
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext context, FormComponent component, FormEnvironment env, JList list) throws Exception {
        // Auto-select the first item if the list is not empty
        if (list.getModel().getSize() > 0) {
            // setSelectedIndex replaces any earlier selection with index 0 alone. With an empty
            // model this call is skipped, so the list keeps its prior state.
            list.setSelectedIndex(0);
        }
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // The list must be at index 3; a raw JList cast accepts a list with any element type.
        eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (JList)_args[3]);
        return null;
    }
}
