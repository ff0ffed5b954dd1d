/*
 * Injects a PresenceFilterFragment's two repository fields from the providers it is given. The
 * providers are kept from construction, and each injectMembers call pulls a value from each one
 * and assigns it straight to the fragment's fields.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PresenceFilterFragment_MembersInjector implements MembersInjector<PresenceFilterFragment> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public PresenceFilterFragment_MembersInjector(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    this.connectRepositoryProvider = connectRepositoryProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  /**
   * Static factory with the same effect as calling the constructor directly.
   */
  public static MembersInjector<PresenceFilterFragment> create(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new PresenceFilterFragment_MembersInjector(
        connectRepositoryProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(PresenceFilterFragment instance) {
    // Fails fast so a null fragment never reaches the field assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on every injection, so whether fragments share one repository depends on how the
    // provider is bound.
    instance.connectRepository = connectRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
