/*
 * Injects the venue and bookings repositories into a NotificationBookingExtendService. The
 * providers are stored once. injectMembers fills both fields, while the two static methods each
 * set one field from a provider passed in, for callers that inject the fields separately.
 */
package prilatia.net.optixapp.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Fills the two repository fields of a NotificationBookingExtendService; the providers are taken
 * in the order venue, bookings.
 */
public final class NotificationBookingExtendService_MembersInjector
    implements MembersInjector<NotificationBookingExtendService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  public NotificationBookingExtendService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
  }

  public static MembersInjector<NotificationBookingExtendService> create(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider) {
    return new NotificationBookingExtendService_MembersInjector(
        venueRepositoryProvider, bookingRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationBookingExtendService instance) {
    // A null target is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Bookings is assigned first, then venue, which is the reverse of the constructor's argument
    // order. Each provider is called once per injection.
    instance.bookingRepository = bookingRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Unlike injectMembers, this makes no null check on instance. The provider is still called, and
   * the field write then throws NullPointerException.
   */
  public static void injectBookingRepository(
      NotificationBookingExtendService instance,
      Provider<BookingsRepository> bookingRepositoryProvider) {
    instance.bookingRepository = bookingRepositoryProvider.get();
  }

  /**
   * Sets only the venue field and leaves the bookings field as it was.
   */
  public static void injectVenueRepository(
      NotificationBookingExtendService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
