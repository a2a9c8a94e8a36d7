package com.telralix.nexus.plugins.healthcheck.service;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Health check task manager.
 */
@Component
@Scope("singleton")
public class HealthCheckTaskManager
{
}
