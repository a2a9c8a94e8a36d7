package com.telralix.nexus.ahc.internal;

/**
 * Tells whether a component holds an application that can be analysed.
 */
public interface ApplicationLocator
{
  boolean containsApplication(String componentModel);
}
