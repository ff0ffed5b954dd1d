/*
 * Assigns the feed and venue repository fields of a FeedListDownloaderService from two stored
 * Providers. Nothing is resolved when create runs. The Providers are called only inside
 * injectMembers, once each per call, so the service's repositories exist only after that call
 * completes.
 */
package prilatia.net.optixapp.feed.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedListDownloaderService_MembersInjector
    implements MembersInjector<FeedListDownloaderService> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public FeedListDownloaderService_MembersInjector(
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<FeedListDownloaderService> create(
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new FeedListDownloaderService_MembersInjector(
        feedRepositoryProvider, venueRepositoryProvider);
  }

  /**
   * The null check comes first, so no Provider is called for an invalid target.
   */
  @Override
  public void injectMembers(FeedListDownloaderService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.feedRepository = feedRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
