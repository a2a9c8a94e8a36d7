// Stand-in for the repository-manager core: file operations of the file blob store.
package org.sonatype.nexus.blobstore.file;

public interface FileOperations
{
  class StreamMetrics
  {
    private final long size;

    private final String sha1;

    public StreamMetrics(final long size, final String sha1) {
      this.size = size;
      this.sha1 = sha1;
    }

    @Override
    public String toString() {
      return "StreamMetrics{size=" + size + ", sha1=" + sha1 + "}";
    }
  }
}
