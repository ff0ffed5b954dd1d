/*
 * Injects a FeedDetailActivity. The GenericActivity fields (database, persistence helper and venue
 * repository) are filled through GenericActivity_MembersInjector's static helpers. Then the
 * activity's own feedRepository field is set from its Provider. The four Providers are stored by
 * create and resolved only when injectMembers runs, so the activity must not touch these fields
 * before injection.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedDetailActivity_MembersInjector implements MembersInjector<FeedDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  public FeedDetailActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  public static MembersInjector<FeedDetailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new FeedDetailActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, feedRepositoryProvider);
  }

  /**
   * A null instance fails fast with a message. Otherwise the inherited fields are set first and
   * the subclass field last, and a throwing Provider leaves any fields after it unassigned.
   */
  @Override
  public void injectMembers(FeedDetailActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The feed repository is the only field assigned directly. The venue repository reaches this
    // activity only through the inherited injection above.
    instance.feedRepository = feedRepositoryProvider.get();
  }
}
