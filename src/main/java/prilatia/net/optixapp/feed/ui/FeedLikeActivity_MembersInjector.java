/*
 * Performs field injection for FeedLikeActivity the same way as the feed detail injector. Three
 * GenericActivity fields go through the shared static helpers, and the feed repository is assigned
 * directly. The Providers passed to create stay unresolved until injectMembers, which queries each
 * once per call.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedLikeActivity_MembersInjector implements MembersInjector<FeedLikeActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  public FeedLikeActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  public static MembersInjector<FeedLikeActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new FeedLikeActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, feedRepositoryProvider);
  }

  /**
   * Throws NullPointerException for a null target before any Provider is used.
   */
  @Override
  public void injectMembers(FeedLikeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited database, persistence and venue fields are set before the subclass field,
    // matching the other activity injectors in this package.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The feed repository is fetched fresh on each injection, so it is shared across activities
    // only if its Provider is scoped to return one instance.
    instance.feedRepository = feedRepositoryProvider.get();
  }
}
