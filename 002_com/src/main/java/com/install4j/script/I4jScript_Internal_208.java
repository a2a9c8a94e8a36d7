package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

/**
 * Returns, boxed, whether the installation component with a fixed id is currently selected, for
 * use as a screen condition.
 */
public class I4jScript_Internal_208 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, InstallerScreen currentForm) throws Exception {
        // The lookup result is dereferenced directly. The answer reflects the component's
        // selection state at the moment of the call.
        return context.getInstallationComponentById("nexus").isSelected();
    }

    protected Object evaluate(Object[] _args) throws Exception{
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallerScreen)_args[1]));
    }
}
