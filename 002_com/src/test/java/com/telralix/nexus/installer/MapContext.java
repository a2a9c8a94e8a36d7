/*
 * Builds JDK dynamic proxies of install4j context interfaces whose answers come from the public
 * fields. A test sets variables first and afterwards inspects what the code under test registered
 * or passed to the wizard. as(type) dispatches on the method name alone. Any method not listed
 * throws UnsupportedOperationException naming it, so a helper that calls something unhandled fails
 * the test at once.
 */
package com.telralix.nexus.installer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.WizardContext;

/**
 * A console-mode installer context over a map of variables, as the installer runtime hands it to the scripts.
 */
public class MapContext
{
  public final Map<String, Object> variables = new HashMap<>();

  public final List<String> registered = new ArrayList<>();

  /**
   * Every call on the wizard-context proxy adds its first argument here, whatever the method.
   */
  public final List<String> nextButtonTexts = new ArrayList<>();

  /**
   * Answered by isUnattended; false unless a test sets it.
   */
  public boolean unattended;

  public <T extends Context> T as(final Class<T> type) {
    // type must be an interface, since JDK proxies can only implement interfaces.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getVariable":
          return variables.get(args[0]);
        case "setVariable":
          variables.put((String) args[0], args[1]);
          return null;
        case "getBooleanVariable":
          // True only for Boolean.TRUE or the exact string "true"; "TRUE" or 1 give false.
          return Boolean.TRUE.equals(variables.get(args[0])) || "true".equals(variables.get(args[0]));
        case "getCompilerVariable":
          // Values come back as text, e.g. an Integer 8081 gives "8081"; an absent key gives null.
          return variables.containsKey(args[0]) ? String.valueOf(variables.get(args[0])) : null;
        case "isConsole":
          return true;
        case "isUnattended":
          return unattended;
        case "registerResponseFileVariable":
          registered.add((String) args[0]);
          return null;
        case "getWizardContext":
          return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{WizardContext.class},
              (p, m, a) -> {
                nextButtonTexts.add((String) a[0]);
                return null;
              });
        case "getInstallationComponentById":
          // Reads component.<id>. No entry means no component; otherwise every method of the
          // returned proxy answers whether the entry is Boolean.TRUE.
          Object selected = variables.get("component." + args[0]);
          return selected == null ? null : Proxy.newProxyInstance(type.getClassLoader(),
              new Class<?>[]{InstallationComponentSetup.class}, (p, m, a) -> Boolean.TRUE.equals(selected));
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    }));
  }
}
