/*
 * Copies six dependencies from their providers into the matching fields of a HomepageFragment. The
 * providers are handed in once, through the constructor or the static create method, and kept in
 * final fields. Each injectMembers call asks every provider for a value and assigns it straight to
 * the fragment, so those fields must be visible to this package. Nothing is set on the fragment
 * until injectMembers runs.
 */
package prilatia.net.optixapp.homepage.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class HomepageFragment_MembersInjector implements MembersInjector<HomepageFragment> {
  private final Provider<BeaconsRepository> beaconsRepoProvider;

  private final Provider<BookingsRepository> bookingRepoProvider;

  private final Provider<VenueRepository> venueRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<CanvasMemoryCache> canvasMemoryCacheProvider;

  private final Provider<AuthManager> authManagerProvider;

  public HomepageFragment_MembersInjector(
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<CanvasMemoryCache> canvasMemoryCacheProvider,
      Provider<AuthManager> authManagerProvider) {
    this.beaconsRepoProvider = beaconsRepoProvider;
    this.bookingRepoProvider = bookingRepoProvider;
    this.venueRepoProvider = venueRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.canvasMemoryCacheProvider = canvasMemoryCacheProvider;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Static alternative to the constructor that takes the same six providers in the same order and
   * returns the injector typed only as MembersInjector.
   */
  public static MembersInjector<HomepageFragment> create(
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<CanvasMemoryCache> canvasMemoryCacheProvider,
      Provider<AuthManager> authManagerProvider) {
    return new HomepageFragment_MembersInjector(
        beaconsRepoProvider,
        bookingRepoProvider,
        venueRepoProvider,
        userRepoProvider,
        canvasMemoryCacheProvider,
        authManagerProvider);
  }

  @Override
  public void injectMembers(HomepageFragment instance) {
    // A null target fails fast with NullPointerException before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are called in field order, beacons first and auth manager last. If one throws, the
    // fields assigned before it keep their new values and the later ones stay as they were.
    instance.beaconsRepo = beaconsRepoProvider.get();
    instance.bookingRepo = bookingRepoProvider.get();
    instance.venueRepo = venueRepoProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.canvasMemoryCache = canvasMemoryCacheProvider.get();
    instance.authManager = authManagerProvider.get();
  }
}
