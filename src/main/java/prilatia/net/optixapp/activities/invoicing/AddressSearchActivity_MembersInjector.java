/*
 * Dagger members injector that fills the injected members of AddressSearchActivity from providers.
 * injectMembers first sets the OptixDb, PersistenceUtil and VenueRepository members through
 * GenericActivity's injector, then sets app from its provider, asking each provider for a value
 * once per call. A null activity is rejected with a NullPointerException before any member is
 * touched. injectApp sets only app, for code that injects that single field on its own.
 */
package prilatia.net.optixapp.activities.invoicing;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class AddressSearchActivity_MembersInjector implements MembersInjector<AddressSearchActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public AddressSearchActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<AddressSearchActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new AddressSearchActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(AddressSearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // app has to be in place before onCreate builds the view model, which is why the activity
    // calls inject before creating it.
    instance.app = appProvider.get();
  }

  public static void injectApp(
      AddressSearchActivity instance, Provider<PrilatiaApplication> appProvider) {
    // Writes the package-visible field directly, which is why app in the activity is not private.
    instance.app = appProvider.get();
  }
}
