/*
 * Dagger members injector that sets EmailDeepLinkService's venueRepository from a provider,
 * calling get on that provider at every injection.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.venue.VenueRepository;

public final class EmailDeepLinkService_MembersInjector
    implements MembersInjector<EmailDeepLinkService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  public EmailDeepLinkService_MembersInjector(Provider<VenueRepository> venueRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<EmailDeepLinkService> create(
      Provider<VenueRepository> venueRepositoryProvider) {
    return new EmailDeepLinkService_MembersInjector(venueRepositoryProvider);
  }

  @Override
  public void injectMembers(EmailDeepLinkService instance) {
    // A null target is rejected before the provider is queried, so the provider is never called
    // for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
