/*
 * Exposes REST endpoints under /v1/blobstores/google to read, create and update Google Cloud
 * Storage blob stores and to list the compute regions of a project. Every endpoint first passes
 * checkAllowed. Create and update then require the licensed feature and run the validator. They
 * map the request model onto a fresh configuration from the blob store manager and fill in a
 * missing region before handing it to the manager. Reads run the stored configuration through a
 * chain that checks its type, masks the account key and fills the region before mapping it to the
 * API model. Region listing calls the public Compute API with application default credentials.
 */
package com.telralix.nexus.api.rest.gcloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.common.base.Preconditions;
import com.telralix.nexus.api.rest.gcloud.config.GoogleBlobStoreApiConfigurationMapper;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobStoreApiModelMapper;
import com.telralix.nexus.api.rest.gcloud.config.GoogleCloudBlobstoreApiValidation;
import com.telralix.nexus.api.rest.gcloud.model.GoogleCloudBlobstoreApiModel;
import com.telralix.nexus.blobstore.gcloud.internal.GoogleCloudRegionLookup;
import com.telralix.nexus.blobstore.gcloud.internal.rest.config.GoogleCloudConfigurationConstants;
import com.telralix.nexus.bootstrap.entrypoint.blobstore.gcloud.GoogleCloudBlobStoreFeature;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.api.rest.common.blobstore.BlobStoreResourceUtil;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.rest.Resource;
import org.sonatype.nexus.rest.WebApplicationMessageException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Google Cloud Blob Store API
 *
 * @see GoogleCloudBlobstoreApiResourceDoc
 */
@AvailabilityVersion(from = "2.5")
@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@Path(GoogleCloudBlobstoreApiResource.RESOURCE_URI)
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class GoogleCloudBlobstoreApiResource
    extends ComponentSupport
    implements Resource, GoogleCloudBlobstoreApiResourceDoc {


  /**
   * Base path; the {name} and regions/{projectId} sub-paths on the methods are relative to it.
   */
  static final String RESOURCE_URI = "/v1/blobstores/google";

  /**
   * JSON field names read by parseRegionsResponse: the array of regions, and the name of each
   * entry in it.
   */
  static final String ITEMS_NODE = "items";
  static final String NAME_NODE = "name";
  /**
   * OAuth scope requested for the application default credentials used in region lookups.
   */
  static final String GOOGLEAPIS_AUTH_CLOUD_PLATFORM_URL = "https://www.googleapis.com/auth/cloud-platform";
  /**
   * The single %s receives the URL-encoded project id; for example, project my-proj gives
   * .../projects/my-proj/regions.
   */
  static final String GET_REGIONS_URL = "https://compute.googleapis.com/compute/v1/projects/%s/regions";

  private final BlobStoreManager blobStoreManager;
  private final GoogleCloudBlobstoreApiValidation googleCloudApiValidation;
  private final LicenseFeatureVerifier licenseFeatureVerifier;
  private final GoogleCloudBlobStoreFeature googleCloudBlobStoreFeature;
  private final GoogleCloudBlobStoreApiModelMapper googleCloudBlobStoreApiModelMapper;
  private final DatabaseCheck databaseCheck;
  private final GoogleCloudRegionLookup googleCloudRegionLookup;


  /**
   * Only the first four dependencies are null-checked here; databaseCheck may be null, and
   * checkAllowed then rejects every request.
   */
  @Autowired
  public GoogleCloudBlobstoreApiResource(final BlobStoreManager blobStoreManager,
                                         final GoogleCloudBlobstoreApiValidation googleCloudApiValidation,
                                         final LicenseFeatureVerifier licenseFeatureVerifier,
                                         final GoogleCloudBlobStoreFeature googleCloudBlobStoreFeature,
                                         final GoogleCloudBlobStoreApiModelMapper googleCloudBlobStoreApiModelMapper,
                                         final DatabaseCheck databaseCheck,
                                         final GoogleCloudRegionLookup googleCloudRegionLookup) {
    this.blobStoreManager = Preconditions.checkNotNull(blobStoreManager);
    this.googleCloudApiValidation = Preconditions.checkNotNull(googleCloudApiValidation);
    this.licenseFeatureVerifier = Preconditions.checkNotNull(licenseFeatureVerifier);
    this.googleCloudBlobStoreFeature = Preconditions.checkNotNull(googleCloudBlobStoreFeature);
    this.googleCloudBlobStoreApiModelMapper = googleCloudBlobStoreApiModelMapper;
    this.databaseCheck = databaseCheck;
    this.googleCloudRegionLookup = googleCloudRegionLookup;
  }


  @Override
  @GET
  @Path("/{name}")
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:read")
  public GoogleCloudBlobstoreApiModel getBlobStore(@PathParam("name") final String blobStoreName) {
    // Runs before the lookup, so while the version check fails a read answers 403 even for an
    // unknown name.
    checkAllowed();
    // An absent blob store becomes a not-found error; a blob store of another type has already
    // thrown 400 inside the chain.
    return fetchBlobStoreConfiguration(blobStoreName)
        .orElseThrow(() -> BlobStoreResourceUtil.createBlobStoreNotFoundException("Google Cloud Storage",
            blobStoreName));
  }

  @Override
  @POST
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:create")
  public Response createBlobStore(@Valid final GoogleCloudBlobstoreApiModel blobStoreApiModel) throws Exception {
    checkAllowed();
    // The license is checked only for create and update; reads and region listing need no licensed
    // feature.
    verifyProLicense();
    googleCloudApiValidation.validateCreateRequest(blobStoreApiModel);
    // The request is mapped onto a fresh configuration from the manager, then a region is looked
    // up only if the request gave none.
    BlobStoreConfiguration blobStoreConfiguration = populateRegion(googleCloudBlobStoreApiModelMapper.map(
        blobStoreManager.newConfiguration(), blobStoreApiModel));

    blobStoreManager.create(blobStoreConfiguration);

    // Answers 201 with only a status; no body or location header is set.
    return Response.status(Response.Status.CREATED).build();
  }

  @Override
  @PUT
  @Path("/{name}")
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:update")
  public void updateBlobStore(@PathParam("name") final String blobStoreName,
                                 @Valid final GoogleCloudBlobstoreApiModel blobStoreApiModel) throws Exception {
    checkAllowed();
    verifyProLicense();
    // Validation runs against the path name before any mapping or region lookup.
    googleCloudApiValidation.validateUpdateRequest(blobStoreApiModel, blobStoreName);
    BlobStoreConfiguration blobStoreConfiguration = populateRegion(googleCloudBlobStoreApiModelMapper.map(
        blobStoreManager.newConfiguration(), blobStoreApiModel));

    // if the auth fields are left blank, the prior blob store credentials will be used
    Map<String, Object> newConfigAttributes =
        blobStoreConfiguration.getAttributes().get(GoogleCloudConfigurationConstants.CONFIG_KEY);
    // Old credentials are carried over only when both auth keys are absent; if the request sends
    // just one of them, the old value of the other is not copied.
    if (!newConfigAttributes.containsKey("auth_method") &&
        !newConfigAttributes.containsKey("auth_account_key")) {
      // Reads the attributes of the blob store currently stored under the path name, not under the
      // name in the request body.
      Map<String, Object> oldConfigAttributes = blobStoreManager.get(blobStoreName).getBlobStoreConfiguration()
          .getAttributes()
          .get(GoogleCloudConfigurationConstants.CONFIG_KEY);

      newConfigAttributes.put("auth_method", oldConfigAttributes.get("auth_method"));
      newConfigAttributes.put("auth_account_key", oldConfigAttributes.get("auth_account_key"));
    }

    blobStoreManager.update(blobStoreConfiguration);
  }

  @Override
  @GET
  @Path("/regions/{projectId}")
  @RequiresAuthentication
  @RequiresPermissions("nexus:blobstores:read")
  public List<String> getRegionsByProjectId(@PathParam("projectId") final String projectId) throws Exception {
    checkAllowed();
    try {
      // encode the project id so it cannot alter the request path
      String encodedProjectId = URLEncoder.encode(String.valueOf(projectId), StandardCharsets.UTF_8.name());
      // A new transport and freshly loaded credentials are built on every call through
      // createRequestFactory.
      HttpRequest request = createRequestFactory()
          .buildGetRequest(new GenericUrl(String.format(GET_REGIONS_URL, encodedProjectId)));
      HttpResponse response = request.execute();

      // Parse the response and extract the name fields
      String jsonResponse = response.parseAsString();

      return parseRegionsResponse(jsonResponse);
    } catch (HttpResponseException e) {
      String errorMessage = e.getMessage();
      // A 404 from the Compute API is reported as Project not found; any other status keeps
      // Google's message and is passed through with the same status code.
      if (e.getStatusCode() == 404) {
        errorMessage = "Project not found";
      }
      throw new WebApplicationMessageException(e.getStatusCode(), errorMessage, MediaType.APPLICATION_JSON);
    } catch (IOException e) {
      // Any other I/O failure becomes 500, including a credential lookup failure or a JSON parse
      // error; HttpResponseException is a subtype of IOException, so its catch must stay first.
      throw new WebApplicationMessageException(Response.Status.INTERNAL_SERVER_ERROR, e.getMessage(),
          MediaType.APPLICATION_JSON);
    }
  }

  /**
   * Protected so a subclass can supply another request factory; the returned factory signs each
   * request with the scoped credentials.
   */
  protected HttpRequestFactory createRequestFactory() throws IOException {
    NetHttpTransport transport = new NetHttpTransport();
    HttpRequestFactory requestFactory =
        transport.createRequestFactory(new HttpCredentialsAdapter(getCredentials()));

    return requestFactory;
  }

  private GoogleCredentials getCredentials() throws IOException {
    // Loads application default credentials from the environment and narrows them to the
    // cloud-platform scope; an IOException is thrown when none can be found.
    GoogleCredentials credentials = GoogleCredentials.getApplicationDefault()
        .createScoped(Collections.singletonList(GOOGLEAPIS_AUTH_CLOUD_PLATFORM_URL));
    return credentials;
  }

  private List<String> parseRegionsResponse(String jsonResponse) throws JsonProcessingException {
    ObjectMapper objectMapper = new ObjectMapper();
    JsonNode rootNode = objectMapper.readTree(jsonResponse);
    // path returns a missing node rather than null when items is absent, and iterating it yields
    // nothing, so a project with no regions gives an empty list.
    JsonNode itemsNode = rootNode.path(ITEMS_NODE);

    // Example: {"items":[{"name":"us-east1"},{"name":"europe-west1"}]} gives [us-east1,
    // europe-west1], kept in response order.
    List<String> regionNames = StreamSupport.stream(itemsNode.spliterator(), false)
        .map(node -> node.path(NAME_NODE).asText()).collect(Collectors.toList());

    return regionNames;
  }

  private void verifyProLicense() {
    // A failed license check is reported as 400 with the fixed license message, not as 403.
    if (!licenseFeatureVerifier.verify(googleCloudBlobStoreFeature)) {
      throw new WebApplicationMessageException(Response.Status.BAD_REQUEST,
          GoogleCloudBlobstoreApiConstants.PRO_LICENSE_REQUIRED_ERROR_MESSAGE,
          MediaType.APPLICATION_JSON);
    }
  }

  private Optional<GoogleCloudBlobstoreApiModel> fetchBlobStoreConfiguration(final String blobStoreName) {
    // Order matters: the type is checked before the key is masked and the region filled, and
    // mapping comes last so the returned model only sees the masked key value.
    return Optional.ofNullable(blobStoreManager.get(blobStoreName))
        .map(BlobStore::getBlobStoreConfiguration)
        .map(this::ensureBlobStoreTypeIsGoogle)
        .map(this::hideAccountKey)
        .map(this::populateRegion)
        .map(GoogleBlobStoreApiConfigurationMapper::map);
  }

  private BlobStoreConfiguration ensureBlobStoreTypeIsGoogle(final BlobStoreConfiguration blobStoreConfiguration) {
    final String type = blobStoreConfiguration.getType();
    // The comparison ignores case; a null type also fails and yields 400 naming the blob store.
    if (!StringUtils.equalsIgnoreCase("Google Cloud Storage", type)) {
      throw new WebApplicationMessageException(Response.Status.BAD_REQUEST,
          String.format(GoogleCloudBlobstoreApiConstants.BLOB_STORE_TYPE_MISMATCH_ERROR_FORMAT,
              blobStoreConfiguration.getName()), MediaType.APPLICATION_JSON);
    }
    return blobStoreConfiguration;
  }

  private BlobStoreConfiguration hideAccountKey(final BlobStoreConfiguration original) {
    // Works on the copy returned under the same name and replaces the key attribute with one of
    // two marker texts.
    final BlobStoreConfiguration configuration = original.copy(original.getName());

    // Only a non-null string value counts as a stored key.
    if (configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY)
        .get("auth_account_key", String.class) != null) {
      // only report whether an account key is stored, never the key itself
      configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY)
          .set("auth_account_key", "present-and-encrypted");
    } else {
      configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY)
          .set("auth_account_key", "not-present");
    }
    return configuration;
  }

  private void checkAllowed() {
    // A null databaseCheck is treated like a failed version check, so the endpoint answers 403.
    if (databaseCheck == null || !databaseCheck.isAllowedByVersion(getClass())) {
      throw new WebApplicationMessageException(Response.Status.FORBIDDEN, "Not allowed during migration process",
          MediaType.APPLICATION_JSON);
    }
  }

  private BlobStoreConfiguration populateRegion(final BlobStoreConfiguration original) {
    final BlobStoreConfiguration configuration = original.copy(original.getName());
    // An existing region is kept; only a missing one is looked up, and the lookup receives the
    // copied configuration.
    if (configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY)
        .get("region", String.class) == null) {
      configuration.attributes(GoogleCloudConfigurationConstants.CONFIG_KEY)
          .set("region", googleCloudRegionLookup.getRegion(configuration));
    }
    return configuration;
  }
}
