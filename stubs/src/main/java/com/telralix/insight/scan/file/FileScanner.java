// Stand-in for the scanner library: hashes files, folders and (nested) archives entry by entry with SHA-1.
package com.telralix.insight.scan.file;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.common.io.CountingInputStream;
import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.archive.SupportedArchiveTypes;
import com.telralix.insight.scan.hash.internal.DefaultDigester;

public class FileScanner
{
  private final DefaultDigester digester;

  public FileScanner(final DefaultDigester digester, final Anonymizer anonymizer) {
    this.digester = digester;
  }

  public void scan(final FileScanRequest request) throws IOException {
    Properties properties = request.session.scan.getConfiguration().getProperties();
    Rules rules = new Rules(properties);
    for (int i = 0; i < request.files.size(); i++) {
      File file = request.files.get(i);
      if (file.isDirectory()) {
        List<Path> children;
        try (Stream<Path> walk = Files.walk(file.toPath())) {
          children = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path child : children) {
          String relative = file.toPath().relativize(child).toString().replace(File.separatorChar, '/');
          scanFile(request.session, rules, child, request.names.get(i) + "/" + relative);
        }
      }
      else {
        scanFile(request.session, rules, file.toPath(), request.names.get(i));
      }
    }
  }

  private void scanFile(final ScanSession session, final Rules rules, final Path file, final String path)
      throws IOException
  {
    try (InputStream in = Files.newInputStream(file)) {
      scanStream(session, rules, in, path);
    }
  }

  private void scanStream(final ScanSession session, final Rules rules, final InputStream in, final String path)
      throws IOException
  {
    if (rules.isArchive(path)) {
      ZipInputStream zip = new ZipInputStream(new FilterInputStream(in)
      {
        @Override
        public void close() {
          // the enclosing stream stays open
        }
      });
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (!entry.isDirectory()) {
          scanStream(session, rules, zip, path + "!/" + entry.getName());
        }
      }
    }
    else if (rules.accepts(path)) {
      CountingInputStream counting = new CountingInputStream(in);
      String sha1 = digester.sha1(counting);
      session.writer.writeFile(path, counting.getCount(), sha1);
      session.scan.getSummary().countFile();
    }
  }

  private static class Rules
  {
    private final Set<String> archiveTypes;

    private final boolean hashJavaTypes;

    private final List<Pattern> includes;

    private final List<Pattern> excludes;

    Rules(final Properties properties) {
      archiveTypes = new SupportedArchiveTypes().getSupportedArchiveTypes(properties);
      hashJavaTypes = "true".equals(properties.getProperty("hashJavaTypes"));
      includes = globs(properties.getProperty("fileIncludes", ""));
      excludes = globs(properties.getProperty("fileExcludes", ""));
    }

    boolean isArchive(final String path) {
      String name = path.toLowerCase(Locale.ENGLISH);
      return archiveTypes.stream().anyMatch(type -> name.endsWith("." + type));
    }

    boolean accepts(final String path) {
      if (path.endsWith(".class") && !hashJavaTypes) {
        return false;
      }
      String entry = path.substring(path.lastIndexOf("!/") + 1).replaceFirst("^/", "");
      return (includes.isEmpty() || includes.stream().anyMatch(p -> p.matcher(entry).matches()))
          && excludes.stream().noneMatch(p -> p.matcher(entry).matches());
    }

    private static List<Pattern> globs(final String list) {
      return Stream.of(list.split(",")).map(String::trim).filter(glob -> !glob.isEmpty())
          .map(glob -> Pattern.compile(Stream.of(glob.split("\\*\\*", -1))
              .map(part -> Stream.of(part.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining("[^/]*")))
              .collect(Collectors.joining(".*"))))
          .collect(Collectors.toList());
    }
  }
}
