/*
 * Builds the app's repositories, plus one storage object, from infrastructure supplied by the
 * graph, including the PersistenceModule and NetworkModule bindings it brings in. Each @Provides
 * method takes what it needs, such as the application, Retrofit, caches and managers, as
 * parameters and constructs one object. Every method is @Singleton, so within a @Singleton
 * component each result, and any helper objects built inside its method, is created once on first
 * request and then reused. Several repositories take the same types, AuthManager, VenueManager and
 * MemoryCache, so they share that state whenever those bindings are themselves scoped.
 */
package prilatia.net.optixapp.injector;

import com.apollographql.apollo.ApolloClient;
import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.connect.data.ConnectAPI;
import prilatia.net.optixapp.connect.data.ConnectDatabase;
import prilatia.net.optixapp.connect.data.ConnectMemoryCache;
import prilatia.net.optixapp.connect.data.ConnectRemoteServer;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.feed.FeedMemoryCache;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.plans.PlansApi;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.TeamsMemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * includes makes the bindings of PersistenceModule and NetworkModule available wherever DataModule
 * is installed, so those bindings can satisfy the parameters of the methods below.
 */
@Module(
        includes = {
                PersistenceModule.class,
                NetworkModule.class
        }
)
public class DataModule {

    @Provides
    @Singleton
    public VenueRepository provideVenueRepository(PrilatiaApplication app, Retrofit retrofit, ApolloClient apolloClient,
                                                  VenueManager venueManager, AuthManager authManager, MemoryCache memoryCache, DiskCache diskCache, CanvasMemoryCache canvasMemoryCache) {
        return new VenueRepository(app, venueManager, authManager, retrofit, apolloClient, memoryCache, diskCache, canvasMemoryCache);
    }

    @Provides
    @Singleton
    public UserRepository provideUserRepository(PrilatiaApplication app, Retrofit retrofit,
                                                PersistenceUtil persistenceUtil, AuthManager authManager,
                                                VenueManager venueManager) {
        return new UserRepository(app, retrofit, persistenceUtil, authManager, venueManager);
    }

    @Provides
    @Singleton
    public BeaconsRepository provideBeaconsRepository(PrilatiaApplication app, Retrofit retrofit,
                                                      Gson gson, VenueManager venueManager) {
        return new BeaconsRepository(app, retrofit, gson, venueManager);
    }

    @Provides
    @Singleton
    public ConnectRepository provideConnectRepository(PrilatiaApplication app, OptixDb optixDb, PersistenceUtil persistenceUtil, Retrofit retrofit, MemoryCache memoryCache, TimeSource timeSource){
        // Connect data is layered into three parts: a Retrofit-built ConnectAPI implementation for
        // the network, ConnectDatabase over OptixDb and PersistenceUtil for local storage, and
        // ConnectMemoryCache for in-memory entries. These parts are constructed here rather than
        // taken from the graph, so they are created once together with the repository and this
        // module shares them with nothing else.
        ConnectRemoteServer remoteServer = new ConnectRemoteServer(retrofit.create(ConnectAPI.class));
        ConnectDatabase database = new ConnectDatabase(optixDb, persistenceUtil);
        ConnectMemoryCache connectMemoryCache = new ConnectMemoryCache(memoryCache, timeSource);
        return new ConnectRepository(app, remoteServer, database, connectMemoryCache);
    }

    @Provides
    @Singleton
    public MeasurementsStorage provideMeasurementsStorage(PrilatiaApplication app) {
        // Unlike the other methods, this one creates its own TimeSource and RxLocationProvider
        // instead of receiving them as parameters, so changing the TimeSource binding in the graph
        // does not affect MeasurementsStorage.
        return new MeasurementsStorage(app, new TimeSource(), new RxLocationProvider(app));
    }

    @Provides
    @Singleton
    public BookingsRepository provideBookingRepository(PrilatiaApplication app, Retrofit retrofit,
                                                        MemoryCache memoryCache, AuthManager authManager,
                                                        VenueManager venueManager) {
        return new BookingsRepository(app, retrofit, memoryCache, authManager, venueManager);
    }

    @Provides
    @Singleton
    public TeamRepository provideTeamRepository(PrilatiaApplication app, Retrofit retrofit, AuthManager authManager,
                                                VenueManager venueManager, MemoryCache memoryCache, TimeSource timeSource) {
        // TeamsMemoryCache, like FeedMemoryCache and ConnectMemoryCache, wraps the injected
        // MemoryCache together with the injected TimeSource, so these caches all read time from
        // the same binding.
        TeamsMemoryCache teamsMemoryCache = new TeamsMemoryCache(memoryCache, timeSource);
        return new TeamRepository(app, retrofit, authManager, venueManager, teamsMemoryCache);
    }

    @Provides
    @Singleton
    public FeedRepository provideFeedRepository(Retrofit retrofit, VenueManager venueManager,
                                                AuthManager authManager, MemoryCache memoryCache, TimeSource timeSource) {
        return new FeedRepository(retrofit, authManager, venueManager, new FeedMemoryCache(memoryCache, timeSource));
    }

    @Provides
    @Singleton
    public PlansRepository providePlansRepository(PrilatiaApplication app, Retrofit retrofit, AuthManager authManager) {
        // PlansApi is built here from Retrofit and AuthManager, and the same AuthManager instance
        // is also passed to the repository.
        return new PlansRepository(new PlansApi(retrofit, authManager), authManager);
    }

    @Provides
    @Singleton
    public PaymentRepository providePaymentRepository(PrilatiaApplication app, Retrofit retrofit, AuthManager authManager,
                                                      VenueManager venueManager) {
        return new PaymentRepository(app, retrofit, authManager, venueManager);
    }

}
