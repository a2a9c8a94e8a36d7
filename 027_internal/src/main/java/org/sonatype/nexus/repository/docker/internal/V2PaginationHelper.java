/*
 * Gathers string listings from several replies into one sorted set without duplicates, cuts a page
 * from it with the last and n parameters, and serializes that page. Subclasses supply two things:
 * how to read entries from a reply and how to wrap a page as a result object. Both reading and
 * writing use the shared mapper from DockerFacetUtils. An IOException while reading or writing is
 * rethrown unchecked.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

/**
 * Merges listings (tags, repositories) and pages them with the registry's {@code n} and {@code last} parameters.
 */
abstract class V2PaginationHelper
{
  protected ObjectMapper getMapper() {
    return DockerFacetUtils.mapper;
  }

  public abstract List<String> fromResponse(Response response) throws IOException;

  public abstract Object asResult(Context context, List<String> entries);

  public Response handle(final Context context, final List<Response> responses) {
    // TreeSet keeps natural String order and drops entries repeated across members, so a tag that
    // two members both hold is listed once.
    TreeSet<String> entries = new TreeSet<>();
    for (Response response : responses) {
      try {
        List<String> listed = fromResponse(response);
        if (listed != null) {
          entries.addAll(listed);
        }
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    Parameters parameters = context.getRequest().getParameters();
    String last = parameters.get("last");
    // tailSet with false starts strictly after last. For example, entries [a, b, c] with last=b
    // leave [c]. A last value that is not present still starts after the place where it would
    // sort.
    List<String> remaining = new ArrayList<>(last != null ? entries.tailSet(last, false) : entries);
    String n = parameters.get("n");
    List<String> page = remaining;
    Response.Builder builder = new Response.Builder().status(Status.success(200));
    if (n != null) {
      int limit = Integer.parseInt(n);
      // With n=2 and remaining [a, b, c], the page is [a, b] and the Link header points to
      // path?n=2&last=b. If n covers everything, or n=0 gives an empty page, no Link is added.
      page = new ArrayList<>(remaining.subList(0, Math.min(limit, remaining.size())));
      if (page.size() < remaining.size() && !page.isEmpty()) {
        builder.header("Link", String.format("<%s?n=%s&last=%s>; rel=\"next\"",
            context.getRequest().getPath(), n, page.get(page.size() - 1)));
      }
    }
    try {
      return builder.payload(new StringPayload(getMapper().writeValueAsString(asResult(context, page)),
          "application/json")).build();
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }
}
