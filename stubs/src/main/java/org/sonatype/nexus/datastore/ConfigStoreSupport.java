// Stand-in for the repository-manager core: base of configuration stores; each DAO call runs in its own session.
package org.sonatype.nexus.datastore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

import org.sonatype.nexus.datastore.api.DataSession;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public abstract class ConfigStoreSupport<T>
{
  private final DataSessionSupplier sessionSupplier;

  private final Class<T> daoType;

  private final T dao;

  @SuppressWarnings("unchecked")
  protected ConfigStoreSupport(final DataSessionSupplier sessionSupplier) {
    this.sessionSupplier = sessionSupplier;
    this.daoType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    // Each DAO call here opens, commits and closes its own session; the host instead groups calls
    // made inside one transactional method.
    this.dao = (T) Proxy.newProxyInstance(daoType.getClassLoader(), new Class<?>[]{daoType},
        (proxy, method, args) -> {
          try (DataSession<?> session = this.sessionSupplier.openSession()) {
            Object result = method.invoke(session.access(daoType), args);
            session.getTransaction().commit();
            return result;
          }
          catch (InvocationTargetException e) {
            throw e.getCause();
          }
        });
  }

  protected T dao() {
    return dao;
  }
}
