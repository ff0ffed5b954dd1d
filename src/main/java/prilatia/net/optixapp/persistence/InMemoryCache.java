/*
 * Wraps cached values in holders that report whether they are still current, and supplies an
 * RxJava transformer that drops holders that are not current and unwraps the rest.
 * TimestampedOptional records the clock time on each set and counts its value as current while the
 * value is non-null and younger than the timeout. Both holder types are inner (non-static)
 * classes, so creating one needs an enclosing InMemoryCache instance.
 */
package prilatia.net.optixapp.persistence;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

@Deprecated
public class InMemoryCache {

  /**
   * Holder for a cached object; subclasses decide when the object is still up to date.
   * @param <T>
   */
  public abstract class Optional<T> {

    private T object;

    public void setObject(T object) {
      this.object = object;
    }

    public T getObject() {
      return object;
    }

    /**
     * Empty in the base class, so calling it has no effect unless a subclass overrides it.
     */
    public void invalidate() {

    }

    public abstract boolean isUpToDate();
  }

  /**
   * Optional that is up to date while an object is set and was set less than timeoutInMillis ago.
   *
   * @param <T>
   */
  public class TimestampedOptional<T> extends Optional<T> {

    private long timestamp;
    private final long timeoutInMillis;

    public TimestampedOptional(long timeoutInMillis) {
      this.timeoutInMillis = timeoutInMillis;
    }

    @Override
    public boolean isUpToDate() {
      long currentTime = System.currentTimeMillis();
      // Example: with a timeout of 5000 and a set at t=1000, a check at t=5999 gives 4999 < 5000,
      // which is current; a check at t=6000 is not. A null object is never current, whatever the
      // time.
      return getObject() != null && ((currentTime - timestamp) < timeoutInMillis);
    }

    @Override
    public void setObject(T object) {
      super.setObject(object);
      timestamp = System.currentTimeMillis();
    }

    @Override
    public void invalidate() {
      // Leaves the object in place, but currentTime - 0 becomes the full epoch time, which is
      // larger than any timeout below it, so isUpToDate then reports false.
      timestamp = 0;
    }
  }

  /**
   * The filter runs before the map, so getObject is only called on holders that passed isUpToDate;
   * for TimestampedOptional this means map never sees a null object.
   */
  protected <T> FlowableTransformer<Optional<T>, T> filterStaleObjects() {
    return new FlowableTransformer<Optional<T>, T>() {
      @Override
      public Publisher<T> apply(Flowable<Optional<T>> upstream) {
        return upstream.filter(new Predicate<Optional<T>>() {
          @Override
          public boolean test(@NonNull Optional<T> optional) throws Exception {
            return optional.isUpToDate();
          }
        }).map(new Function<Optional<T>, T>() {
          @Override
          public T apply(@NonNull Optional<T> optional) throws Exception {
            return optional.getObject();
          }
        });
      }
    };
  }
}
