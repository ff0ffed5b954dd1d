/*
 * Injects seven repositories into a MenuFragment's fields. The constructor and create() take the
 * providers in one fixed order: connect, beacons, bookings, venue, user, payment, plans.
 * injectMembers assigns them in that same order. The fields are written directly rather than
 * through setters, so they must stay visible from this package. The injector keeps no state beyond
 * the providers, so one injector can serve many fragments.
 */
package prilatia.net.optixapp.menu;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Writes the seven repository fields straight into the fragment; each injection calls each
 * provider once.
 */
public final class MenuFragment_MembersInjector implements MembersInjector<MenuFragment> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  /**
   * Callers of create() depend on this argument order. Each provider is only stored here and is
   * not called until injectMembers runs.
   */
  public MenuFragment_MembersInjector(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  /**
   * Static entry point that only forwards to the constructor. It returns the MembersInjector
   * interface, so callers do not depend on this class.
   */
  public static MembersInjector<MenuFragment> create(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    return new MenuFragment_MembersInjector(
        connectRepositoryProvider,
        beaconsRepositoryProvider,
        bookingRepositoryProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(MenuFragment instance) {
    // A null fragment throws before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is called exactly once per injection, so whether two fragments share a
    // repository depends on the provider, not on this method. If a provider throws, the earlier
    // fields stay set and the later ones are left untouched.
    instance.connectRepository = connectRepositoryProvider.get();
    instance.beaconsRepository = beaconsRepositoryProvider.get();
    instance.bookingRepository = bookingRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
