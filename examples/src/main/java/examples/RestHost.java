/*
 * Runs one resource method by name the way a JAX-RS host would, enforcing its Shiro annotations
 * and turning the result or the failure into a one-line "status body" string. call finds the
 * method, checks authentication and then permissions against the current subject, delegates the
 * call to invoke, and formats the entity through json; exceptions are mapped to status codes in a
 * fixed catch order.
 */
package examples;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.subject.Subject;

/**
 * Plays the JAX-RS host for the examples' REST resources (004, 005): checks the resource method's Shiro annotations
 * against the current subject, invokes the method with the values the path templates capture, and renders the
 * answer as "status entity-as-JSON".
 */
public final class RestHost
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private RestHost() {
  }

  /**
   * The first public method with the given name and argument count is chosen; argument types are
   * not compared, and getMethods returns methods in no particular order. A Response is rendered as
   * its status plus its entity if it has one, a void method as 204, and any other result as 200
   * with JSON.
   */
  public static String call(final Object resource, final String methodName, final Object... args) {
    Method method = Arrays.stream(resource.getClass().getMethods())
        .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length)
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No resource method " + methodName));
    try {
      Subject subject = SecurityUtils.getSubject();
      // Authentication is checked before permissions, so an anonymous subject gets 401 rather than
      // 403.
      if (method.isAnnotationPresent(RequiresAuthentication.class) && !subject.isAuthenticated()) {
        throw new UnauthenticatedException("Not signed in");
      }
      RequiresPermissions permissions = method.getAnnotation(RequiresPermissions.class);
      if (permissions != null) {
        subject.checkPermissions(permissions.value());
      }
      Object result = invoke(resource, method, args);
      if (result instanceof Response) {
        Response response = (Response) result;
        return response.getStatus() + (response.hasEntity() ? " " + json(response.getEntity()) : "");
      }
      return method.getReturnType() == void.class ? "204" : "200 " + json(result);
    }
    catch (WebApplicationException e) {
      Object entity = e.getResponse().hasEntity() ? e.getResponse().getEntity() : e.getMessage();
      return e.getResponse().getStatus() + " " + entity;
    }
    catch (UnauthenticatedException e) {
      // This catch must come before the one for AuthorizationException, its superclass; otherwise
      // an unauthenticated call would be reported as 403.
      return "401 " + e.getMessage();
    }
    catch (AuthorizationException e) {
      return "403 " + e.getMessage();
    }
    catch (RuntimeException e) {
      // Any other runtime failure, including a cause unwrapped by invoke, is turned into a line of
      // text rather than thrown.
      return "failed: " + e.getClass().getName() + ": " + e.getMessage();
    }
  }

  private static Object invoke(final Object resource, final Method method, final Object[] args) {
    try {
      return method.invoke(resource, args);
    }
    catch (InvocationTargetException e) {
      // A runtime exception from the method is rethrown unchanged, so call's catches see its real
      // type and a WebApplicationException keeps its status; a checked cause is wrapped instead.
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      throw new IllegalStateException(e.getCause());
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  static String json(final Object value) {
    try {
      // A String is passed through unquoted, so a String entity prints as raw text rather than as
      // a JSON string.
      return value instanceof String ? (String) value : MAPPER.writeValueAsString(value);
    }
    catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }
}
