/*
 * Models a single repository group for editing or display: name, id, format and an ordered list of
 * member repositories, with no resource URI. Members flow in through addRepository and out through
 * removeRepository, and both route through getRepositories so the list exists before it is
 * changed. The list is raw and set by reference, so whoever passes it in to setRepositories shares
 * it with this object.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepositoryGroupResource
    implements Serializable
{

    private String name;

    private String id;

    private String format;

    /**
     * Stays null until first read through getRepositories or set through setRepositories.
     */
    private List repositories;

    public void addRepository( RepositoryGroupMemberRepository repositoryGroupMemberRepository )
    {
        // Any non-null argument is already of this type, so only null triggers the exception
        // below.
        if ( !( repositoryGroupMemberRepository instanceof RepositoryGroupMemberRepository ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryGroupResource.addRepositories(repositoryGroupMemberRepository) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryGroupMemberRepositoryClass == null ? ( repositoryGroupMemberRepositoryClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryGroupMemberRepository" ) )
                                                           : repositoryGroupMemberRepositoryClass ).getName() )
                                              .toString() );
        }

        // Duplicates are allowed; adding the same member twice lists it twice.
        getRepositories().add( repositoryGroupMemberRepository );
    }

    public String getFormat()
    {
        return format;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public List getRepositories()
    {
        // Creating the list here means callers never see null from this getter.
        if ( repositories == null )
        {
            repositories = new ArrayList();
        }

        return repositories;
    }

    public void removeRepository( RepositoryGroupMemberRepository repositoryGroupMemberRepository )
    {
        if ( !( repositoryGroupMemberRepository instanceof RepositoryGroupMemberRepository ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryGroupResource.removeRepositories(repositoryGroupMemberRepository) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryGroupMemberRepositoryClass == null ? ( repositoryGroupMemberRepositoryClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryGroupMemberRepository" ) )
                                                           : repositoryGroupMemberRepositoryClass ).getName() )
                                              .toString() );
        }

        // Uses equals to find the element and removes only its first occurrence; no match is not
        // an error.
        getRepositories().remove( repositoryGroupMemberRepository );
    }

    public void setFormat( String format )
    {
        this.format = format;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Replaces the list without copying; null resets it so the next read yields a new empty list.
     */
    public void setRepositories( List repositories )
    {
        this.repositories = repositories;
    }

    /**
     * Defaults to UTF-8; this class only stores and returns it.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return modelEncoding;
    }

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError, keeping the original as the cause.
     */
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException exception )
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( exception );
        }
    }

    /**
     * Static and shared by all instances; not written by Java serialization.
     */
    private static Class repositoryGroupMemberRepositoryClass;
}
