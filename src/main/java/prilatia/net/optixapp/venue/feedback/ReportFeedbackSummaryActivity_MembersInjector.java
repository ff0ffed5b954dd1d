/*
 * Fills the @Inject fields of ReportFeedbackSummaryActivity from four Providers passed to the
 * constructor or to create. injectMembers first runs the GenericActivity injections for OptixDb,
 * PersistenceUtil and VenueRepository, then sets this class's own venueRepository and app fields.
 * The static injectVenueRepository and injectApp set one field each. It has to run before onCreate
 * builds the view model from app and venueRepository.
 */
package prilatia.net.optixapp.venue.feedback;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ReportFeedbackSummaryActivity_MembersInjector implements MembersInjector<ReportFeedbackSummaryActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public ReportFeedbackSummaryActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<ReportFeedbackSummaryActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new ReportFeedbackSummaryActivity_MembersInjector(
        optixDbProvider, 
        persistenceUtilProvider, 
        venueRepositoryProvider, 
        appProvider);
  }

  @Override
  public void injectMembers(ReportFeedbackSummaryActivity instance) {
    // A null instance fails with NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The provider is queried again here, so the GenericActivity field and this class's field each
    // get the value of a separate get() call.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
  }

  public static void injectVenueRepository(
      ReportFeedbackSummaryActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    // Fills only venueRepository, with no null check on instance.
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      ReportFeedbackSummaryActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
