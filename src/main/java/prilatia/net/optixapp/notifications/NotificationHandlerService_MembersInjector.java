/*
 * Injects the venue repository into a NotificationHandlerService. This happens either through
 * injectMembers with the stored provider or through the static method with a provider passed in.
 */
package prilatia.net.optixapp.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Fills the venue repository field of a NotificationHandlerService.
 */
public final class NotificationHandlerService_MembersInjector
    implements MembersInjector<NotificationHandlerService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  public NotificationHandlerService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<NotificationHandlerService> create(
      Provider<VenueRepository> venueRepositoryProvider) {
    return new NotificationHandlerService_MembersInjector(venueRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationHandlerService instance) {
    // A null target is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is called once per injection, and the field gets whatever instance it returns,
    // whether shared or new.
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Needs no injector instance. It makes no null check, so a null service throws
   * NullPointerException at the field write.
   */
  public static void injectVenueRepository(
      NotificationHandlerService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
