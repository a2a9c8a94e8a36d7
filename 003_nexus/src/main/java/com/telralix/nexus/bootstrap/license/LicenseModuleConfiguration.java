package com.telralix.nexus.bootstrap.license;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration of Licensing components.
 */
@Configuration
@ConditionalOnEdition(pro = true, community = true)
@ConditionalOnProperty(value = "nexus.spring.only", havingValue = "true")
public class LicenseModuleConfiguration
{

}
