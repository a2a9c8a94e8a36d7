/*
 * Turns the URL built by InstallerHelper.calculateUrl into a string and hands it back through
 * PrimitiveWrapper, so the install4j step that uses this script gets a plain text value.
 */
package com.install4j.script;

import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_212 extends Script {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object evaluate(Object[] params) throws Exception {
        // The runtime must pass the installer context first and the action second; only the
        // context is used by eval.
        Object _result = eval((com.install4j.api.context.InstallerContext) params[0], (com.install4j.api.actions.InstallAction) params[1]);
        return PrimitiveWrapper.wrap(_result);
    }

    private java.lang.Object eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction action) throws Exception {
        return com.telralix.nexus.installer.InstallerHelper.calculateUrl(context).toString();
    }
}
