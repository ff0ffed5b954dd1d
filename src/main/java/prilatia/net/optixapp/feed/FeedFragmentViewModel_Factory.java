/*
 * Builds FeedFragmentViewModel instances for Dagger. The factory holds seven Providers, one for
 * each constructor argument, and keeps them unresolved. Each get call asks every Provider for a
 * value and passes the values by position to the view model constructor. Nothing is cached here,
 * so whether view models share repositories or the application object depends on how each Provider
 * is bound. The static create method and the public constructor build the same factory.
 */
package prilatia.net.optixapp.feed;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedFragmentViewModel_Factory implements Factory<FeedFragmentViewModel> {
  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * Supplies the flag passed as the last constructor argument. Like the other Providers, it is
   * queried again on every get call.
   */
  private final Provider<Boolean> disableInitialLoadingProvider;

  public FeedFragmentViewModel_Factory(
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<Boolean> disableInitialLoadingProvider) {
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.appProvider = appProvider;
    this.disableInitialLoadingProvider = disableInitialLoadingProvider;
  }

  @Override
  public FeedFragmentViewModel get() {
    // Arguments go in a fixed order: beacons, venue, bookings, user, feed, application, then the
    // flag. Each Provider is called once per get, so two view models from the same factory hold
    // the same dependency objects only where a Provider returns a shared instance.
    return new FeedFragmentViewModel(
        beaconsRepositoryProvider.get(),
        venueRepositoryProvider.get(),
        bookingRepositoryProvider.get(),
        userRepositoryProvider.get(),
        feedRepositoryProvider.get(),
        appProvider.get(),
        disableInitialLoadingProvider.get());
  }

  /**
   * Returns the factory typed as the Factory interface, so callers depend only on get. The
   * Providers are stored, not invoked, so no dependency is created until get runs.
   */
  public static Factory<FeedFragmentViewModel> create(
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<Boolean> disableInitialLoadingProvider) {
    return new FeedFragmentViewModel_Factory(
        beaconsRepositoryProvider,
        venueRepositoryProvider,
        bookingRepositoryProvider,
        userRepositoryProvider,
        feedRepositoryProvider,
        appProvider,
        disableInitialLoadingProvider);
  }
}
