/*
 * Dagger members injector for GenericActivity. It keeps one provider for each injected field and
 * fills the activity's package-visible fields with values from those providers. injectMembers sets
 * all three fields at once, and the static helpers set a single field each. Each call takes a new
 * get() from the provider, so what it returns depends on the provider's binding.
 */
package prilatia.net.optixapp.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class GenericActivity_MembersInjector implements MembersInjector<GenericActivity> {

  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public GenericActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<GenericActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new GenericActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(GenericActivity instance) {
    // A null activity fails immediately with a message rather than at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.optixDb = optixDbProvider.get();
    instance.persistenceUtil = persistenceUtilProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Sets only this field from its provider; the other two are left unchanged.
   */
  public static void injectOptixDb(GenericActivity instance, Provider<OptixDb> optixDbProvider) {
    instance.optixDb = optixDbProvider.get();
  }

  public static void injectPersistenceUtil(
      GenericActivity instance, Provider<PersistenceUtil> persistenceUtilProvider) {
    instance.persistenceUtil = persistenceUtilProvider.get();
  }

  public static void injectVenueRepository(
      GenericActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
