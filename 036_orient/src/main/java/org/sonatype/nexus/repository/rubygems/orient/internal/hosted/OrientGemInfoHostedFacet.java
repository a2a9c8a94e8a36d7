/*
 * Builds and stores the per-gem "info/<name>" file of a hosted repository. get serves the stored
 * file unless the metadata facet reports it stale; otherwise rebuild regenerates it under a
 * cooperation keyed by gem name. The file is a "---" header followed by one line per gem asset
 * that has a component, a SHA-256 checksum, dependencies and a parseable version; when no line
 * results, the stored file is deleted. Asset events mark the stored file dirty, and component
 * deletions either mark it dirty or delete it when no version remains.
 */
package org.sonatype.nexus.repository.rubygems.orient.internal.hosted;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.google.common.hash.HashCode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.cooperation2.Cooperation2;
import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.rubygems.RubygemsFile;
import org.sonatype.nexus.repository.rubygems.internal.hosted.GemInfoHostedFacet;
import org.sonatype.nexus.repository.rubygems.orient.OrientRubygemsContentFacet;
import org.sonatype.nexus.repository.storage.Asset;
import org.sonatype.nexus.repository.storage.AssetEvent;
import org.sonatype.nexus.repository.storage.Component;
import org.sonatype.nexus.repository.storage.ComponentDeletedEvent;
import org.sonatype.nexus.repository.storage.MetadataNode;
import org.sonatype.nexus.repository.storage.StorageFacet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.transaction.UnitOfWork;

/**
 * Maintains the {@link GemInfoHostedFacet} for a hosted repository.
 */
@Named
public class OrientGemInfoHostedFacet
    extends FacetSupport
    implements GemInfoHostedFacet, EventAware.Asynchronous
{
  /**
   * Header of every info file; a built string no longer than this means no version lines were
   * added.
   */
  protected static final String PREFIX = "---\n";

  /**
   * The builder is configured in the constructor, but the cooperation itself needs the repository
   * name, so it is built in doInit.
   */
  private final Cooperation2Factory.Builder cooperationBuilder;

  private Cooperation2 cooperation;

  /**
   * Defaults when the properties are unset: cooperation enabled, major timeout 0s, minor timeout
   * 30s and 100 threads per key.
   */
  @Inject
  public OrientGemInfoHostedFacet(
      final Cooperation2Factory cooperationFactory,

      @Named("${nexus.ruby.geminfo.cooperation.enabled:-true}")
      final boolean cooperationEnabled,

      @Named("${nexus.ruby.geminfo.cooperation.majorTimeout:-0s}")
      final Duration majorTimeout,

      @Named("${nexus.ruby.geminfo.cooperation.minorTimeout:-30s}")
      final Duration minorTimeout,

      @Named("${nexus.ruby.geminfo.cooperation.threadsPerKey:-100}")
      final int threadsPerKey)
  {
    this.cooperationBuilder = Preconditions.checkNotNull(cooperationFactory).configure()
        .enabled(cooperationEnabled)
        .majorTimeout(majorTimeout)
        .minorTimeout(minorTimeout)
        .threadsPerKey(threadsPerKey);
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    super.doInit(configuration);
    // The key scopes cooperation to this repository, for example "gems-hosted:geminfo" for a
    // repository named gems-hosted.
    cooperation = cooperationBuilder.build(getRepository().getName() + ":geminfo");
  }

  @Override
  @Guarded(by = "STARTED")
  public Optional<Content> get(final String gemName) throws IOException {
    // A stored file that is not stale is served as is; a missing or stale one is rebuilt, and a
    // null rebuild becomes Optional.empty().
    Content content = content().get(file(gemName));

    if (content != null && !metadata().isStale(content)) {
      return Optional.of(content);
    }

    return Optional.ofNullable(rebuild(gemName));
  }

  @Nullable
  @Override
  @Guarded(by = "STARTED")
  public Content rebuild(final String gemName) throws IOException {
    // doRebuild does the work; the check function gives the cooperation a way to read an already
    // stored info file instead of building again.
    return cooperation.on(() -> doRebuild(gemName))
        .checkFunction(() -> Optional.ofNullable(content().get(file(gemName))))
        .cooperate(gemName);
  }

  private Content doRebuild(final String gemName) throws IOException {
    // Taken before the gems are read, so the rebuild time recorded on the asset never postdates
    // the data the file was built from.
    OffsetDateTime started = OffsetDateTime.now();

    // Lines the helper rejects come back as null and are dropped. Two valid versions give "---\n"
    // + line1 + "\n" + line2 with no trailing newline.
    String content = content().getGemsByName(gemName)
        .map(this::createVersionLine)
        .filter(Objects::nonNull)
        .collect(Collectors.joining("\n", PREFIX, ""));

    // Nothing beyond the header means no usable version remains, so any stored file is removed and
    // get reports no content.
    if (PREFIX.length() == content.length()) {
      log.debug("Built empty response for {} in {} attempting to remove existing asset", gemName,
          getRepository().getName());
      content().delete(file(gemName));
      return null;
    }

    // Store the content
    Content rebuilt = content().putRubygemsFile(file(gemName), new StringPayload(content, "text/plain"));

    // Mark the asset as rebuilt
    Asset asset = rebuilt.getAttributes().require(Asset.class);
    // The start time, not the end, is recorded against the new asset.
    metadata().markAsRebuilt(asset, started);

    return rebuilt;
  }

  @AllowConcurrentEvents
  @Subscribe
  public void on(final AssetEvent event) {
    // Only events the metadata facet deems relevant and that carry a component id can map to a gem
    // name.
    if (!(metadata().isRelevant(event) && event.getComponentId() != null)) {
      return;
    }

    // Asynchronous event handling runs outside any caller's transaction, so it opens and ends its
    // own unit of work.
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      // Any missing step (component, stored info file) ends the chain without effect. The file is
      // only marked dirty, so the next get rebuilds it.
      Optional.ofNullable(metadata().getComponent(event.getComponentId()))
          .map(MetadataNode::name)
          .flatMap(this::findGemInfo)
          .ifPresent(metadata()::markDirty);
    }
    finally {
      UnitOfWork.end();
    }
  }

  @AllowConcurrentEvents
  @Subscribe
  public void on(final ComponentDeletedEvent event) {
    if (!metadata().isRelevant(event)) {
      return;
    }

    // A deletion event without a component is ignored; markForRebuild opens its own unit of work.
    Optional.ofNullable(event.getComponent())
        .map(MetadataNode::name)
        .ifPresent(this::markForRebuild);
  }

  @Override
  public void markForRebuild(final String gemName) {
    UnitOfWork.begin(getRepository().facet(StorageFacet.class).txSupplier());
    try {
      // Any remaining asset for this gem name means the file should be rebuilt later; none means
      // it should go now.
      boolean otherVersionsExist = content().getGemsByName(gemName).findAny().isPresent();

      if (otherVersionsExist) {
        log.debug("Marking {} in {} for rebuild", gemName, getRepository().getName());
        findGemInfo(gemName).ifPresent(metadata()::markDirty);
      }
      else {
        log.debug("Deleting info/{} in {}", gemName, getRepository().getName());
        deleteGemInfo(gemName);
      }
    }
    finally {
      UnitOfWork.end();
    }
  }

  /**
   * Failures are logged, not thrown, so a failed delete does not break event handling; the stack
   * trace is attached only at debug level.
   */
  private void deleteGemInfo(final String gemName) {
    try {
      content().delete(file(gemName));
    }
    catch (IOException e) {
      log.error("Unable to delete info/{} in {} cause {}",
          gemName,
          getRepository().getName(),
          e.getMessage(),
          log.isDebugEnabled() ? e : null);
    }
  }

  @Nullable
  private String createVersionLine(final Asset asset) {
    // An asset whose component cannot be found yields no line.
    Component component = metadata().getComponent(asset.componentId());
    if (component == null) {
      log.warn("Gem {} is missing component in {}", asset.name(), getRepository().getName());
      return null;
    }

    // Skip assets without a sha256 checksum
    HashCode hashcode = asset.getChecksum(HashAlgorithm.SHA256);
    if (hashcode == null) {
      log.debug("Missing sha256 or blob for {} in {}", asset.name(), getRepository().getName());
      return null;
    }

    // Only dependencies is mandatory; the required ruby and rubygems versions may be null and are
    // passed on as they are.
    NestedAttributesMap rubyAttr = asset.attributes().child("rubygems");
    String dependencies = rubyAttr.get("dependencies", String.class);
    String requiredRubyVersion = rubyAttr.get("required ruby version", String.class);
    String requiredRubygemsVersion =
        rubyAttr.get("required rubygems version", String.class);

    if (dependencies == null) {
      log.warn("Skipping {} as the dependencies information is missing in {}", asset.name(),
          getRepository().getName());
      return null;  // dependencies is mandatory and cant be null
    }

    // The five-argument helper signals an unparseable version with IllegalArgumentException, which
    // drops just this gem version instead of failing the whole file.
    try {
      return createVersionLine(component.version(), dependencies, hashcode.toString(), requiredRubyVersion,
          requiredRubygemsVersion);
    }
    catch (IllegalArgumentException e) {
      // invalid input, skip this line and warn
      log.warn("Could not parse version {} from gem {}", component.version(), asset.name(),
          log.isDebugEnabled() ? e : null);
      return null;
    }
  }

  private static RubygemsFile file(final String gemName) {
    // For example, gem "rake" maps to "info/rake".
    return RubygemsFile.create("info/" + gemName);
  }

  /**
   * The IOException is wrapped unchecked so this method can be used inside Optional.flatMap and
   * method references in the event handler and markForRebuild.
   */
  private Optional<Asset> findGemInfo(final String gemName) {
    try {
      return Optional.ofNullable(content().get(file(gemName))).map(Content::getAttributes)
          .map(attr -> attr.require(Asset.class));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Looked up from the repository on each call rather than cached in a field.
   */
  private OrientRubygemsContentFacet content() {
    return getRepository().facet(OrientRubygemsContentFacet.class);
  }

  private OrientRubygemsMetadataFacet metadata() {
    return getRepository().facet(OrientRubygemsMetadataFacet.class);
  }
}
