/*
 * Builds a ReportFeedbackSummaryViewModel on demand, passing the application and VenueRepository
 * taken from its providers to the constructor. Each get() queries both providers again and
 * constructs a new view model, so nothing is shared between calls.
 */
package prilatia.net.optixapp.venue.feedback;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ReportFeedbackSummaryViewModel_Factory implements Factory<ReportFeedbackSummaryViewModel> {
  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<VenueRepository> repositoryProvider;

  public ReportFeedbackSummaryViewModel_Factory(
      Provider<PrilatiaApplication> appProvider,
      Provider<VenueRepository> repositoryProvider) {
    this.appProvider = appProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ReportFeedbackSummaryViewModel get() {
    return new ReportFeedbackSummaryViewModel(appProvider.get(), repositoryProvider.get());
  }

  /**
   * Static shortcut for the constructor, returning the instance typed as a Factory.
   */
  public static Factory<ReportFeedbackSummaryViewModel> create(
      Provider<PrilatiaApplication> appProvider,
      Provider<VenueRepository> repositoryProvider) {
    return new ReportFeedbackSummaryViewModel_Factory(appProvider, repositoryProvider);
  }
}
