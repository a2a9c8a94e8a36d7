/*
 * Holds a list of tasks, created empty on first read, plus a UTF-8 encoding default.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTaskConfiguration
    implements Serializable
{
    private List tasks;

    private String modelEncoding = "UTF-8";

    /**
     * Raw list, so elements are not type-checked; a null field is replaced by a kept empty list,
     * so callers can add to the result.
     */
    public List getTasks()
    {
        if ( this.tasks == null )
        {
            this.tasks = new ArrayList();
        }
        return this.tasks;
    }

    public void setTasks( List tasks )
    {
        this.tasks = tasks;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
