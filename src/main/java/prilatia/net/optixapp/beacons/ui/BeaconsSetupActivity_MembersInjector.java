/*
 * Fills BeaconsSetupActivity's injected fields from providers. The three fields declared on
 * GenericActivity go through GenericActivity_MembersInjector, then the five fields of the activity
 * itself are assigned straight from their providers. The VenueRepository provider supplies both
 * the parent's field and the activity's own field, with a separate get() for each. The static
 * inject methods let a single field be filled on its own.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * The providers are stored once and read on each injectMembers call, so every injection draws
 * fresh values from them.
 */
public final class BeaconsSetupActivity_MembersInjector implements MembersInjector<BeaconsSetupActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<VenueManager> venueManagerProvider;

  /**
   * The parameter order is the order create expects; the parent's three providers come first.
   */
  public BeaconsSetupActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<VenueManager> venueManagerProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
    this.retrofitProvider = retrofitProvider;
    this.appProvider = appProvider;
    this.venueManagerProvider = venueManagerProvider;
  }

  /**
   * Factory used in place of the constructor; it passes the same seven providers in the same
   * order.
   */
  public static MembersInjector<BeaconsSetupActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new BeaconsSetupActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        beaconsRepositoryProvider,
        retrofitProvider,
        appProvider,
        venueManagerProvider);
  }

  @Override
  public void injectMembers(BeaconsSetupActivity instance) {
    // A null activity fails at once rather than partway through the field assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are filled before the activity's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.beaconsRepository = beaconsRepositoryProvider.get();
    // A second get() on the same provider fills the activity's own venueRepository field, separate
    // from the parent's field set just above.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.retrofit = retrofitProvider.get();
    instance.app = appProvider.get();
    instance.venueManager = venueManagerProvider.get();
  }

  /**
   * Each helper sets one field from one provider, for callers that inject fields one at a time.
   */
  public static void injectBeaconsRepository(
      BeaconsSetupActivity instance, Provider<BeaconsRepository> beaconsRepositoryProvider) {
    instance.beaconsRepository = beaconsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      BeaconsSetupActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectRetrofit(
      BeaconsSetupActivity instance, Provider<Retrofit> retrofitProvider) {
    instance.retrofit = retrofitProvider.get();
  }

  public static void injectApp(
      BeaconsSetupActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectVenueManager(
      BeaconsSetupActivity instance, Provider<VenueManager> venueManagerProvider) {
    instance.venueManager = venueManagerProvider.get();
  }
}
