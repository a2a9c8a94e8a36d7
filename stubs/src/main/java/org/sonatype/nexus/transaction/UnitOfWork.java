// Stand-in for the repository-manager core: thread-bound unit of work holding the current transaction.
package org.sonatype.nexus.transaction;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

public final class UnitOfWork
{
  private static final ThreadLocal<Deque<UnitOfWork>> UNITS = ThreadLocal.withInitial(ArrayDeque::new);

  private final Supplier<?> db;

  private Object tx;

  private UnitOfWork(final Supplier<?> db) {
    this.db = db;
  }

  @SuppressWarnings("unchecked")
  public static <T> T currentTx() {
    UnitOfWork unit = UNITS.get().peek();
    if (unit == null) {
      throw new IllegalStateException("No unit of work open");
    }
    if (unit.tx == null) {
      unit.tx = unit.db.get();
      invoke(unit.tx, "begin");
    }
    return (T) unit.tx;
  }

  /**
   * Units nest on a per-thread stack here, while the core's begin throws IllegalStateException
   * when a unit of work is already set on the thread.
   */
  public static void begin(final Supplier<?> db) {
    UNITS.get().push(new UnitOfWork(db));
  }

  public static void beginBatch(final Supplier<?> db) {
    begin(db);
  }

  public static void end() {
    UnitOfWork unit = UNITS.get().pop();
    if (unit.tx instanceof AutoCloseable) {
      try {
        ((AutoCloseable) unit.tx).close();
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static UnitOfWork pause() {
    return UNITS.get().pop();
  }

  public static void resume(final UnitOfWork unitOfWork) {
    UNITS.get().push(unitOfWork);
  }

  private static void invoke(final Object tx, final String method) {
    try {
      tx.getClass().getMethod(method).invoke(tx);
    }
    catch (NoSuchMethodException e) {
      // a transaction without that boundary
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
