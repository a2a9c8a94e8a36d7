// Stand-in for the scanner library: the files and folders to hash in one scan session.
package com.telralix.insight.scan.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanRequest
{
  final ScanSession session;

  final List<File> files = new ArrayList<>();

  final List<String> names = new ArrayList<>();

  public FileScanRequest(final ScanSession session) {
    this.session = session;
  }

  public void addFile(final File file, final String name, final String pathPrefix) {
    files.add(file);
    names.add(pathPrefix == null ? name : pathPrefix + "/" + name);
  }
}
