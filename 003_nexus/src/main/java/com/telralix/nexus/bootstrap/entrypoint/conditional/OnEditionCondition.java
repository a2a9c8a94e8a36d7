/*
 * Decides whether a bean marked with ConditionalOnEdition is created. It reads the annotation's
 * pro and community flags and returns the one that fits the current edition id.
 */
package com.telralix.nexus.bootstrap.entrypoint.conditional;

import java.util.Map;

import org.sonatype.nexus.bootstrap.entrypoint.edition.NexusEditionSelector;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Matches {@link ConditionalOnEdition} against the edition of the {@link NexusEditionSelector} bean; a missing
 * selector stops the start.
 */
class OnEditionCondition
    implements Condition
{
  @Override
  public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
    Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnEdition.class.getName());
    // getBean throws NoSuchBeanDefinitionException when no selector is registered, and that
    // exception aborts the context refresh.
    String id = context.getBeanFactory().getBean(NexusEditionSelector.class).getCurrent().getId();
    switch (id) {
      // Both ids map to the pro flag.
      case "nexus-professional-edition":
      case "PRO-STARTER":
        return (Boolean) attributes.get("pro");
      case "nexus-community-edition":
        return (Boolean) attributes.get("community");
      default:
        // Any other id fails the start instead of excluding the bean, so each new edition id needs
        // its own case here.
        throw new IllegalStateException("Unknown edition: " + id);
    }
  }
}
