/*
 * Fills the dependency fields of a FeedFragment that was created elsewhere, not through a
 * constructor. create stores seven Providers. injectMembers later pulls one value from each and
 * writes it straight into the fragment's fields, so those fields must be reachable from this
 * package. The fragment must not read these fields before injection runs. Each injection call asks
 * the Providers again, so injecting the same fragment twice can replace its references.
 */
package prilatia.net.optixapp.feed;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedFragment_MembersInjector implements MembersInjector<FeedFragment> {
  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<BeaconsRepository> beaconsRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<VenueRepository> venueRepoProvider;

  private final Provider<BookingsRepository> bookingRepoProvider;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * The Picasso image-loading instance assigned to the fragment's picasso field.
   */
  private final Provider<Picasso> picassoProvider;

  public FeedFragment_MembersInjector(
      Provider<FeedRepository> feedRepoProvider,
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider) {
    this.feedRepoProvider = feedRepoProvider;
    this.beaconsRepoProvider = beaconsRepoProvider;
    this.userRepoProvider = userRepoProvider;
    this.venueRepoProvider = venueRepoProvider;
    this.bookingRepoProvider = bookingRepoProvider;
    this.appProvider = appProvider;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<FeedFragment> create(
      Provider<FeedRepository> feedRepoProvider,
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider) {
    return new FeedFragment_MembersInjector(
        feedRepoProvider,
        beaconsRepoProvider,
        userRepoProvider,
        venueRepoProvider,
        bookingRepoProvider,
        appProvider,
        picassoProvider);
  }

  /**
   * Rejects null up front so the failure names its cause instead of surfacing at the first field
   * write. Fields are then assigned in a fixed order, and a Provider that throws leaves every
   * later field unset.
   */
  @Override
  public void injectMembers(FeedFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.feedRepo = feedRepoProvider.get();
    instance.beaconsRepo = beaconsRepoProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.venueRepo = venueRepoProvider.get();
    instance.bookingRepo = bookingRepoProvider.get();
    instance.app = appProvider.get();
    instance.picasso = picassoProvider.get();
  }
}
