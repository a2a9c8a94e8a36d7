// Stand-in for the repository-manager core: builds a message bundle whose methods format their default message.
package org.sonatype.goodies.i18n;

import java.lang.reflect.Proxy;

public final class I18N
{
  private I18N() {
  }

  public static <T> T create(final Class<T> type) {
    Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
      MessageBundle.DefaultMessage message = method.getAnnotation(MessageBundle.DefaultMessage.class);
      if (message == null) {
        throw new IllegalStateException("No default message for " + method);
      }
      return String.format(message.value(), args == null ? new Object[0] : args);
    });
    return type.cast(proxy);
  }
}
