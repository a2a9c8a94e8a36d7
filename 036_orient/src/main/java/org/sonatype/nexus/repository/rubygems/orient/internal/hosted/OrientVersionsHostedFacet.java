/*
 * Maintains a hosted Rubygems repository's "versions" index, a text file with a created_at line, a
 * "---" separator, then one line per gem listing its versions and an MD5 checksum taken from its
 * gem info. Reads return the stored file, or build it when none exists. A rebuild browses every
 * component in the repository bucket, groups versions by name, looks up each gem's checksum
 * through the gem info facet, and stores the text through the content facet. Local asset events
 * and component deletions mark the stored file dirty in the metadata facet and ask for a rebuild,
 * and staleness checks consult that metadata.
 */
package org.sonatype.nexus.repository.rubygems.orient.internal.hosted;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.google.common.hash.HashCode;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Named;

import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.internal.hosted.GemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.internal.hosted.VersionsHostedFacet;
import org.sonatype.nexus.repository.rubygems.internal.hosted.VersionsHostedFacetSupport;
import org.sonatype.nexus.repository.rubygems.orient.OrientRubygemsContentFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEvent;
import org.sonatype.nexus.repository.storage.Bucket;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDeletedEvent;
import org.sonatype.nexus.repository.storage.MetadataNode;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.storage.StorageTx;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.scheduling.CancelableHelper;
import org.sonatype.nexus.transaction.UnitOfWork;

@Named
public class OrientVersionsHostedFacet
    extends VersionsHostedFacetSupport
    implements VersionsHostedFacet, EventAware.Asynchronous
{
  /**
   * Separator written after the created_at line and before the first gem line.
   */
  private static final String PREFIX = "---\n";

  @Override
  @Guarded(by = "STARTED")
  public Optional<Content> get() throws IOException {
    // When nothing is stored yet, the file is built on the spot instead of returning an empty
    // Optional.
    Content existing = content().get(file());

    if (existing != null) {
      return Optional.of(existing);
    }

    return Optional.of(internalRebuild());
  }

  @Override
  @Guarded(by = "STARTED")
  public Content rebuild() throws IOException {
    // The unit of work gives the content and metadata calls inside internalRebuild a transaction,
    // and ending it in finally releases it even when the rebuild throws.
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      return internalRebuild();
    }
    finally {
      UnitOfWork.end();
    }
  }

  @Override
  @Guarded(by = "STARTED")
  public Content rebuild(boolean force) throws IOException {
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      // Without force, a stored file that the metadata facet does not report as stale is returned
      // unchanged, which avoids a full component scan.
      if (!force) {
        Content existing = content().get(file());
        if (existing != null && !metadata().isStale(existing)) {
          log.debug("Skipping rebuild as the file is up to date in {}", getRepository().getName());
          return existing;
        }
      }
      return internalRebuild();
    }
    finally {
      UnitOfWork.end();
    }
  }

  private Content internalRebuild() throws IOException {
    log.debug("Starting rebuild for {}", getRepository().getName());
    // The rebuild runs through the inherited cooperation helper under the key "versions", and the
    // check function reads whatever versions file is currently stored.
    return cooperation.on(this::doRebuild)
        .checkFunction(() -> Optional.ofNullable(content().get(file())))
        .cooperate("versions");
  }

  private Content doRebuild() throws IOException {
    log.debug("Starting rebuild for {}", getRepository().getName());
    // start is taken before the scan, and it is both the created_at stamp and the time passed to
    // markAsRebuilt, not the time the write finished.
    OffsetDateTime start = OffsetDateTime.now();

    StringBuilder sb = new StringBuilder();
    sb.append("created_at: ")
        .append(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(start))
        .append('\n');
    sb.append(PREFIX);

    // Each gem gets its own checksum lookup, so a rebuild makes one gem info request per distinct
    // gem name.
    getVersionsByGemName()
        .forEach((gemName, versions) -> append(sb, gemName, versions, checksum(gemName)));

    Content content = content().putRubygemsFile(file(), new StringPayload(sb.toString(), "text/plain"));

    // Records the rebuild time on the stored asset, which is the state that the isStale and
    // markDirty calls work against.
    metadata().markAsRebuilt(content.getAttributes().require(Asset.class), start);

    return content;
  }

  @AllowConcurrentEvents
  @Subscribe
  public void on(final AssetEvent event) throws IOException {
    // Events from other nodes are ignored, so only local changes mark the file dirty.
    if (!event.isLocal()) {
      log.debug("Skipping non-local event {}", event);
      return;
    }

    // Only relevant events that carry a component id cause work, and an event with a null
    // component id is dropped.
    if (metadata().isRelevant(event) && event.getComponentId() != null) {
      log.debug("Processing event {}", event);
      markDirty();
      maybeScheduleRebuild();
    }
  }

  @AllowConcurrentEvents
  @Subscribe
  public void on(final ComponentDeletedEvent event) throws IOException {
    if (!event.isLocal()) {
      log.debug("Skipping non-local event {}", event);
      return;
    }

    // Uses the same filter as asset events, so a deleted component also invalidates the index.
    if (metadata().isRelevant(event) && event.getComponentId() != null) {
      log.debug("Processing event {}", event);
      markDirty();
      maybeScheduleRebuild();
    }
  }

  /**
   * Opens its own unit of work for the lookup, and if no versions file is stored yet there is
   * nothing to mark, so the call does nothing.
   */
  private void markDirty() throws IOException {
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      Optional.ofNullable(content().get(file()))
          .map(content -> content.getAttributes().require(Asset.class))
          .ifPresent(metadata()::markDirty);
    }
    finally {
      UnitOfWork.end();
    }
  }

  private void append(final StringBuilder sb, final String gemName, final Collection<String> versions,
                      final String checksum)
  {
    // Checks for cancellation once per gem, so a cancelled rebuild can stop between gems instead
    // of finishing the whole index.
    CancelableHelper.checkCancellation();

    // A gem with an empty version set produces no line at all.
    if (versions.size() == 0) {
      log.debug("Skipping {} as no versions were found", gemName);
      return;
    }

    // Example: gem rake with versions 1.0 and 2.0 and no checksum yields "rake 1.0,2.0 unknown",
    // with version order following the set's iteration.
    sb.append(gemName).append(' ');
    for (String version : versions) {
      sb.append(version).append(',');
    }
    // drop the trailing comma
    sb.deleteCharAt(sb.length() - 1);
    sb.append(' ');
    // A missing checksum is written as the literal unknown, so every line keeps its three
    // space-separated fields.
    if (checksum != null) {
      sb.append(checksum);
    }
    else {
      sb.append("unknown");
    }
    sb.append('\n');
  }

  /**
   * Builds a fresh handle on each call, and every read, write and dirty mark here uses this same
   * "versions" name.
   */
  private static RubygemsFile file() {
    return RubygemsFile.create("versions");
  }

  @Override
  @Guarded(by = "STARTED")
  public boolean needsRebuild() {
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      Content existing = content().get(file());
      // Both a missing file and one that the metadata facet reports as stale count as needing a
      // rebuild.
      boolean needsRebuild = existing == null || metadata().isStale(existing);
      log.debug("Needs rebuild {} for {} ", needsRebuild, getRepository().getName());
      return needsRebuild;
    }
    catch (IOException e) {
      // A read error is treated as needing a rebuild rather than being rethrown.
      log.debug("An error occurred checking whether a rebuild is required, assuming needed", e);
      return true;
    }
    finally {
      UnitOfWork.end();
    }
  }

  private String checksum(final String gemName) {
    try (StorageTx storageTx = getRepository().facet(StorageFacet.class).txSupplier().get()) {
      // Takes the MD5 entry from the hashCodesMap attribute of the gem info content, and any
      // missing link in the chain yields null, which append writes as unknown.
      return getRepository().facet(GemInfoHostedFacet.class).get(gemName)
          .map(Content::getAttributes)
          .map(attr -> attr.get("hashCodesMap", Content.T_CONTENT_HASH_CODES_MAP))
          .map(checksums -> checksums.get(HashAlgorithm.MD5))
          .map(HashCode::toString)
          .orElse(null);
    }
    catch (IOException e) {
      // The exception goes to the log only when debug is enabled, and the gem still gets a line
      // whose checksum is unknown.
      log.warn("An error occurred while retrieving the checksum for {} in {}", gemName, getRepository().getName(),
          log.isDebugEnabled() ? e : null);
      return null;
    }
  }

  private Map<String, Set<String>> getVersionsByGemName() {
    try (StorageTx storageTx = getRepository().facet(StorageFacet.class).txSupplier().get()) {
      storageTx.begin();

      Bucket bucket = storageTx.findBucket(getRepository());

      Iterable<Component> components = storageTx.browseComponents(bucket);

      // Example: components rake 1.0, rake 2.0 and json 2.3 group to rake with {1.0, 2.0} and json
      // with {2.3}, and a repeated version collapses into one set entry.
      return StreamSupport.stream(components.spliterator(), false)
          .collect(Collectors.groupingBy(MetadataNode::name,
              Collectors.mapping(Component::version, Collectors.toSet())));
    }
  }

  /**
   * Looked up from the repository on every call rather than held in a field.
   */
  private OrientRubygemsMetadataFacet metadata() {
    return getRepository().facet(OrientRubygemsMetadataFacet.class);
  }

  private OrientRubygemsContentFacet content() {
    return getRepository().facet(OrientRubygemsContentFacet.class);
  }
}
