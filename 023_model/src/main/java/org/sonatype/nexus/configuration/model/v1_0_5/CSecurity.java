/*
 * Holds security settings: a global enabled switch, an anonymous-access switch with its username
 * and password, and a list of realm names. Realms keep insertion order in a list that getRealms
 * creates on first use. addRealm and removeRealm both reach that list through getRealms.
 */
package org.sonatype.nexus.configuration.model.v1_0_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CSecurity
	implements Serializable
{

	/**
	 * Both switches default to false. The anonymous username and password default to "anonymous"
	 * whether or not anonymous access is on.
	 */
	private  boolean enabled = false;
	private  boolean anonymousAccessEnabled = false;
	private  String anonymousUsername = "anonymous";
	private  String anonymousPassword = "anonymous";
	private  List realms;

		
	
	public void addRealm( String realm ){
      // Only a null realm fails this test; it raises ClassCastException rather than being added.
      if ( ! (realm instanceof String) ) {
          throw new ClassCastException( "CSecurity.addRealms(string)"
            + " parameter must be instanceof "
            + String.class.getName()
          );
      }
      this.getRealms().add( realm);
    }

    public String getAnonymousPassword(){
      return this.anonymousPassword;
    }

    public String getAnonymousUsername(){
      return this.anonymousUsername;
    }

    public List getRealms(){
      if ( this.realms == null ) {
          this.realms = new ArrayList();
      }
      
      return this.realms;
    }

    public boolean isAnonymousAccessEnabled(  ){
      return this.anonymousAccessEnabled;
    }

    public boolean isEnabled(  ){
      return this.enabled;
    }

    public void removeRealm( String realm ){
      if ( ! (realm instanceof String) ) {
          throw new ClassCastException( "CSecurity.removeRealms(string)"
            + " parameter must be instanceof "
            + String.class.getName()
          );
      }
      // Removes only the first equal name, so a realm added twice stays once.
      this.getRealms().remove( realm);
    }

    public void setAnonymousAccessEnabled( boolean anonymousAccessEnabled ){
      this.anonymousAccessEnabled = anonymousAccessEnabled;
    }

    public void setAnonymousPassword( String anonymousPassword ){
      this.anonymousPassword = anonymousPassword;
    }

    public void setAnonymousUsername( String anonymousUsername ){
      this.anonymousUsername = anonymousUsername;
    }

    public void setEnabled( boolean enabled ){
      this.enabled = enabled;
    }

    public void setRealms( List realms ){
      this.realms = realms;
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

}
