/*
 * Condition script that returns the desktop-links boolean variable from the installer context,
 * wrapped by PrimitiveWrapper so the runtime receives it as an object.
 */
package com.install4j.script;

import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_213 extends Script {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object evaluate(Object[] params) throws Exception {
        // Only the first parameter is read, and it is cast to InstallerContext.
        Object _result = eval((com.install4j.api.context.InstallerContext) params[0]);
        return PrimitiveWrapper.wrap(_result);
    }

    private boolean eval(com.install4j.api.context.InstallerContext context) throws Exception {
        return context.getBooleanVariable("nexus.createDesktopLinks");
    }
}
