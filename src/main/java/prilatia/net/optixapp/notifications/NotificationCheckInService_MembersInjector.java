/*
 * Injects the venue and user repositories into a NotificationCheckInService. The stored providers
 * serve injectMembers, which sets both fields. The two static methods each set a single field from
 * a provider passed in.
 */
package prilatia.net.optixapp.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Fills the two repository fields of a NotificationCheckInService; the providers are taken in the
 * order venue, user.
 */
public final class NotificationCheckInService_MembersInjector
    implements MembersInjector<NotificationCheckInService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public NotificationCheckInService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<NotificationCheckInService> create(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new NotificationCheckInService_MembersInjector(
        venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationCheckInService instance) {
    // A null target is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // User is assigned before venue, the reverse of the constructor order. Each provider is called
    // once per injection, so a throwing user provider leaves venueRepository unset.
    instance.userRepository = userRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Sets only userRepository. instance is not null-checked, so a null service throws
   * NullPointerException on the write, after the provider has been called.
   */
  public static void injectUserRepository(
      NotificationCheckInService instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Does the same for venueRepository alone and leaves the user field unchanged.
   */
  public static void injectVenueRepository(
      NotificationCheckInService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
