/*
 * Registers an IqAnalyzerStorageHelper implementation as a singleton Spring bean for the community
 * and pro editions. The bean is created only when the property nexus.ahc.iq.enabled equals "true".
 */
package com.telralix.nexus.ahc.internal.iq.asset.content;

import com.telralix.clm.dto.model.ScanReceipt;
import com.telralix.nexus.ahc.internal.iq.asset.IqAnalyzerStorageHelper;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import javax.annotation.Priority;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
@ConditionalOnEdition(community = true, pro = true)
@Priority(Integer.MAX_VALUE - 1)
@Order(Integer.MIN_VALUE + 1)
@ConditionalOnProperty(name = "nexus.ahc.iq.enabled", havingValue = "true")
public class DatastoreIqAnalyzerStorageHelperImpl extends ComponentSupport
    implements IqAnalyzerStorageHelper
{
  @Override
  public void updateScanInformation(String repositoryName, String assetId, ScanReceipt scanReceipt) {
    throw new RuntimeException("Unimplemented");
  }
}
