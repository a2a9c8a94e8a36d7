// Stand-in for the repository-manager core: describes a task type for the host's task catalogue.
package org.sonatype.nexus.scheduling;

import java.util.Arrays;
import java.util.List;

import org.sonatype.nexus.formfields.FormField;

public abstract class TaskDescriptorSupport<T>
{
  private final String id;

  private final Class<?> type;

  private final String name;

  private final List<FormField> formFields;

  /**
   * Ignores visible and exposed, unlike the core's descriptor, which keeps both and reports them
   * through isVisible and isExposed.
   */
  protected TaskDescriptorSupport(final String id,
                                  final Class<? extends T> type,
                                  final String name,
                                  final boolean visible,
                                  final boolean exposed)
  {
    this(id, type, name, new FormField[0]);
  }

  protected TaskDescriptorSupport(final Class<T> type, final String name, final FormField... formFields) {
    this(type.getName(), type, name, formFields);
  }

  private TaskDescriptorSupport(final String id,
                                final Class<?> type,
                                final String name,
                                final FormField[] formFields)
  {
    this.id = id;
    this.type = type;
    this.name = name;
    this.formFields = Arrays.asList(formFields);
  }

  public String getId() {
    return id;
  }

  public Class<?> getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public List<FormField> getFormFields() {
    return formFields;
  }
}
