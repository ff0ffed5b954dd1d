/*
 * Fills the dependency fields of a MultiDeskSelectionActivity from five providers supplied at
 * construction. injectMembers rejects a null activity. It then forwards the database, persistence
 * and venue providers to the GenericActivity_MembersInjector helpers. Last, it reads the venue,
 * booking and user providers into the activity's own fields.
 */
package prilatia.net.optixapp.bookings.desk;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MultiDeskSelectionActivity_MembersInjector implements MembersInjector<MultiDeskSelectionActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  /**
   * Used twice per injection: it is forwarded to the helper and is also read with get() for the
   * activity's venueRepository field.
   */
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  private final Provider<UserRepository> userRepoProvider;

  public MultiDeskSelectionActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepoProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
    this.userRepoProvider = userRepoProvider;
  }

  public static MembersInjector<MultiDeskSelectionActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepoProvider) {
    return new MultiDeskSelectionActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingRepositoryProvider,
        userRepoProvider);
  }

  @Override
  public void injectMembers(MultiDeskSelectionActivity instance) {
    // Thrown before any provider is used, so a null activity leaves every provider untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // A second, separate use of the venue provider; whether this value matches what the helper
    // obtains depends on the provider's binding, so under a binding that creates new objects the
    // two can differ.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.bookingRepository = bookingRepositoryProvider.get();
    // Fields are set in the listed order; if a get() throws, earlier fields stay set and later
    // ones stay unset.
    instance.userRepo = userRepoProvider.get();
  }
}
