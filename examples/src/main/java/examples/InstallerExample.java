/*
 * Runs numbered install4j script classes outside an installer. Each class is loaded by name and
 * evaluated against a proxy context whose variables live in one HashMap. main turns name=value
 * arguments into that map, and runAll calls the scripts in a fixed sequence. runAll also reads
 * back variables the scripts set: for example, jvm.locations after script 199 fills the list
 * handed to 205. Any exception from loading or evaluating a script marks the run failed, which
 * becomes exit status 1.
 */
package examples;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.WizardContext;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.Script;

/**
 * Plays the install4j installer runtime in console mode for the installer scripts of 002_com: a context over one map
 * of variables given as name=value arguments, every script run in installer order with the argument shape it expects.
 */
public class InstallerExample
{
  /**
   * Shared by the installer and uninstaller proxies, which read and write it on each getVariable
   * and setVariable call.
   */
  private final Map<String, Object> variables = new HashMap<>();

  /**
   * Set by invoke on any exception and never reset, so one failing script is enough for exit
   * status 1.
   */
  private boolean failed;

  public static void main(final String[] args) {
    InstallerUtil.setConsole(true);
    // the runtime knows its own directory (where pref_jre.cfg lands); this one plays it, so it names a folder of its own
    if (System.getProperty("install4j.runtimeDir") == null) {
      File runtimeDir = new File(System.getProperty("java.io.tmpdir"), "installer-example-runtime");
      runtimeDir.mkdirs();
      System.setProperty("install4j.runtimeDir", runtimeDir.getPath());
    }
    InstallerExample example = new InstallerExample();
    for (String arg : args) {
      // The value is everything after the first '=', so a=b=c stores key a with value b=c. An
      // argument without '=' gives eq = -1, and substring(0, -1) then throws.
      int eq = arg.indexOf('=');
      String value = arg.substring(eq + 1);
      // true and false become Boolean, all-digit values become Integer (nexus.httpPort=8081 stores
      // 8081), and anything else stays a String. An all-digit value too large for int makes
      // Integer.valueOf throw.
      example.variables.put(arg.substring(0, eq), value.equals("true") || value.equals("false") ? Boolean.valueOf(value)
          : value.matches("[0-9]+") ? (Object) Integer.valueOf(value) : value);
    }
    example.runAll();
    System.exit(example.failed ? 1 : 0);
  }

  private void runAll() {
    InstallerContext installer = context(InstallerContext.class);
    UninstallerContext uninstaller = context(UninstallerContext.class);

    run(186, "no response file", installer);
    run(184, "update installation confirmed", installer);
    run(185, "update installation not confirmed", installer);
    run(207, "update installation not confirmed", installer);
    run(183, "detect data directory", installer);
    System.out.println("    nexus.dataDir = " + variables.get("nexus.dataDir"));

    run(199, "detect JVMs", installer);
    // Expects an Object[]. When the variable is unset, both the print loop and the JList fall back
    // to an empty array.
    Object[] locations = (Object[]) variables.get("jvm.locations");
    System.out.println("    jvm.locationsCount = " + variables.get("jvm.locationsCount"));
    for (Object location : locations == null ? new Object[0] : locations) {
      System.out.println("    " + location);
    }
    run(198, "JVM selection wanted", installer);
    // The cast makes params a one-element array holding null, not a null array.
    run(200, "prepare JVM screen", installer, (Object) null);
    System.out.println("    jvm.selectionMode = " + variables.get("jvm.selectionMode"));
    String[] modes = {"bundled", "existing", "alternative"};
    int[] buttonScripts = {202, 204, 206};
    // Modes and scripts pair by index: bundled 202, existing 204, alternative 206. Each script
    // gets a fresh button, and its isSelected is printed afterwards.
    for (int i = 0; i < modes.length; i++) {
      JRadioButton button = new JRadioButton(modes[i]);
      run(buttonScripts[i], modes[i] + " radio button", installer, null, button);
      System.out.println("    " + modes[i] + " selected = " + button.isSelected());
    }
    run(203, "bundled JVM option shown", installer, null, new JRadioButton("bundled"));
    JList<Object> list = new JList<>(locations == null ? new Object[0] : locations);
    run(205, "JVM list", installer, null, list);
    System.out.println("    selected index = " + list.getSelectedIndex());
    run(201, "select JVM", installer, (Object) null);
    System.out.println("    jvm.home = " + variables.get("jvm.home"));

    // Arguments are the text script number, then the key script number, for each of the five
    // fields.
    field(188, 189, "nexus.httpPort", "port", installer);
    field(190, 191, "nexus.httpHost", "host", installer);
    field(192, 193, "nexus.httpContextPath", "context path", installer);
    field(194, 195, "heap.1", "heap size 1", installer);
    field(196, 197, "heap.2", "heap size 2", installer);
    run(187, "HTTP port is free", installer, (Object) null);

    run(208, "main component chosen", installer);
    run(209, "Install button", installer);
    run(211, "start service", installer);
    run(212, "application URL", installer);
    run(213, "desktop links", installer);
    run(214, "open the URL", installer);
    run(215, "service checkbox", installer, null, new JCheckBox());
    // Only script 216 gets the uninstaller context; every other script gets the installer one.
    run(216, "delete data on uninstall", uninstaller);
  }

  /**
   * One form field: the key script for every character typed, then the text script on the whole value.
   */
  private void field(final int textScript, final int keyScript, final String variable, final String name,
                     final InstallerContext context)
  {
    // A missing variable gives the text "null", so its four characters are typed into the key
    // script.
    String text = String.valueOf(variables.get(variable));
    boolean keys = true;
    for (int i = 0; i < text.length(); i++) {
      // The key script gets null, the character, its code as an int, the text typed before it, and
      // 0. For "80", the second call gets '0', 48, "8" and 0.
      Object accepted = invoke(keyScript, context, null, text.charAt(i), (int) text.charAt(i),
          text.substring(0, i), 0);
      // keys stays true only while every call returns Boolean.TRUE, so an ERROR string or null
      // counts as refused. Empty text makes no calls and reports all accepted.
      keys &= Boolean.TRUE.equals(accepted);
    }
    System.out.println(keyScript + " " + name + " keys of '" + text + "': " + (keys ? "all accepted" : "refused"));
    // Only text script 188 gets an extra Boolean.FALSE before the text.
    if (textScript == 188) {
      run(textScript, name + " text", context, null, Boolean.FALSE, text);
    }
    else {
      run(textScript, name + " text", context, null, text);
    }
  }

  private void run(final int number, final String purpose, final Context context, final Object... params) {
    Object result = invoke(number, context, params);
    System.out.println(number + " " + purpose + ": " + result);
  }

  private Object invoke(final int number, final Context context, final Object... params) {
    try {
      // The class name ends with the number, so 186 loads I4jScript_Internal_186. A missing class
      // is caught below and reported like any other failure.
      Script script = (Script) Class.forName("com.install4j.script.I4jScript_Internal_" + number)
          .getDeclaredConstructor().newInstance();
      return script.evaluate(context, null, params);
    }
    catch (Exception e) {
      // Catches ClassNotFoundException and constructor failures as well as anything evaluate
      // throws, and returns the message instead of stopping the run.
      failed = true;
      return "ERROR " + e;
    }
  }

  private <T> T context(final Class<T> type) {
    // Methods are matched by name only, so every overload of a name behaves alike. Any other
    // method, including equals and hashCode, throws UnsupportedOperationException.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getVariable":
          return variables.get(args[0]);
        case "setVariable":
          variables.put((String) args[0], args[1]);
          return null;
        case "getBooleanVariable":
          Object value = variables.get(args[0]);
          // Both Boolean.TRUE and the string "true" count as true; a missing variable is false.
          return Boolean.TRUE.equals(value) || "true".equals(value);
        case "getCompilerVariable":
          // Returns null when the variable is absent and its string form otherwise, so Integer
          // 8081 becomes "8081".
          return variables.containsKey(args[0]) ? String.valueOf(variables.get(args[0])) : null;
        case "isConsole":
          return true;
        case "isUnattended":
          return false;
        case "registerResponseFileVariable":
          System.out.println("    registered response-file variable " + args[0]);
          return null;
        case "getWizardContext":
          // The wizard context answers only setNextButtonText and throws for everything else.
          return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{WizardContext.class}, (p, m, a) -> {
            if (m.getName().equals("setNextButtonText")) {
              System.out.println("    next button text: " + a[0]);
              return null;
            }
            throw new UnsupportedOperationException(m.getName());
          });
        case "getInstallationComponentById":
          // Components are read from variables under "component." plus the id. An absent one
          // yields null, and a present value's truth decides isSelected.
          Object selected = variables.get("component." + args[0]);
          return selected == null ? null : Proxy.newProxyInstance(type.getClassLoader(),
              new Class<?>[]{InstallationComponentSetup.class}, (p, m, a) -> {
                if (m.getName().equals("isSelected")) {
                  return Boolean.TRUE.equals(selected) || "true".equals(selected);
                }
                throw new UnsupportedOperationException(m.getName());
              });
        case "toString":
          return type.getSimpleName() + variables;
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    }));
  }
}
