// Stand-in for Apollo Android's apollo-rx2-support Rx2Apollo (not served at 1.0.2, the apollo-runtime
// version the app uses): turns an ApolloCall into an RxJava 2 Observable over the call's enqueue callback.
package com.apollographql.apollo.rx2;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public final class Rx2Apollo {

  private Rx2Apollo() {
  }

  /**
   * Each subscription runs its own clone of the call. Every response is emitted, the call's
   * COMPLETED status ends the stream, a failure is passed on as the error, and disposing cancels
   * the call.
   */
  public static <T> Observable<Response<T>> from(final ApolloCall<T> call) {
    if (call == null) {
      throw new NullPointerException("call == null");
    }
    return Observable.create(new ObservableOnSubscribe<Response<T>>() {
      @Override
      public void subscribe(final ObservableEmitter<Response<T>> emitter) {
        final ApolloCall<T> clone = call.clone();
        emitter.setCancellable(new Cancellable() {
          @Override
          public void cancel() {
            clone.cancel();
          }
        });
        clone.enqueue(new ApolloCall.Callback<T>() {
          @Override
          public void onResponse(Response<T> response) {
            if (!emitter.isDisposed()) {
              emitter.onNext(response);
            }
          }

          @Override
          public void onFailure(ApolloException e) {
            if (!emitter.isDisposed()) {
              emitter.onError(e);
            }
          }

          @Override
          public void onStatusEvent(ApolloCall.StatusEvent event) {
            if (event == ApolloCall.StatusEvent.COMPLETED && !emitter.isDisposed()) {
              emitter.onComplete();
            }
          }
        });
      }
    });
  }
}
