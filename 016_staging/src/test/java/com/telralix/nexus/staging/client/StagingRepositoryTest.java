/*
 * Checks that toString shows only the id and state, leaving out both dates and the two trailing
 * strings.
 */
package com.telralix.nexus.staging.client;

import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class StagingRepositoryTest
{
  @Test
  public void printsIdAndStateOnly() {
    StagingRepository repository =
        new StagingRepository("r1", StagingRepository.State.OPEN, new Date(), new Date(), "first", "g1");

    assertEquals("StagingRepository [id=r1, state=OPEN]", repository.toString());
  }
}
