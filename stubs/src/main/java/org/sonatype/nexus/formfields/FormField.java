// Stand-in for the repository-manager core: a field of a form the host shows.
package org.sonatype.nexus.formfields;

public abstract class FormField
{
  private final String id;

  private final String label;

  private final boolean required;

  protected Object initialValue;

  protected FormField(final String id, final String label, final boolean required) {
    this.id = id;
    this.label = label;
    this.required = required;
  }

  public String getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public boolean isRequired() {
    return required;
  }

  public Object getInitialValue() {
    return initialValue;
  }
}
