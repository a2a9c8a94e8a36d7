package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

/**
 * Reads one boolean installer variable by its fixed name and returns it boxed, so a step can be
 * conditioned on it.
 */
public class I4jScript_Internal_211 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context) throws Exception {
        return context.getBooleanVariable("nexus.serviceStart");
    }

    protected Object evaluate(Object[] _args) throws Exception{
        // Only index 0 is read, and it must be the InstallerContext.
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0]));
    }
}
