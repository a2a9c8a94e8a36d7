/*
 * Form-component script that yields true only for a GUI run in which the service-start variable is
 * true.
 */
package com.install4j.script;

import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_215 extends Script {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object evaluate(Object[] params) throws Exception {
        // The four parameters arrive in a fixed order: context, form component, form environment,
        // then the JCheckBox. Only the context is read by eval.
        Object _result = eval((com.install4j.api.context.InstallerContext) params[0], (com.install4j.api.formcomponents.FormComponent) params[1], (com.install4j.api.formcomponents.FormEnvironment) params[2], (javax.swing.JCheckBox) params[3]);
        return PrimitiveWrapper.wrap(_result);
    }

    private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.formcomponents.FormComponent comp, com.install4j.api.formcomponents.FormEnvironment env, javax.swing.JCheckBox checkbox) throws Exception {
        // Console runs return false whatever the service-start variable holds.
        if (!context.isConsole() && context.getBooleanVariable("nexus.serviceStart"))
            return true;
        return false;
    }
}
