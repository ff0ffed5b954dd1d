/*
 * Supplies the same conversion as a transformer for Observable streams and, with backpressure, for
 * Flowable streams.
 */
package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;

public interface MeasureStrategy<Downstream, Upstream> {
  ObservableTransformer<Downstream, Upstream> transform();

  FlowableTransformer<Downstream, Upstream> transformWithBackPressure();
}
