/*
 * Carries the fields of a Google Cloud Storage blob store between the REST layer and the mappers
 * as a plain mutable bean. Every field may be null. The mappers treat blank optional fields as
 * absent.
 */
package com.telralix.nexus.api.rest.gcloud.model;

/**
 * Request and answer body of the Google Cloud Storage blob store API. On reads the account key holds only a marker
 * ("present-and-encrypted" or "not-present"), never the stored key.
 */
public class GoogleCloudBlobstoreApiModel
{
  private String name;

  private String bucketName;

  private String prefix;

  private String region;

  private String authenticationMethod;

  private String accountKey;

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getBucketName() {
    return bucketName;
  }

  public void setBucketName(final String bucketName) {
    this.bucketName = bucketName;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(final String prefix) {
    this.prefix = prefix;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(final String region) {
    this.region = region;
  }

  public String getAuthenticationMethod() {
    return authenticationMethod;
  }

  public void setAuthenticationMethod(final String authenticationMethod) {
    this.authenticationMethod = authenticationMethod;
  }

  public String getAccountKey() {
    return accountKey;
  }

  public void setAccountKey(final String accountKey) {
    this.accountKey = accountKey;
  }

  @Override
  public String toString() {
    // The output shows only whether a key is set: a non-null key prints as "****" and a null key
    // prints as null, so logging a model keeps the key text out of the log.
    return "GoogleCloudBlobstoreApiModel{name=" + name + ", bucketName=" + bucketName + ", prefix=" + prefix +
        ", region=" + region + ", authenticationMethod=" + authenticationMethod + ", accountKey=" +
        (accountKey == null ? null : "****") + "}";
  }
}
