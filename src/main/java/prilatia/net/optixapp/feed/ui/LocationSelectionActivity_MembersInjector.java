/*
 * Injects a LocationSelectionActivity from three Providers. The database and persistence helpers
 * go through GenericActivity_MembersInjector. A single VenueRepository Provider serves both the
 * inherited venue repository field and the activity's own venueRepo field. injectMembers must run
 * before the activity reads any of these fields.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LocationSelectionActivity_MembersInjector
    implements MembersInjector<LocationSelectionActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  /**
   * One Provider backs two fields. Each injection queries it twice, so venueRepo and the inherited
   * field refer to the same object only when the Provider returns a shared instance.
   */
  private final Provider<VenueRepository> venueRepoAndVenueRepositoryProvider;

  public LocationSelectionActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepoAndVenueRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepoAndVenueRepositoryProvider = venueRepoAndVenueRepositoryProvider;
  }

  public static MembersInjector<LocationSelectionActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepoAndVenueRepositoryProvider) {
    return new LocationSelectionActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepoAndVenueRepositoryProvider);
  }

  @Override
  public void injectMembers(LocationSelectionActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields come first, in the same order as the other activity injectors: database,
    // persistence helper, then venue repository.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(
        instance, venueRepoAndVenueRepositoryProvider);
    // This is the second call to the same Provider in one injection. It assigns the subclass field
    // after the inherited venue field has already been set.
    instance.venueRepo = venueRepoAndVenueRepositoryProvider.get();
  }
}
