/*
 * Dagger members injector for VenueLocationSelectionFragment. After rejecting a null instance,
 * injectMembers sets the fragment's venueRepository and userRepository fields, querying each
 * provider once per call. The static create method is a factory that builds the injector from the
 * two providers.
 */
package prilatia.net.optixapp.venue.venueLocation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class VenueLocationSelectionFragment_MembersInjector implements MembersInjector<VenueLocationSelectionFragment> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public VenueLocationSelectionFragment_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<VenueLocationSelectionFragment> create(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new VenueLocationSelectionFragment_MembersInjector(
        venueRepositoryProvider,
        userRepositoryProvider);
  }

  @Override
  public void injectMembers(VenueLocationSelectionFragment instance) {
    // A null fragment fails here, so no provider is queried for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fragment has no base-class injector, so both fields are assigned directly.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
