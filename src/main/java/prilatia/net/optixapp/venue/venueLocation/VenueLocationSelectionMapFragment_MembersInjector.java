/*
 * Dagger members injector for VenueLocationSelectionMapFragment. It works the same way as the list
 * fragment's injector: it rejects a null instance, then sets venueRepository and userRepository
 * from their providers, querying each provider once per injectMembers call. The static create
 * method is the factory.
 */
package prilatia.net.optixapp.venue.venueLocation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class VenueLocationSelectionMapFragment_MembersInjector implements MembersInjector<VenueLocationSelectionMapFragment> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public VenueLocationSelectionMapFragment_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<VenueLocationSelectionMapFragment> create(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new VenueLocationSelectionMapFragment_MembersInjector(
        venueRepositoryProvider,
        userRepositoryProvider);
  }

  @Override
  public void injectMembers(VenueLocationSelectionMapFragment instance) {
    // A null fragment fails here with an explicit message before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are set directly on the fragment; there is no base-class injection step.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
