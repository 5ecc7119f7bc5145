/*
 * A list of futures whose awaitAll blocks on each one in order and rethrows the first failure it
 * reaches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class FutureList<T> extends ArrayList<Future<T>> {
  public void awaitAll() throws InterruptedException, ExecutionException {
    for (Future<T> future : this) {
      future.get();
    }
  }
}
