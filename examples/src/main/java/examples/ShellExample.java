/*
 * Runs p2 shell commands without a shell. At construction it scans P2Command's code source for
 * concrete @Command classes and keys them by name. main optionally installs the master profile,
 * then runs each command line taken from the arguments or from stdin. For each line, run splits it
 * into tokens, picks the class and asks the Guice injector for an instance. parse then fills its
 * @Option and @Argument fields through reflection, and the command executes with the shared IO.
 * The exit status is 1 when any line failed.
 */
package examples;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.inject.Guice;
import com.google.inject.Injector;
import org.sonatype.gshell.command.Command;
import org.sonatype.gshell.command.CommandAction;
import org.sonatype.gshell.command.IO;
import org.sonatype.gshell.file.DefaultFileSystemAccess;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.util.cli2.Argument;
import org.sonatype.gshell.util.cli2.Option;
import org.sonatype.p2.bridge.P2Director;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.sisu.assembler.gshell.internal.IOLogProxy;
import org.sonatype.sisu.assembler.gshell.internal.LockedRepositoryRegistry;
import org.sonatype.sisu.assembler.gshell.internal.P2CommandsModule;
import org.sonatype.sisu.assembler.gshell.internal.P2Command;

/**
 * Plays the shell host for the p2 shell commands of 043_internal: finds the @Command classes, and runs each command
 * line given (or read from stdin) in one JVM, on a fresh command instance whose @Option and @Argument fields it fills.
 * "--install iu[,iu...]" first installs the shell's own profile when it has no state yet.
 */
public class ShellExample
{
  /**
   * One injector serves both the install step and every command: P2CommandsModule supplies the p2
   * bindings, and the lambda module binds FileSystemAccess, which install uses to find the shell
   * home.
   */
  private final Injector injector = Guice.createInjector(new P2CommandsModule(),
      binder -> binder.bind(FileSystemAccess.class).to(DefaultFileSystemAccess.class));

  /**
   * Maps command name to class, sorted by name because commands() builds a TreeMap. It is filled
   * once in the constructor, so an unknown name only fails later, in run.
   */
  private final Map<String, Class<?>> commands;

  /**
   * Shared IO over the process streams, handed to every command's execute and to the install log
   * proxy.
   */
  private final IO io = new IO(System.out, System.err);

  ShellExample() throws Exception {
    commands = commands();
  }

  public static void main(final String[] args) throws Exception {
    ShellExample shell = new ShellExample();
    List<String> lines = new ArrayList<>(Arrays.asList(args));
    // The value of --install must be the second argument: "--install a,b" installs units a and b,
    // and the remaining arguments are command lines. A lone "--install" with no value is run as a
    // command line instead.
    if (lines.size() >= 2 && lines.get(0).equals("--install")) {
      shell.install(Arrays.asList(lines.get(1).split(",")));
      lines = lines.subList(2, lines.size());
    }
    // When no command lines remain, lines are read from stdin until end of input, skipping blank
    // lines and lines whose first non-space character is #.
    if (lines.isEmpty()) {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = in.readLine()) != null; ) {
        if (!line.isBlank() && !line.trim().startsWith("#")) {
          lines.add(line);
        }
      }
    }
    boolean failed = false;
    for (String line : lines) {
      // Every line runs even after an earlier failure; the flag only remembers that one failed so
      // the exit status can report it.
      failed |= !shell.run(line);
    }
    System.exit(failed ? 1 : 0);
  }

  private void install(final List<String> ius) throws Exception {
    File home = injector.getInstance(FileSystemAccess.class).getShellHomeDir();
    // A null timestamp map for profile master is taken to mean the profile has no state yet, so an
    // existing profile is left as it is.
    if (injector.getInstance(P2ProfileRegistry.class).getProfileTimestamps(home, "master") == null) {
      // Progress is logged to the shared IO through IOLogProxy, and the repositories come from
      // LockedRepositoryRegistry.
      injector.getInstance(P2Director.class).install(new IOLogProxy(io), home, "master", ius,
          injector.getInstance(LockedRepositoryRegistry.class).get(), "Initial installation");
    }
  }

  /**
   * Runs one command line; false when it could not run, threw or answered FAILURE.
   */
  boolean run(final String line) {
    System.out.println("> " + line);
    List<String> tokens = new ArrayList<>();
    // A token is either a double-quoted run, with the quotes dropped and spaces kept, or a run of
    // non-space characters. For example, foo "a b" -x1 gives [foo, a b, -x1].
    Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
    while (matcher.find()) {
      tokens.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
    }
    try {
      // A blank line leaves tokens empty, so get(0) throws and the catch below reports the line as
      // failed.
      Class<?> type = commands.get(tokens.get(0));
      if (type == null) {
        throw new IllegalArgumentException("Unknown command: " + tokens.get(0));
      }
      // The instance comes from the injector, so its injected dependencies are in place before
      // parse sets the options.
      Object command = injector.getInstance(type);
      parse(command, tokens.subList(1, tokens.size()));
      // A class that does not implement CommandAction fails the cast and lands in the catch. Any
      // result other than FAILURE counts as success.
      return ((CommandAction) command).execute(() -> io) != CommandAction.Result.FAILURE;
    }
    catch (Exception e) {
      System.err.println("ERROR: " + e);
      return false;
    }
  }

  /**
   * Fills the @Option and @Argument fields: -x value, -xvalue, --long value, --long=value; a Boolean is a flag and a
   * List collects every occurrence.
   */
  @SuppressWarnings("unchecked")
  static void parse(final Object command, final List<String> tokens) throws Exception {
    Field argument = null;
    boolean argumentGiven = false;
    // Set when any option given has override, which lifts the required-argument check at the end.
    boolean override = false;
    for (int i = 0; i < tokens.size(); i++) {
      String token = tokens.get(i);
      // A bare "-" counts as an argument, not an option. Only one argument is accepted; a second
      // one fails.
      if (!token.startsWith("-") || token.length() == 1) {
        argument = field(command.getClass(), token, null);
        if (argumentGiven) {
          throw new IllegalArgumentException("Unexpected argument: " + token);
        }
        // A URI-typed argument field gets the token parsed as a URI; any other field is given the
        // string as it is.
        argument.set(command, argument.getType() == URI.class ? new URI(token) : token);
        argumentGiven = true;
        continue;
      }
      boolean isLong = token.startsWith("--");
      // Short options take one letter, and the rest is the value: -xfoo gives name x and value
      // foo. Long options carry a value only after =: --to=dir gives name to and value dir.
      String name = isLong ? token.substring(2) : token.substring(1, 2);
      String value = isLong ? null : token.length() > 2 ? token.substring(2) : null;
      if (isLong && name.contains("=")) {
        value = name.substring(name.indexOf('=') + 1);
        name = name.substring(0, name.indexOf('='));
      }
      // Long names keep their -- prefix so field can tell them apart from short names.
      Field field = field(command.getClass(), null, isLong ? "--" + name : name);
      Option option = field.getAnnotation(Option.class);
      override |= option.override();
      if (field.getType() == Boolean.class || field.getType() == boolean.class) {
        // Booleans never consume the next token. -f or --force sets true and --force=false sets
        // false. -fx parses x as a boolean, which gives false.
        field.set(command, value == null || Boolean.parseBoolean(value));
        continue;
      }
      // Other types take the next token when no value was attached, moving i past it.
      if (value == null) {
        if (i + 1 >= tokens.size()) {
          throw new IllegalArgumentException("Option " + token + " needs a value");
        }
        value = tokens.get(++i);
      }
      // A List field is created on first use and collects every occurrence in order; any other
      // field keeps only the last value given.
      if (field.getType() == List.class) {
        if (field.get(command) == null) {
          field.set(command, new ArrayList<String>());
        }
        ((List<String>) field.get(command)).add(value);
      }
      else {
        field.set(command, value);
      }
    }
    // With no argument and no override option, an @Argument field marked required fails the line.
    // A command with no argument field passes.
    if (!argumentGiven && !override) {
      Field required = field(command.getClass(), null, null);
      if (required != null && required.getAnnotation(Argument.class).required()) {
        throw new IllegalArgumentException("Missing argument");
      }
    }
  }

  /**
   * The @Argument field (option null), or the @Option field of that name ("--long" for a long name), walking up the
   * superclasses. A missing option or argument field is an error; a missing argument field with no token is null.
   */
  private static Field field(final Class<?> type, final String argumentToken, final String option) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        Option o = field.getAnnotation(Option.class);
        // An option matches on its short name or, when looked up with --, on its long name. The
        // class's own fields are searched before those of its superclasses.
        boolean match = option == null ? field.isAnnotationPresent(Argument.class)
            : o != null && (option.equals(o.name()) || option.equals("--" + o.longName()));
        if (match) {
          // setAccessible lets parse write private fields.
          field.setAccessible(true);
          return field;
        }
      }
    }
    if (option != null || argumentToken != null) {
      throw new IllegalArgumentException(option != null ? "Unknown option: " + option : "Unexpected argument: " + argumentToken);
    }
    return null;
  }

  /**
   * The concrete @Command classes in the code source of P2Command (a directory or a jar), by command name.
   */
  static Map<String, Class<?>> commands() throws Exception {
    // The code source is either a classes directory or a jar. Both are listed as slash-separated
    // entry names, so the same class-name conversion works for each.
    Path source = Path.of(P2Command.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    List<String> names = new ArrayList<>();
    if (Files.isDirectory(source)) {
      try (Stream<Path> files = Files.walk(source)) {
        // Paths are made relative to the root and use / on every platform, matching jar entry
        // names.
        files.map(file -> source.relativize(file).toString().replace(File.separatorChar, '/')).forEach(names::add);
      }
    }
    else {
      try (JarFile jar = new JarFile(source.toFile())) {
        for (Enumeration<?> entries = jar.entries(); entries.hasMoreElements(); ) {
          names.add(entries.nextElement().toString());
        }
      }
    }
    Map<String, Class<?>> commands = new TreeMap<>();
    for (String name : names) {
      if (name.endsWith(".class")) {
        // Dropping .class and turning / into . gives the class name, so a/b/C.class becomes a.b.C.
        // Loading without initialization keeps static initializers from running during the scan.
        Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
            P2Command.class.getClassLoader());
        Command command = type.getAnnotation(Command.class);
        // Abstract classes carrying the annotation are skipped. If two classes share a command
        // name, the later one in listing order wins.
        if (command != null && !Modifier.isAbstract(type.getModifiers())) {
          commands.put(command.name(), type);
        }
      }
    }
    return commands;
  }
}
