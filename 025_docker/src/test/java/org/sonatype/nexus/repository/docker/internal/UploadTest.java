/*
 * Drives one chunked upload through UploadManager. It adds a ranged chunk, tries the same range
 * again and is refused, finishes with an unranged chunk through complete, and then cancels,
 * checking the file length and the reported offset along the way.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.nio.file.Path;
import java.util.Optional;

import com.google.common.collect.Range;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.common.app.ApplicationDirectories;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UploadTest
{
  @TempDir
  Path temporary;

  @Test
  void chunkRangesAndLength() throws Exception {
    UploadManager uploadManager = new UploadManager(new ApplicationDirectories(temporary.toFile()));
    Upload upload = uploadManager.startUpload("library/a");
    String uuid = upload.getUuid();
    // Range.closed(0, 4) includes both ends, so it covers exactly the five bytes sent, and add
    // returns that range.
    assertEquals(Range.closed(0L, 4L), uploadManager.add("library/a", uuid, Optional.of(Range.closed(0L, 4L)),
        new BytesPayload(new byte[5], null)));
    // Sending bytes 0..4 again is refused with InvalidUploadRangeException because the upload
    // already holds them.
    assertThrows(InvalidUploadRangeException.class, () -> uploadManager.add("library/a", uuid,
        Optional.of(Range.closed(0L, 4L)), new BytesPayload(new byte[5], null)));
    assertEquals(5, upload.getFile().length());
    // The uuid exists, but under library/a, so asking with library/b throws: an upload is found by
    // name and uuid together.
    assertThrows(IllegalStateException.class, () -> uploadManager.offset("library/b", uuid));
    uploadManager.complete("library/a", uuid, Optional.empty(), new BytesPayload(new byte[3], null));
    // After 5 + 3 bytes the offset is 7, the index of the last byte, while the length checked
    // after cancel is the byte count, 8.
    assertEquals(7, uploadManager.offset("library/a", uuid));
    uploadManager.cancel(uuid);
    assertEquals(8, upload.length());
    // After cancel, the manager no longer knows the uuid, although the Upload object still reports
    // its file length.
    assertThrows(IllegalStateException.class, () -> uploadManager.offset("library/a", uuid));
  }
}
