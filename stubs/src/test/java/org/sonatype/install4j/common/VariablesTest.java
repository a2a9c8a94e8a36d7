package org.sonatype.install4j.common;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import com.install4j.api.context.Context;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class VariablesTest
{
  @Test
  void conversions() {
    Map<String, Object> variables = new HashMap<>();
    Context context = (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[]{Context.class},
        (proxy, method, args) -> variables.get(args[0]));
    variables.put("port", 8081);
    variables.put("text", " 8081 ");
    variables.put("file", new File("/opt/a"));
    variables.put("path", "/opt/b");

    assertEquals("8081", Variables.getStringVariable(context, "port"));
    assertNull(Variables.getStringVariable(context, "unset"));
    assertEquals(8081, Variables.getIntegerVariable(context, "port"));
    assertEquals(8081, Variables.getIntegerVariable(context, "text"));
    assertThrows(IllegalArgumentException.class, () -> Variables.getIntegerVariable(context, "unset"));
    assertEquals(new File("/opt/a"), Variables.getFileVariable(context, "file"));
    assertEquals(new File("/opt/b"), Variables.getFileVariable(context, "path"));
    assertNull(Variables.getFileVariable(context, "unset"));
  }
}
