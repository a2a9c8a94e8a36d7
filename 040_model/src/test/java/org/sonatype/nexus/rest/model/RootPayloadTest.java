/*
 * Checks that each REST root bean marshals to XML with the expected element nesting and reads back
 * with its values intact. Every test uses one static JAXBContext, whose listed roots also pull in
 * the types they refer to, such as ErrorReportRequestDTO and ErrorReportingSettings. The roundTrip
 * helper marshals a bean, strips the XML declaration, and asserts that the remaining text starts
 * with a given run of start tags. It then unmarshals the full output and returns the result.
 * Values not compared after reading are checked in the written XML instead.
 */
package org.sonatype.nexus.rest.model;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RootPayloadTest
{
  // one context over the 15 built classes of the folder
  private static final JAXBContext CONTEXT = context();

  /**
   * Wraps the checked JAXB exception so the context can initialize a static final field. If it
   * fails, class initialization fails, and with it every test in the class.
   */
  private static JAXBContext context() {
    try {
      return JAXBContext.newInstance(ArtifactResolveResource.class, ArtifactResolveResourceResponse.class,
          ConfigurationsListResource.class, ConfigurationsListResourceResponse.class,
          ContentListDescribeRequestResource.class, ContentListDescribeResource.class,
          ContentListDescribeResourceResponse.class, ContentListDescribeResponseResource.class,
          ContentListResource.class, ContentListResourceResponse.class, ErrorReportRequest.class,
          ErrorReportResponse.class, ErrorReportResponseDTO.class, FeedListResource.class,
          FeedListResourceResponse.class);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Marshals the root bean itself, checks that the document starts with the given start tags, and reads it back.
   */
  @SuppressWarnings("unchecked")
  private static <T> T roundTrip(final T root, final String start) throws Exception {
    StringWriter out = new StringWriter();
    CONTEXT.createMarshaller().marshal(root, out);
    // Everything up to and including the first "?>" is the XML declaration the marshaller writes
    // by default, so the start check looks at the root element. The start strings hold no
    // whitespace, so the check relies on the marshaller's default unformatted output.
    String body = out.toString().substring(out.toString().indexOf("?>") + 2);
    // The body is passed as the failure message, so a mismatch shows the actual XML.
    assertTrue(body.startsWith(start), body);
    // The whole output, declaration included, is read back. The cast is unchecked because
    // unmarshal returns Object, and it holds only when the root element maps back to the class of
    // the bean passed in.
    return (T) CONTEXT.createUnmarshaller().unmarshal(new StringReader(out.toString()));
  }

  /**
   * lastModified is fixed at the epoch so the read-back Date compares exactly, whatever the clock
   * says.
   */
  private static ContentListResource item(final String text, final boolean leaf, final long size) {
    ContentListResource item = new ContentListResource();
    item.setText(text);
    item.setLeaf(leaf);
    item.setSizeOnDisk(size);
    item.setLastModified(new Date(0));
    return item;
  }

  @Test
  void contentListing() throws Exception {
    ContentListResourceResponse content = new ContentListResourceResponse();
    // One leaf file of 6 bytes and one non-leaf entry of size 0, so both leaf values and a
    // non-zero size are covered.
    content.setData(List.of(item("a.txt", true, 6), item("releases", false, 0)));
    // The expected prefix shows the list as a data wrapper element that holds one content-item
    // element per entry.
    ContentListResourceResponse back = roundTrip(content, "<content><data><content-item>");
    assertEquals(2, back.getData().size());
    assertEquals("a.txt", back.getData().get(0).getText());
    assertTrue(back.getData().get(0).getLeaf());
    assertEquals(6, back.getData().get(0).getSizeOnDisk());
    assertEquals("releases", back.getData().get(1).getText());
    assertEquals(false, back.getData().get(1).getLeaf());
    // Date equality compares milliseconds, so this proves that epoch 0 survives the XML date form.
    assertEquals(new Date(0), back.getData().get(1).getLastModified());
  }

  @Test
  void contentListingHoldsOnlyItsData() throws Exception {
    StringWriter out = new StringWriter();
    // A response with no data set must marshal to an empty root element. Using endsWith skips the
    // declaration in front of it.
    CONTEXT.createMarshaller().marshal(new ContentListResourceResponse(), out);
    assertTrue(out.toString().endsWith("<content/>"), out.toString());
  }

  @Test
  void describe() throws Exception {
    ContentListDescribeRequestResource request = new ContentListDescribeRequestResource();
    request.setRequestUrl("http://127.0.0.1:8081/content/a.txt");
    request.setRequestContext(List.of("ctx"));
    ContentListDescribeResponseResource response = new ContentListDescribeResponseResource();
    response.setResponseType("file");
    response.setProcessedRepositoriesList(List.of("releases"));
    response.setAppliedMappings(List.of("mapping"));
    response.setProperties(List.of("property"));
    response.setAttributes(List.of("attribute"));
    response.setSources(List.of("source"));
    ContentListDescribeResource describe = new ContentListDescribeResource();
    describe.setProcessingTimeMillis(12);
    describe.setRequest(request);
    describe.setResponse(response);
    ContentListDescribeResourceResponse root = new ContentListDescribeResourceResponse();
    root.setData(describe);

    StringWriter out = new StringWriter();
    CONTEXT.createMarshaller().marshal(root, out);
    // Each string pairs a list's wrapper element with its item element name, which is not always
    // the list name plus "Item"; for example, appliedMappings holds appliedMappingItem.
    for (String wrapped : List.of("<requestContext><requestContextItem>ctx",
        "<processedRepositoriesList><processedRepositoriesListItem>releases",
        "<appliedMappings><appliedMappingItem>mapping", "<properties><propertyItem>property",
        "<attributes><attributeItem>attribute", "<sources><sourceItem>source")) {
      assertTrue(out.toString().contains(wrapped), wrapped);
    }
    // This marshals the root a second time, now to check the opening tags and the values read
    // back.
    ContentListDescribeResource back = roundTrip(root, "<contentDescribe><data>").getData();
    assertEquals(12, back.getProcessingTimeMillis());
    assertEquals("http://127.0.0.1:8081/content/a.txt", back.getRequest().getRequestUrl());
    assertEquals(List.of("ctx"), back.getRequest().getRequestContext());
    assertEquals("file", back.getResponse().getResponseType());
    // After reading, only the request URL, the request context, the response type and the sources
    // are compared. The other lists are covered by the contains checks above.
    assertEquals(List.of("source"), back.getResponse().getSources());
  }

  @Test
  void configurationAndFeedLists() throws Exception {
    ConfigurationsListResource config = new ConfigurationsListResource();
    config.setName("nexus.xml");
    ConfigurationsListResourceResponse configs = new ConfigurationsListResourceResponse();
    configs.setData(List.of(config));
    // Configuration and feed lists follow the same pattern as content: a list-named root, a data
    // wrapper, and one "-item" element per entry.
    assertEquals("nexus.xml",
        roundTrip(configs, "<configs-list><data><configs-list-item>").getData().get(0).getName());

    FeedListResource feed = new FeedListResource();
    feed.setName("recentlyDeployed");
    FeedListResourceResponse feeds = new FeedListResourceResponse();
    feeds.setData(List.of(feed));
    assertEquals("recentlyDeployed", roundTrip(feeds, "<feeds-list><data><feeds-list-item>").getData().get(0).getName());
  }

  @Test
  void artifactResolution() throws Exception {
    ArtifactResolveResource artifact = new ArtifactResolveResource();
    artifact.setGroupId("g");
    artifact.setArtifactId("a");
    artifact.setVersion("1.0-20240101.000000-3");
    artifact.setBaseVersion("1.0-SNAPSHOT");
    artifact.setClassifier("sources");
    artifact.setExtension("jar");
    artifact.setSnapshot(true);
    artifact.setSnapshotBuildNumber(3);
    artifact.setSnapshotTimeStamp(1704067200000L);
    artifact.setFileName("a-1.0-20240101.000000-3-sources.jar");
    artifact.setRepositoryPath("/g/a/1.0-SNAPSHOT/a-1.0-20240101.000000-3-sources.jar");
    ArtifactResolveResourceResponse root = new ArtifactResolveResourceResponse();
    root.setData(artifact);
    ArtifactResolveResource back = roundTrip(root, "<artifact-resolution><data>").getData();
    // All eleven fields are compared as two lists, so one failure shows every value. List.equals
    // compares boxed elements with equals, so 3L and the timestamp literal are Longs and would not
    // match an Integer.
    assertEquals(List.of("g", "a", "1.0-20240101.000000-3", "1.0-SNAPSHOT", "sources", "jar", true, 3L,
            1704067200000L, "a-1.0-20240101.000000-3-sources.jar",
            "/g/a/1.0-SNAPSHOT/a-1.0-20240101.000000-3-sources.jar"),
        List.of(back.getGroupId(), back.getArtifactId(), back.getVersion(), back.getBaseVersion(),
            back.getClassifier(), back.getExtension(), back.getSnapshot(), back.getSnapshotBuildNumber(),
            back.getSnapshotTimeStamp(), back.getFileName(), back.getRepositoryPath()));
  }

  @Test
  void errorReportRequestAndResponse() throws Exception {
    // The settings object is nested inside the DTO, so this checks that a second level of nesting
    // survives the round trip.
    ErrorReportingSettings settings = new ErrorReportingSettings();
    settings.setJiraUsername("reporter");
    ErrorReportRequestDTO dto = new ErrorReportRequestDTO();
    dto.setTitle("crash");
    dto.setErrorReportingSettings(settings);
    ErrorReportRequest request = new ErrorReportRequest();
    request.setData(dto);
    ErrorReportRequestDTO back = roundTrip(request, "<error-report-request><data>").getData();
    assertEquals("crash", back.getTitle());
    assertEquals("reporter", back.getErrorReportingSettings().getJiraUsername());

    ErrorReportResponseDTO answer = new ErrorReportResponseDTO();
    answer.setJiraUrl("http://127.0.0.1:8080/browse/NX-1");
    ErrorReportResponse response = new ErrorReportResponse();
    response.setData(answer);
    // The expected prefix puts jiraUrl directly inside data, with no further wrapper.
    assertEquals("http://127.0.0.1:8080/browse/NX-1",
        roundTrip(response, "<error-report-response><data><jiraUrl>").getData().getJiraUrl());
  }
}
