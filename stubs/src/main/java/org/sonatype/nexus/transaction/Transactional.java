// Stand-in for the repository-manager core: transaction annotation; inert here (whoever enters opens the unit of work).
// Its operation constant runs work in a unit of work of its own.
package org.sonatype.nexus.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Supplier;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transactional
{
  Class<? extends Throwable>[] retryOn() default {};

  Class<? extends Throwable>[] swallow() default {};

  Operations operation = new Operations(null);

  final class Operations
  {
    private final Supplier<?> db;

    private Operations(final Supplier<?> db) {
      this.db = db;
    }

    public Operations withDb(final Supplier<?> db) {
      return new Operations(db);
    }

    public <T> T call(final Supplier<T> work) {
      UnitOfWork.begin(db);
      try {
        T result = work.get();
        Object tx = UnitOfWork.currentTx();
        tx.getClass().getMethod("commit").invoke(tx);
        return result;
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      finally {
        UnitOfWork.end();
      }
    }
  }
}
