package org.sonatype.nexus.capabilities.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads and writes the fields directly rather than the accessors, and always emits key before
 * value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tag", propOrder = {
    "key",
    "value"
})
public class TagXO
{

  // Required only shapes the generated schema. The setters still accept null.
  @XmlElement(required = true)
  @JsonProperty("key")
  protected String key;

  @XmlElement(required = true)
  @JsonProperty("value")
  protected String value;

  /**
   * Gets the value of the key property.
   * 
   */
  public String getKey() {
    return key;
  }

  /**
   * Sets the value of the key property.
   * 
   */
  public void setKey(String value) {
    this.key = value;
  }

  /**
   * Gets the value of the value property.
   * 
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the value of the value property.
   * 
   */
  public void setValue(String value) {
    this.value = value;
  }

  // Returns this, so calls chain, as in new TagXO().withKey(k).withValue(v).
  public TagXO withKey(String value) {
    setKey(value);
    return this;
  }

  public TagXO withValue(String value) {
    setValue(value);
    return this;
  }

}
