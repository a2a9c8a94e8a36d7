/*
 * Models one routing rule in a listing: a group id, a pattern, a rule type, a resource URI and an
 * ordered list of member repositories. addRepository and removeRepository both go through
 * getRepositories, which creates the list on first use, so every change lands in the one live
 * list. The list is raw, so setRepositories can install elements of any type. The pattern and rule
 * type are plain strings; nothing here checks their form.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepositoryRouteListResource
    implements Serializable
{

    /**
     * Null until getRepositories or setRepositories runs, so read it through the getter.
     */
    private List repositories;

    private String groupId;

    private String pattern;

    private String ruleType;

    private String resourceURI;

    public void addRepository( org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository repositoryRouteMemberRepository )
    {
        // The parameter already has this type, so any non-null argument passes; a null argument
        // throws the ClassCastException.
        if ( !( repositoryRouteMemberRepository instanceof org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryRouteListResource.addRepositories(repositoryRouteMemberRepository) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryRouteMemberRepositoryClass == null ? ( repositoryRouteMemberRepositoryClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository" ) )
                                                           : repositoryRouteMemberRepositoryClass ).getName() )
                                              .toString() );
        }

        // ArrayList keeps duplicates, so adding a member twice lists it twice.
        getRepositories().add( repositoryRouteMemberRepository );
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getPattern()
    {
        return pattern;
    }

    public List getRepositories()
    {
        // This lazy creation means the getter never returns null, even after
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

    public String getRuleType()
    {
        return ruleType;
    }

    public void removeRepository( RepositoryRouteMemberRepository repositoryRouteMemberRepository )
    {
        // Same check as in addRepository: only null reaches the throw.
        if ( !( repositoryRouteMemberRepository instanceof RepositoryRouteMemberRepository ) )
        {
            throw new ClassCastException(
                                          new StringBuffer()
                                              .append(
                                                       "RepositoryRouteListResource.removeRepositories(repositoryRouteMemberRepository) parameter must be instanceof " )
                                              .append(
                                                       ( repositoryRouteMemberRepositoryClass == null ? ( repositoryRouteMemberRepositoryClass =
                                                           loadClass( "org.sonatype.nexus.rest.model.RepositoryRouteMemberRepository" ) )
                                                           : repositoryRouteMemberRepositoryClass ).getName() )
                                              .toString() );
        }

        // Removes the first element equal to the argument; no match leaves the list unchanged.
        getRepositories().remove( repositoryRouteMemberRepository );
    }

    public void setGroupId( String groupId )
    {
        this.groupId = groupId;
    }

    public void setPattern( String pattern )
    {
        this.pattern = pattern;
    }

    /**
     * Stores the list by reference, so later add and remove calls modify the caller's list.
     */
    public void setRepositories( List repositories )
    {
        this.repositories = repositories;
    }

    public void setResourceURI( String resourceURI )
    {
        this.resourceURI = resourceURI;
    }

    public void setRuleType( String ruleType )
    {
        this.ruleType = ruleType;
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
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause, so
     * callers face no checked exception.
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
     * Static, so all instances share it and Java serialization does not write it.
     */
    private static Class repositoryRouteMemberRepositoryClass;
}
