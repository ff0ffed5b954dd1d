/*
 * Dagger members injector that sets BookingService's bookingRepository from a provider, calling
 * get on that provider at every injection.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.bookings.BookingsRepository;

public final class BookingService_MembersInjector implements MembersInjector<BookingService> {
  private final Provider<BookingsRepository> bookingRepositoryProvider;

  public BookingService_MembersInjector(Provider<BookingsRepository> bookingRepositoryProvider) {
    this.bookingRepositoryProvider = bookingRepositoryProvider;
  }

  public static MembersInjector<BookingService> create(
      Provider<BookingsRepository> bookingRepositoryProvider) {
    return new BookingService_MembersInjector(bookingRepositoryProvider);
  }

  @Override
  public void injectMembers(BookingService instance) {
    // A null service is rejected before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bookingRepository = bookingRepositoryProvider.get();
  }

  /**
   * Sets the one field without checking for null, so a null instance throws on the assignment.
   */
  public static void injectBookingRepository(
      BookingService instance, Provider<BookingsRepository> bookingRepositoryProvider) {
    instance.bookingRepository = bookingRepositoryProvider.get();
  }
}
