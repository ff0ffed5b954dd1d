/*
 * Injects a CanvasWebViewActivity from five providers. The database, persistence and venue
 * repository fields it shares with GenericActivity are set through
 * GenericActivity_MembersInjector's static helpers. Its own auth manager, canvas memory cache and
 * venue repository fields are assigned directly. The providers are captured once, through the
 * constructor or create, and are read again on each injectMembers call.
 */
package prilatia.net.optixapp.canvas.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class CanvasWebViewActivity_MembersInjector implements MembersInjector<CanvasWebViewActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<CanvasMemoryCache> canvasMemoryCacheProvider;

  public CanvasWebViewActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<CanvasMemoryCache> canvasMemoryCacheProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.authManagerProvider = authManagerProvider;
    this.canvasMemoryCacheProvider = canvasMemoryCacheProvider;
  }

  public static MembersInjector<CanvasWebViewActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<CanvasMemoryCache> canvasMemoryCacheProvider) {
    return new CanvasWebViewActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        authManagerProvider,
        canvasMemoryCacheProvider);
  }

  @Override
  public void injectMembers(CanvasWebViewActivity instance) {
    // A null target fails with a NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Within one call the base-class fields are filled first, then the activity's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.authManager = authManagerProvider.get();
    instance.canvasMemoryCache = canvasMemoryCacheProvider.get();
    // The venue repository provider has already been passed to the base-class helper above, and it
    // is read again here through a separate get call for this class's own venueRepository field.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
