// Stand-in for the repository-manager core: a data-store session over one MyBatis SqlSession.
package org.sonatype.nexus.datastore.api;

import org.apache.ibatis.session.SqlSession;

public class DataSession<T extends DataSession.Transaction>
    implements AutoCloseable
{
  public interface Transaction
  {
    void commit();
  }

  private final SqlSession session;

  private final DataSessionSupplier supplier;

  DataSession(final SqlSession session, final DataSessionSupplier supplier) {
    this.session = session;
    this.supplier = supplier;
  }

  public <D> D access(final Class<D> daoType) {
    supplier.register(daoType);
    return session.getMapper(daoType);
  }

  @SuppressWarnings("unchecked")
  public T getTransaction() {
    Transaction transaction = session::commit;
    return (T) transaction;
  }

  @Override
  public void close() {
    session.close();
  }
}
