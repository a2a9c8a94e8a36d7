/*
 * Models one repository group as an entry in a listing: name, id, format, resource URI and an
 * ordered list of member repositories. addRepository and removeRepository both work through
 * getRepositories, so the list is created on first use and every caller gets the same live list.
 * The list is raw, so setRepositories can install elements of any type.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepositoryGroupListResource
    implements Serializable
{

    private String name;

    /**
     * Null until getRepositories or setRepositories runs, so read it only through the getter.
     */
    private List repositories;

    private String format;

    private String id;

    private String resourceURI;

    public void addRepository( RepositoryGroupMemberRepository repositoryGroupMemberRepository )
    {
        // The parameter is already declared as this type, so any non-null argument passes; only
        // null fails instanceof and reaches the ClassCastException.
        if ( !( repositoryGroupMemberRepository instanceof RepositoryGroupMemberRepository ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryGroupListResource.addRepositories(repositoryGroupMemberRepository) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryGroupMemberRepositoryClass == null ? ( repositoryGroupMemberRepositoryClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryGroupMemberRepository" ) )
                                                           : repositoryGroupMemberRepositoryClass ).getName() )
                                              .toString() );
        }

        // ArrayList keeps duplicates, so adding the same member twice stores it twice.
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
        // Because of this lazy creation the getter never returns null, even right after
        // setRepositories(null).
        if ( repositories == null )
        {
            repositories = new ArrayList();
        }

        return repositories;
    }

    public String getResourceURI()
    {
        return resourceURI;
    }

    public void removeRepository( RepositoryGroupMemberRepository repositoryGroupMemberRepository )
    {
        if ( !( repositoryGroupMemberRepository instanceof RepositoryGroupMemberRepository ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryGroupListResource.removeRepositories(repositoryGroupMemberRepository) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryGroupMemberRepositoryClass == null ? ( repositoryGroupMemberRepositoryClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryGroupMemberRepository" ) )
                                                           : repositoryGroupMemberRepositoryClass ).getName() )
                                              .toString() );
        }

        // List.remove(Object) drops only the first element equal to the argument and does nothing
        // when none matches.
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
     * Stores the caller's list by reference, so later add and remove calls change that list
     * directly.
     */
    public void setRepositories( List repositories )
    {
        this.repositories = repositories;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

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
     * Wraps ClassNotFoundException in a NoClassDefFoundError that carries it as the cause, so
     * callers handle no checked exception.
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
     * Static, so all instances share it and Java serialization leaves it out.
     */
    private static Class repositoryGroupMemberRepositoryClass;
}
