/*
 * Checks a jar launcher by building a runnable jar and running it in a child JVM. bootJar writes a
 * manifest naming WindowsJarLauncher as Main-Class and PrintArgs as Start-Class. It copies the
 * loader classes under org/ from the jar holding JarLauncher and adds PrintArgs under
 * BOOT-INF/classes/. put writes each parent directory entry once, tracked in a set shared across
 * calls. run returns the child's exit code, a space and its trimmed output.
 */
package com.telralix.nexus.installers.windows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.loader.launch.JarLauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class WindowsJarLauncherTest
{
  /**
   * The Start-Class of the test jar.
   */
  public static class PrintArgs
  {
    public static void main(String[] args) {
      System.out.println("started " + Arrays.toString(args));
    }
  }

  @TempDir
  Path dir;

  @Test
  public void launchesStartClassWithArgsAndStopExitsAtOnce() throws Exception {
    File jar = bootJar();

    // Exit code 0 then PrintArgs' line, so both arguments reach the Start-Class unchanged and in
    // order.
    assertEquals("0 started [a, b]", run(jar, "a", "b"));
    // Nothing follows the exit code, so stop must end the JVM with code 0 before PrintArgs prints
    // anything.
    assertEquals("0 ", run(jar, "stop"));
  }

  private File bootJar() throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, WindowsJarLauncher.class.getName());
    manifest.getMainAttributes().putValue("Start-Class", PrintArgs.class.getName());
    File jar = dir.resolve("launcher.jar").toFile();
    Set<String> dirs = new HashSet<>();
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), manifest)) {
      File loader = new File(JarLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      try (JarFile loaderJar = new JarFile(loader)) {
        for (JarEntry entry : loaderJar.stream().toList()) {
          // Directory entries are skipped here because put writes them itself, and a second entry
          // of the same name makes JarOutputStream throw.
          if (entry.getName().startsWith("org/") && !entry.isDirectory()) {
            try (InputStream in = loaderJar.getInputStream(entry)) {
              put(out, dirs, entry.getName(), in);
            }
          }
        }
      }
      put(out, dirs, classFile(WindowsJarLauncher.class), classStream(WindowsJarLauncher.class));
      put(out, dirs, "BOOT-INF/classes/" + classFile(PrintArgs.class), classStream(PrintArgs.class));
    }
    return jar;
  }

  private static String classFile(Class<?> type) {
    return type.getName().replace('.', '/') + ".class";
  }

  private static InputStream classStream(Class<?> type) {
    return type.getClassLoader().getResourceAsStream(classFile(type));
  }

  private static void put(JarOutputStream out, Set<String> dirs, String name, InputStream in) throws IOException {
    // For "a/b/C.class" this adds "a/" and then "a/b/" before the file entry.
    for (int slash = name.indexOf('/'); slash >= 0; slash = name.indexOf('/', slash + 1)) {
      if (dirs.add(name.substring(0, slash + 1))) {
        out.putNextEntry(new JarEntry(name.substring(0, slash + 1)));
        out.closeEntry();
      }
    }
    out.putNextEntry(new JarEntry(name));
    // Closing here means put owns the stream it is given, including the ones from classStream.
    try (InputStream source = in) {
      source.transferTo(out);
    }
    out.closeEntry();
  }

  /**
   * Runs the jar in a child JVM, since stop ends the JVM, and gives its exit code and its output.
   */
  private static String run(File jar, String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", jar.getPath()));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    // If the wait runs out, exitValue on the next line throws IllegalThreadStateException and the
    // test fails.
    process.waitFor(60, TimeUnit.SECONDS);
    return process.exitValue() + " " + output;
  }
}
