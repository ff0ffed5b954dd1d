/*
 * Holds the state and async work behind the beacon setup screen. It reads the device, beacon,
 * range and workspace from the launching intent and loads floor plans for the saved venue
 * location. It either registers a new beacon or moves an existing one. Adding runs a chain: fetch
 * the next beacon name, connect to the physical device, write its settings, read them back and
 * compare, retry on mismatch, then post the beacon with the view's floor plan and position to the
 * server. Every subscription goes into one CompositeDisposable that is cleared on detach, so
 * callbacks check the view for null.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlan;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlanApiService;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration;
import prilatia.net.optixapp.beacons.monitoring.EstimoteManagementDelegate;
import prilatia.net.optixapp.beacons.monitoring.ManagementDelegate;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

final class BeaconsSetupViewModel implements BeaconsSetupLifecycle.ViewModel {
  /**
   * Caps retries for BeaconException only. Because retryCount is tested after incrementing, counts
   * 1 to 4 schedule a retry and the fifth mismatch reaches the error consumer.
   */
  private static final int MAX_RETRIES=5;

  private final PrilatiaApplication app;
  private BeaconsSetupLifecycle.View view;
  private final CompositeDisposable disposable;
  private final BeaconsRepository beaconsRepository;
  private final VenueRepository venueRepository;
  private final FloorPlanApiService floorPlanApiService;
  /**
   * Created in the constructor through getManagementDelegate, which declares
   * IllegalStateException, so constructing this view model can fail.
   */
  private ManagementDelegate managementDelegate;

  private ConfigurableDevice device=null;
  private DashboardBeacon beacon=null;

  private int boundaryRange=0;
  /**
   * -1 means no workspace was passed in the intent.
   */
  private int workspaceId=-1;
  private String beaconName="";
  /**
   * Incremented by the retry handler in updateBeaconDevice and compared with MAX_RETRIES;
   * updateBeaconDevice resets it to 0 before each add attempt.
   */
  private int retryCount;


  /**
   * True when the floor plan list has other than exactly one entry; see setHasChooseFloorSpinner.
   */
  private boolean hasChooseFloorSpinner=false;

  BeaconsSetupViewModel(BeaconsRepository beaconsRepository, VenueRepository venueRepository,
                        PrilatiaApplication app, Retrofit retrofit, VenueManager venueManager){
    this.app=app;
    this.disposable=new CompositeDisposable();
    this.beaconsRepository=beaconsRepository;
    this.venueRepository=venueRepository;
    this.floorPlanApiService=new FloorPlanApiService(app.getApplicationContext(),retrofit,venueManager);
    managementDelegate=getManagementDelegate();
  }

  @Override
  public void initState(Intent intent){
    Bundle bundle=intent.getExtras();
    // Without extras every field keeps its default, e.g. workspaceId stays -1 and device stays
    // null.
    if(bundle==null)return;
    if(bundle.containsKey("configurable_device")){
      this.device=bundle.getParcelable("configurable_device");
    }
    if(bundle.containsKey("beacon")){
      this.beacon=bundle.getParcelable("beacon");
    }
    if(bundle.containsKey("boundary_range")){
      // The extra is a float truncated to int, so 2.7f becomes 2.
      this.boundaryRange=(int)bundle.getFloat("boundary_range",0F);
    }
    if(bundle.containsKey("workspace_id")){
      this.workspaceId=bundle.getInt("workspace_id",-1);
    }
  }

  @Override
  public void onViewAttached(@NonNull Lifecycle.View view){
    // The cast throws ClassCastException if the attached view is not a BeaconsSetupLifecycle.View.
    this.view=(BeaconsSetupLifecycle.View)view;
  }

  @Override
  public void onViewDetached(){
    // clear() disposes running requests but keeps the composite usable, so requests started after
    // a later attach can still be added.
    this.disposable.clear();
  }

  private ManagementDelegate getManagementDelegate() throws IllegalStateException{
    return EstimoteManagementDelegate.create(this.app,EstimoteConfiguration.getInstance(this.app));
  }

  @Override
  public void setBoundaryRange(int boundaryRange){
    this.boundaryRange=boundaryRange;
  }

  @Override
  public int getBoundaryRange(){
    return this.boundaryRange;
  }

  @Override
  public void setWorkspaceId(int workspaceId){
    this.workspaceId=workspaceId;
  }

  @Override
  public int getWorkspaceId(){
    return this.workspaceId;
  }

  @Override
  public ConfigurableDevice getDevice(){
    return this.device;
  }

  @Override
  public DashboardBeacon getBeacon(){
    return this.beacon;
  }

  @Override
  public String getBeaconName(){
    return this.beaconName;
  }

  @Override
  public boolean getHasChooseFloorSpinner(){
    return this.hasChooseFloorSpinner;
  }

  /**
   * Check if there is more than one floor plan
   * Used to deactivate the spinner if there is only one
   * */
  public void setHasChooseFloorSpinner(List<FloorPlan> floorPlanList){
    // A null list keeps the previous flag. Otherwise only a size of 1 gives false, so an empty
    // list and a list of 3 both give true.
    if(floorPlanList==null)return;
    boolean hasChoice=false;
    if(floorPlanList.size()==1)hasChoice=false;
    else hasChoice=true;
    this.hasChooseFloorSpinner=hasChoice;
  }

  @Override
  public void setBeaconInformation(float range, int workspaceId){
    // beacon is only set from the "beacon" intent extra, so this throws NullPointerException when
    // the screen was opened without one.
    this.beacon.setRange(range);
    this.beacon.setWorkspaceId(workspaceId);
  }

  @Override
  public Workspace getWorkspaceFromId(int workspaceId){
    // Linear search of the static workspace list; returns null when no wsId matches.
    for(Workspace workspace: APIVenueService.workspaces){
      if(workspace.wsId ==workspaceId){
        return workspace;
      }
    }
    return null;
  }

  @Override
  public void getFloorPlans(){
    if(this.view!=null){
      this.view.showRefreshing(true,false);
    }
    // Resolves the saved selected location id to a VenueLocation, then swaps in the floor plan
    // request for its locationId, so results arrive as one stream on the main thread.
    this.disposable.add(this.venueRepository.getVenueLocation(
      PersistenceUtil.getSelectedVenueLocationId(this.app)).toFlowable()
      .flatMap(new Function<VenueLocation, Publisher<List<FloorPlan>>>(){
        @Override
        public Publisher<List<FloorPlan>> apply(
          @io.reactivex.annotations.NonNull VenueLocation location) throws Exception{
          return floorPlanApiService.getFloorPlans(location.locationId)
            .compose(RxUtils.<List<FloorPlan>>flowableWithDefaultThreading());
        }
      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<List<FloorPlan>>(){
        @Override
        public void accept(@NonNull List<FloorPlan> floorPlans) throws Exception{
          if(view!=null){
            view.showRefreshing(false,false);
            //Check floor plans is greater than one
            setHasChooseFloorSpinner(floorPlans);
            view.refreshLayout(floorPlans);
          }
        }
      },new Consumer<Throwable>(){
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception{
          if(view!=null){
            view.showRefreshing(false,false);
            // Failure sends null to the layout and leaves hasChooseFloorSpinner at its previous
            // value.
            view.refreshLayout(null);
          }
          Timber.e(throwable);
        }
      }));
  }

  @Override
  public void addBeacon(ConfigurableDevice device){
    if(this.view!=null){
      this.view.showRefreshing(true,true);
    }
    // The add flow is getNextBeacon, then updateBeaconDevice, then addBeaconToServer, each started
    // from the previous step's success callback.
    getNextBeacon();
  }

  private void getNextBeacon(){
    // No schedulers are applied here, so the threads used come from the repository.
    this.disposable.add(this.beaconsRepository.getNextBeacon().subscribe(new Consumer<NextBeacon>(){
        @Override
        public void accept(@NonNull NextBeacon nextBeacon) throws Exception{
          // Stored before the device is touched, so getBeaconName returns it even if the device
          // update later fails.
          beaconName=nextBeacon.getName();
          updateBeaconDevice(getDevice(),nextBeacon);
        }
      },
      new Consumer<Throwable>(){
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception{
          if(view!=null){
            view.showRefreshing(false,false);
            view.showError(999,"Unable to retrieve beacon data from server.",
              throwable.getMessage());
          }
          Timber.e(throwable);
        }
      }));
  }

  /**
   * Marks the one failure that the retry logic repeats: settings read back from the device not
   * matching what was written.
   */
  private class BeaconException extends Exception{
    public BeaconException(String message){
      super(message);
    }
  }

  private void updateBeaconDevice(final ConfigurableDevice device, final NextBeacon beacon){
    // The range is set before the settings are written, so both the comparison and the object sent
    // to the server carry the chosen boundary range.
    beacon.setRange(getBoundaryRange());
    retryCount=0;
    this.disposable.add(addBeaconFlowable(device,beacon)
      .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>(){
        @Override
        public Publisher<?> apply(
          @io.reactivex.annotations.NonNull Flowable<Throwable> throwableObservable)
          throws Exception{
          return throwableObservable.flatMap(new Function<Throwable, Flowable<?>>(){
            @Override
            public Flowable<?> apply(@io.reactivex.annotations.NonNull Throwable throwable)
              throws Exception{
              if(throwable instanceof BeaconException){
                retryCount++;
                if(retryCount<MAX_RETRIES){
                  return Flowable.timer(3,TimeUnit.SECONDS);
                }else{
                  return Flowable.error(throwable);
                }
              }
              return Flowable.error(throwable);
            }
          });
        }
      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<NextBeacon>(){
        @Override
        public void accept(@NonNull NextBeacon nextBeacon) throws Exception{
          // Only a verified beacon reaches the server step, together with the device's MAC address
          // as a string.
          addBeaconToServer(nextBeacon,device.macAddress.toString());
        }
      },new Consumer<Throwable>(){
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception{
          if(view!=null){
            view.showRefreshing(false,false);
            view.showError(999,"Unable to update beacon to cloud.",
              throwable.getMessage());
          }
          Timber.e(throwable);
        }
      }));
  }

  /**
   * Returns a cold chain of connect, write, read back and compare. Each subscription from
   * retryWhen repeats all steps on the device.
   */
  private Flowable<NextBeacon> addBeaconFlowable(final ConfigurableDevice device,
                                                 final NextBeacon beacon){
    return this.managementDelegate.connectToDevice(device)
      .flatMap(new Function<ConfigurableDevice, Publisher<NextBeacon>>(){
        @Override
        public Publisher<NextBeacon> apply(
          @io.reactivex.annotations.NonNull ConfigurableDevice configurableDevice)
          throws Exception{
          if(beacon==null){
            return Flowable.error(new Exception("Could not connect to beacon"));
          }else{
            // Writes the beacon's settings over the connection just opened.
            return managementDelegate.updateDeviceSettings(configurableDevice,beacon);
          }
        }
      }).flatMap(new Function<NextBeacon, Publisher<NextBeacon>>(){
        @Override
        public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull NextBeacon nextBeacon)
          throws Exception{
          if(nextBeacon==null){
            return Flowable.error(new Exception("Could not update beacon"));
          }else{
            // Reads the settings back from the device so they can be checked against what was
            // requested.
            return managementDelegate.readDeviceSettings();
          }
        }
      }).flatMap(new Function<NextBeacon, Publisher<NextBeacon>>(){
        @Override
        public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull NextBeacon nextBeacon)
          throws Exception{
          if(nextBeacon==null){
            return Flowable.error(new Exception("Could not update beacon"));
          }else if(NextBeacon.compare(beacon,nextBeacon)){
            nextBeacon.setRange(beacon.getRange());
            return Flowable.just(nextBeacon);
          }else{
            // Only this mismatch error is retried; the null cases above fail at once.
            return Flowable.error(new BeaconException("Cloud failed to update"));
          }
        }
      });
  }

  private void addBeaconToServer(NextBeacon nextBeacon, String macAddress){
    // this.view is dereferenced without a check while building the request, so a view must be
    // attached when the device update succeeds.
    this.disposable.add(this.beaconsRepository.addBeacon(new DashboardBeacon(nextBeacon,
      getWorkspaceId(),macAddress,
      this.view.getFloorPlanId(), this.view.getLocationX(),
      this.view.getLocationY())).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeWith(new ResourceSubscriber<Response<ResponseBody>>(){
        @Override
        public void onNext(Response<ResponseBody> beaconResponse){
          if(!beaconResponse.isSuccessful()){
            if(view!=null){
              view.showRefreshing(false,false);
              view.showError(999,"Unable to update beacon to server.",
                beaconResponse.message());
            }
            return;
          }
          if(view!=null){
            view.showRefreshing(false,true);
          }
          // The device connection is stopped once the server has accepted the beacon.
          managementDelegate.stopDeviceConnection();
        }

        @Override
        public void onError(Throwable throwable){
          if(view!=null){
            view.showRefreshing(false,false);
            view.showError(999,"Unable to update beacon to server.",
              throwable.getMessage());
          }
          Timber.e(throwable);
        }

        @Override
        public void onComplete(){
          // The single response is handled in onNext.
        }
      }));
  }

  @Override
  public void updateBeaconWeb(final DashboardBeacon dashboardBeacon){
    if(this.view!=null){
      this.view.showRefreshing(true,false);
    }
    // The floor plan and position currently chosen in the view are written onto the beacon before
    // the update request is sent.
    dashboardBeacon.setNewLocation(this.view.getFloorPlanId(),
      this.view.getLocationX(),
      this.view.getLocationY());
    this.disposable.add(this.beaconsRepository.updateBeacon(dashboardBeacon)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeWith(new ResourceSubscriber<Response<ResponseBody>>(){
        @Override
        public void onNext(Response<ResponseBody> beaconResponse){
          if(!beaconResponse.isSuccessful()){
            if(view!=null){
              view.showRefreshing(false,false);
              view.showError(999,"Unable to update beacon.",
                beaconResponse.message());
            }
            return;
          }
          if(view!=null){
            // Starts a workspace sync so cached workspaces reflect the moved beacon before the
            // edit screen finishes.
            WorkspacesSyncService.Companion.sync(app);
            view.showRefreshing(false,false);
            view.finishEdit(dashboardBeacon);
          }
        }

        @Override
        public void onError(Throwable throwable){
          if(view!=null){
            view.showRefreshing(false,false);
            view.showError(999,"Unable to update beacon.",
              throwable.getMessage());
          }
          Timber.e(throwable);
        }

        @Override
        public void onComplete(){
          // The single response is handled in onNext.
        }
      }));
  }

  @Override
  public int convertProgressToRange(int min){
    if(min==0){
      return 1;
    }else if(min==1){
      return 2;
    }else if(min==2){
      return 5;
    }else if(min==3){
      return 10;
    }else if(min==4){
      return 15;
    }else if(min==5){
      return 20;
    }
    return min;
  }

  @Override
  public int convertRangeToProgress(int boundaryRange){
    if(boundaryRange==1){
      return 0;
    }else if(boundaryRange==2){
      return 1;
    }else if(boundaryRange==5){
      return 2;
    }else if(boundaryRange==10){
      return 3;
    }else if(boundaryRange==15){
      return 4;
    }else if(boundaryRange==20){
      return 5;
    }
    return boundaryRange;
  }

}
