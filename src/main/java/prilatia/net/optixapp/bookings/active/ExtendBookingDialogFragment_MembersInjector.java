/*
 * Sets the app and bookingsRepository fields of an ExtendBookingDialogFragment from two Dagger
 * providers. Each injectMembers call asks both providers for a value with get(), so whether
 * fragments share instances depends on the providers' scoping.
 */
package prilatia.net.optixapp.bookings.active;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;

public final class ExtendBookingDialogFragment_MembersInjector implements MembersInjector<ExtendBookingDialogFragment> {
  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  public ExtendBookingDialogFragment_MembersInjector(
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    this.appProvider = appProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  }

  public static MembersInjector<ExtendBookingDialogFragment> create(
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    return new ExtendBookingDialogFragment_MembersInjector(appProvider, bookingsRepositoryProvider);
  }

  @Override
  public void injectMembers(ExtendBookingDialogFragment instance) {
    // A null instance is rejected before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }
}
