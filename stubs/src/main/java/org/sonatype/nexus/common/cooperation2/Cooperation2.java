// Stand-in for the repository-manager core: a cooperation point. The first caller of a key does the work; callers
// arriving meanwhile wait, then take the check function's answer when it has one, else do the work themselves.
package org.sonatype.nexus.common.cooperation2;

import java.io.IOException;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class Cooperation2
{
  public interface IOCall<T>
  {
    T call() throws IOException;
  }

  public interface IOCheck<T>
  {
    Optional<T> check() throws IOException;
  }

  private final ConcurrentMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

  private final String id;

  private final boolean enabled;

  private final Duration majorTimeout;

  private final Duration minorTimeout;

  private final int threadsPerKey;

  Cooperation2(final String id,
               final boolean enabled,
               final Duration majorTimeout,
               final Duration minorTimeout,
               final int threadsPerKey)
  {
    this.id = id;
    this.enabled = enabled;
    this.majorTimeout = majorTimeout;
    this.minorTimeout = minorTimeout;
    this.threadsPerKey = threadsPerKey;
  }

  public <T> Builder<T> on(final IOCall<T> call) {
    return new Builder<>(call);
  }

  public class Builder<T>
  {
    private final IOCall<T> call;

    private IOCheck<T> check = Optional::empty;

    Builder(final IOCall<T> call) {
      this.call = call;
    }

    public Builder<T> checkFunction(final IOCheck<T> check) {
      this.check = check;
      return this;
    }

    public T cooperate(final String action, final String... scope) throws IOException {
      if (!enabled) {
        return call.call();
      }
      String key = id + ":" + action + (scope.length == 0 ? "" : ":" + String.join(":", scope));
      ReentrantLock lock = locks.computeIfAbsent(key, k -> new ReentrantLock(true));
      if (lock.isHeldByCurrentThread()) {
        return call.call();
      }
      if (lock.tryLock()) {
        try {
          return call.call();
        }
        finally {
          lock.unlock();
        }
      }
      if (lock.getQueueLength() >= threadsPerKey) {
        throw new IOException("Too many threads waiting on " + key);
      }
      long started = System.nanoTime();
      try {
        while (!lock.tryLock(minorTimeout.toMillis(), TimeUnit.MILLISECONDS)) {
          Optional<T> checked = check.check();
          if (checked.isPresent()) {
            return checked.get();
          }
          if (!majorTimeout.isZero() && System.nanoTime() - started > majorTimeout.toNanos()) {
            throw new IOException("Timed out waiting on " + key);
          }
        }
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IOException("Interrupted waiting on " + key, e);
      }
      try {
        Optional<T> checked = check.check();
        return checked.isPresent() ? checked.get() : call.call();
      }
      finally {
        lock.unlock();
      }
    }
  }
}
