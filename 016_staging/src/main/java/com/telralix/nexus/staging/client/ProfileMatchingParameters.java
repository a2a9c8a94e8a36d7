package com.telralix.nexus.staging.client;

/**
 * The request parameters that a staging profile is matched on.
 */
public class ProfileMatchingParameters
{
}
