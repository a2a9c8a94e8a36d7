package com.telralix.nexus.api.rest.gcloud;

import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * REST API for Google Cloud Storage blob stores: read, create and update a configuration, and list a project's
 * regions.
 */
public interface GoogleCloudBlobstoreApiResourceDoc
{
  GoogleCloudBlobstoreApiModel getBlobStore(String name);

  Response createBlobStore(GoogleCloudBlobstoreApiModel model) throws Exception;

  void updateBlobStore(String name, GoogleCloudBlobstoreApiModel model) throws Exception;

  List<String> getRegionsByProjectId(String projectId) throws Exception;
}
