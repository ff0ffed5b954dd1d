/*
 * Collapses a burst of ranging events into one: the backpressured transformer collects the first N
 * upstream events, 4 by default, and emits a single RangingEvent holding every beacon from them,
 * stamped with the last event's region and timestamp. transform() throws, so callers must use
 * transformWithBackPressure.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

public class RangingStrategy implements MeasureStrategy<RangingEvent, RangingEvent> {

    private static final int DEFAULT_NUMBER_OF_RANGING_REQUESTS_IN_ONE_EVENT = 4;
    private final Context context;

    private final int rangingEvents;

    public RangingStrategy(Context context){
        // Stores the application context, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
        this.rangingEvents = DEFAULT_NUMBER_OF_RANGING_REQUESTS_IN_ONE_EVENT;
    }

    public RangingStrategy(Context context, final int rangingEvents){
        this.context = context.getApplicationContext();
        this.rangingEvents = rangingEvents;
    }

    @Override
    public ObservableTransformer<RangingEvent, RangingEvent> transform() {
        throw new IllegalStateException("Ranging without backpressure not supported!");
    }

    @Override
    public FlowableTransformer<RangingEvent, RangingEvent> transformWithBackPressure() {
        return new FlowableTransformer<RangingEvent, RangingEvent>() {
            @Override public Publisher<RangingEvent> apply(Flowable<RangingEvent> upstream) {
                // If upstream completes early, toList emits what arrived, e.g. 2 events when only
                // 2 came; an empty list, including any rangingEvents of 0 or less, makes the merge
                // throw IndexOutOfBoundsException, which the stream emits as an error.
                return upstream.take(rangingEvents)
                        .toList()
                        .map(mergeFunction())
                        .toFlowable()
                        .take(1);
            }
        };
    }

    private Function<List<RangingEvent>, RangingEvent> mergeFunction(){
        return new Function<List<RangingEvent>, RangingEvent>() {
            @Override public RangingEvent apply(@NonNull List<RangingEvent> rangingEvents) throws Exception {
                BeaconsLog.i("Ranging event combined to one from size: " + rangingEvents.size());

                List<BeaconInfo> beaconInfoList = new ArrayList<>();
                // Region and timestamp come from the last event in arrival order; beacons are
                // concatenated without de-duplication, so a beacon seen in 3 of 4 events appears 3
                // times.
                final RangingEvent lastEvent = rangingEvents.get(rangingEvents.size() - 1);

                for(RangingEvent event : rangingEvents){
                    beaconInfoList.addAll(event.getBeaconInfos());
                }

                return new RangingEvent(lastEvent.getRegionInfo(), beaconInfoList, lastEvent.getTimestamp());
            }
        };
    }
}
