// Stand-in for the repository-manager core: a numeric form field.
package org.sonatype.nexus.formfields;

public class NumberTextFormField
    extends FormField
{
  public NumberTextFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, required);
  }

  public NumberTextFormField withInitialValue(final Number value) {
    this.initialValue = value;
    return this;
  }
}
