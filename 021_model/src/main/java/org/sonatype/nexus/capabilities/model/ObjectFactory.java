/*
 * Registers with JAXB one factory method per model class, each returning a fresh instance from
 * that class's no-argument constructor, so a JAXB context built for this package can create these
 * model objects.
 */
package org.sonatype.nexus.capabilities.model;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
  public ObjectFactory() {
  }

  public CapabilityXO createCapabilityXO() {
    return new CapabilityXO();
  }

  public PropertyXO createPropertyXO() {
    return new PropertyXO();
  }

  public CapabilityStatusXO createCapabilityStatusXO() {
    return new CapabilityStatusXO();
  }

  public TagXO createTagXO() {
    return new TagXO();
  }

  public CapabilityTypeXO createCapabilityTypeXO() {
    return new CapabilityTypeXO();
  }

  public FormFieldXO createFormFieldXO() {
    return new FormFieldXO();
  }

  public SelectableEntryXO createSelectableEntryXO() {
    return new SelectableEntryXO();
  }
}
