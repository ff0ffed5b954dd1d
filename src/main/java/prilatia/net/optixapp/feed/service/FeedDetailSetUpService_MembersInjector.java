/*
 * Sets the venue, feed and user repository fields of a FeedDetailSetUpService after the service
 * has been created, because it receives these dependencies through fields. create wraps three
 * Providers. injectMembers reads each Provider once and assigns the result, so the service must be
 * injected before it uses any of these fields.
 */
package prilatia.net.optixapp.feed.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedDetailSetUpService_MembersInjector
    implements MembersInjector<FeedDetailSetUpService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public FeedDetailSetUpService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<FeedDetailSetUpService> create(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new FeedDetailSetUpService_MembersInjector(
        venueRepositoryProvider, feedRepositoryProvider, userRepositoryProvider);
  }

  /**
   * A null instance is rejected with an explicit message. Otherwise each Provider is queried once
   * per call, in the order venue, feed, user.
   */
  @Override
  public void injectMembers(FeedDetailSetUpService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
    instance.feedRepository = feedRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
