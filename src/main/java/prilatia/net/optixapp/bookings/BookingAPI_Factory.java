/*
 * Supplies BookingAPI instances for dependency injection. It holds one Provider for each
 * constructor dependency, and get() resolves all four providers each time it is called.
 */
package prilatia.net.optixapp.bookings;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;

/**
 * Stores the providers rather than resolved values, so lookup happens only when a BookingAPI is
 * requested.
 */
public final class BookingAPI_Factory implements Factory<BookingAPI> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<AuthManager> authProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public BookingAPI_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authProvider,
      Provider<VenueManager> venueManagerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.appProvider = appProvider;
    this.authProvider = authProvider;
    this.venueManagerProvider = venueManagerProvider;
  }

  @Override
  public BookingAPI get() {
    // Calls each provider once per invocation and passes the results in constructor order:
    // retrofit, application, auth, venue manager.
    return new BookingAPI(retrofitProvider.get(), appProvider.get(), authProvider.get(), venueManagerProvider.get());
  }

  /**
   * Static entry point that wraps the four providers in a new factory, with the same parameter
   * order as the constructor.
   */
  public static Factory<BookingAPI> create(
      Provider<Retrofit> retrofitProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new BookingAPI_Factory(retrofitProvider, appProvider, authProvider, venueManagerProvider);
  }
}
