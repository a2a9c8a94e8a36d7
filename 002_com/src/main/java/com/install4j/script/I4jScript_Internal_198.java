/*
 * Reads the jvm.select installer variable as a boolean and returns it boxed. Only index 0 of the
 * argument array is read, as the InstallerContext.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_198 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context) throws Exception {
        return context.getBooleanVariable("jvm.select");
    }

    protected Object evaluate(Object[] _args) throws Exception{
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0]));
    }
}
