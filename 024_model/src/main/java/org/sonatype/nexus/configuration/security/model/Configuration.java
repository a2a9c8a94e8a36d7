/*
 * Root of the security model: a version string plus four raw lists holding users, roles,
 * repository-target privileges and application privileges. Each list getter creates an empty
 * ArrayList on first use, so the add, remove and get methods never see a null list. The setters
 * store whatever list they are given, including null, and the next getter call replaces null with
 * a fresh empty list. The XML writer reads the lists through these getters and passes
 * getModelEncoding to the document start.
 */
package org.sonatype.nexus.configuration.security.model;

public class Configuration
    implements java.io.Serializable
{

      //--------------/
     //- Attributes -/
    //--------------/

    private String version;

    /**
     * Raw list that the writer treats as CUser entries; null until getUsers or setUsers assigns
     * it. setUsers puts no limit on element types, but the writer casts each entry to CUser, so
     * another type fails there with ClassCastException.
     */
    private java.util.List users;

    private java.util.List roles;

    /**
     * Entries are cast to CRepoTargetPrivilege when written, so only that type belongs here.
     */
    private java.util.List repositoryTargetPrivileges;

    private java.util.List applicationPrivileges;


      //---------------/
     //- Constructors -/
    //---------------/

    public Configuration()
    {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addApplicationPrivilege
     * 
     * @param cApplicationPrivilege
     */
    public void addApplicationPrivilege( CApplicationPrivilege cApplicationPrivilege )
    {
        // The parameter is already typed CApplicationPrivilege, so this test fails only for null:
        // null instanceof anything is false, so adding null throws ClassCastException instead of
        // storing a null entry.
        if ( ! ( cApplicationPrivilege instanceof CApplicationPrivilege ) )
        {
            throw new ClassCastException( "Configuration.addApplicationPrivileges(cApplicationPrivilege) parameter must be instanceof " + CApplicationPrivilege.class.getName() );
        }
        
        // Going through the getter, not the field, makes the first add work on a new object whose
        // list is still null.
        getApplicationPrivileges().add( cApplicationPrivilege );
    } //-- void addApplicationPrivilege( CApplicationPrivilege )

    /**
     * Method addRepositoryTargetPrivilege
     * 
     * @param cRepoTargetPrivilege
     */
    public void addRepositoryTargetPrivilege( CRepoTargetPrivilege cRepoTargetPrivilege )
    {
        // As in addApplicationPrivilege, only a null argument reaches the throw.
        if ( ! ( cRepoTargetPrivilege instanceof CRepoTargetPrivilege ) )
        {
            throw new ClassCastException( "Configuration.addRepositoryTargetPrivileges(cRepoTargetPrivilege) parameter must be instanceof " + CRepoTargetPrivilege.class.getName() );
        }
        
        getRepositoryTargetPrivileges().add( cRepoTargetPrivilege );
    } //-- void addRepositoryTargetPrivilege( CRepoTargetPrivilege )

    /**
     * Method addRole
     * 
     * @param cRole
     */
    public void addRole( CRole cRole )
    {
        // Only a null role fails this test and throws.
        if ( ! ( cRole instanceof CRole ) )
        {
            throw new ClassCastException( "Configuration.addRoles(cRole) parameter must be instanceof " + CRole.class.getName() );
        }
        
        getRoles().add( cRole );
    } //-- void addRole( CRole )

    /**
     * Method addUser
     * 
     * @param cUser
     */
    public void addUser( CUser cUser )
    {
        // Only a null user fails this test and throws.
        if ( ! ( cUser instanceof CUser ) )
        {
            throw new ClassCastException( "Configuration.addUsers(cUser) parameter must be instanceof " + CUser.class.getName() );
        }
        
        getUsers().add( cUser );
    } //-- void addUser( CUser )

    /**
     * Get
     * 
     * @return List
     */
    public java.util.List getApplicationPrivileges()
    {
        // Lazy creation means this never returns null: after setApplicationPrivileges(null), the
        // next call installs and returns a new empty list.
        if ( applicationPrivileges == null )
        {
            applicationPrivileges = new java.util.ArrayList();
        }
        
        // Returns the live list rather than a copy, so changes the caller makes to it change this
        // configuration.
        return applicationPrivileges;
    } //-- java.util.List getApplicationPrivileges() 

    /**
     * Get
     * 
     * @return List
     */
    public java.util.List getRepositoryTargetPrivileges()
    {
        if ( repositoryTargetPrivileges == null )
        {
            repositoryTargetPrivileges = new java.util.ArrayList();
        }
        
        return repositoryTargetPrivileges;
    } //-- java.util.List getRepositoryTargetPrivileges() 

    /**
     * Get
     * 
     * @return List
     */
    public java.util.List getRoles()
    {
        if ( roles == null )
        {
            roles = new java.util.ArrayList();
        }
        
        return roles;
    } //-- java.util.List getRoles() 

    /**
     * Get
     * 
     * @return List
     */
    public java.util.List getUsers()
    {
        if ( users == null )
        {
            users = new java.util.ArrayList();
        }
        
        return users;
    } //-- java.util.List getUsers() 

    /**
     * Get
     * 
     * @return String
     */
    public String getVersion()
    {
        // May be null; the writer then leaves out the version element.
        return version;
    } //-- String getVersion() 

    /**
     * Method removeApplicationPrivilege
     * 
     * @param cApplicationPrivilege
     */
    public void removeApplicationPrivilege( CApplicationPrivilege cApplicationPrivilege )
    {
        // A null argument throws here, before the list is touched.
        if ( ! ( cApplicationPrivilege instanceof CApplicationPrivilege ) )
        {
            throw new ClassCastException( "Configuration.removeApplicationPrivileges(cApplicationPrivilege) parameter must be instanceof " + CApplicationPrivilege.class.getName() );
        }
        
        // List.remove(Object) drops the first entry equal to the argument and does nothing if
        // there is none.
        getApplicationPrivileges().remove( cApplicationPrivilege );
    } //-- void removeApplicationPrivilege( CApplicationPrivilege )

    /**
     * Method removeRepositoryTargetPrivilege
     * 
     * @param cRepoTargetPrivilege
     */
    public void removeRepositoryTargetPrivilege( CRepoTargetPrivilege cRepoTargetPrivilege )
    {
        // Null is the only input that reaches the throw.
        if ( ! ( cRepoTargetPrivilege instanceof CRepoTargetPrivilege ) )
        {
            throw new ClassCastException( "Configuration.removeRepositoryTargetPrivileges(cRepoTargetPrivilege) parameter must be instanceof " + CRepoTargetPrivilege.class.getName() );
        }
        
        // Removes the first equal entry; if the privilege is absent, the list is unchanged.
        getRepositoryTargetPrivileges().remove( cRepoTargetPrivilege );
    } //-- void removeRepositoryTargetPrivilege( CRepoTargetPrivilege )

    /**
     * Method removeRole
     * 
     * @param cRole
     */
    public void removeRole( CRole cRole )
    {
        // Only a null role reaches the throw.
        if ( ! ( cRole instanceof CRole ) )
        {
            throw new ClassCastException( "Configuration.removeRoles(cRole) parameter must be instanceof " + CRole.class.getName() );
        }
        
        // Removes the first equal entry; an absent role leaves the list unchanged.
        getRoles().remove( cRole );
    } //-- void removeRole( CRole )

    /**
     * Method removeUser
     * 
     * @param cUser
     */
    public void removeUser( CUser cUser )
    {
        // Only a null user reaches the throw.
        if ( ! ( cUser instanceof CUser ) )
        {
            throw new ClassCastException( "Configuration.removeUsers(cUser) parameter must be instanceof " + CUser.class.getName() );
        }
        
        // Removes the first equal entry; an absent user leaves the list unchanged.
        getUsers().remove( cUser );
    } //-- void removeUser( CUser )

    /**
     * Set
     * 
     * @param list
     */
    public void setApplicationPrivileges( java.util.List applicationPrivileges )
    {
        // Stores the given reference as is, with no element check; null returns the field to its
        // lazy, empty state.
        this.applicationPrivileges = applicationPrivileges;
    } //-- void setApplicationPrivileges( java.util.List ) 

    /**
     * Set
     * 
     * @param list
     */
    public void setRepositoryTargetPrivileges( java.util.List repositoryTargetPrivileges )
    {
        // Stores the reference as given; null is replaced by an empty list on the next get.
        this.repositoryTargetPrivileges = repositoryTargetPrivileges;
    } //-- void setRepositoryTargetPrivileges( java.util.List ) 

    /**
     * Set
     * 
     * @param list
     */
    public void setRoles( java.util.List roles )
    {
        // Stores the reference as given; null means an empty list on the next getRoles.
        this.roles = roles;
    } //-- void setRoles( java.util.List ) 

    /**
     * Set
     * 
     * @param list
     */
    public void setUsers( java.util.List users )
    {
        // Stores the reference as given; null means an empty list on the next getUsers.
        this.users = users;
    } //-- void setUsers( java.util.List ) 

    /**
     * Set
     * 
     * @param string
     */
    public void setVersion( String string )
    {
        // No format check; the writer emits the value verbatim whenever it is non-null.
        this.version = string;
    } //-- void setVersion( String ) 


    /**
     * The constructor does not copy this constant into version, so version stays null until
     * setVersion is called.
     */
    public final static String MODEL_VERSION = "1.0.0";

    /**
     * Starts as "UTF-8"; the writer passes it as the encoding argument of startDocument.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

}
