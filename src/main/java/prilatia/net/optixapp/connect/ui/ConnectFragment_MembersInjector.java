/*
 * Injects a ConnectFragment's connect and venue repository fields. It keeps the two providers
 * given at construction and, on each injectMembers call, takes one value from each and assigns it
 * to the fragment.
 */
package prilatia.net.optixapp.connect.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ConnectFragment_MembersInjector implements MembersInjector<ConnectFragment> {
  private final Provider<ConnectRepository> connectRepoProvider;

  private final Provider<VenueRepository> venueRepoProvider;

  public ConnectFragment_MembersInjector(
      Provider<ConnectRepository> connectRepoProvider, Provider<VenueRepository> venueRepoProvider) {
    this.connectRepoProvider = connectRepoProvider;
    this.venueRepoProvider = venueRepoProvider;
  }

  /**
   * Builds an injector from the two providers, in the same order as the constructor.
   */
  public static MembersInjector<ConnectFragment> create(
      Provider<ConnectRepository> connectRepoProvider, Provider<VenueRepository> venueRepoProvider) {
    return new ConnectFragment_MembersInjector(connectRepoProvider, venueRepoProvider);
  }

  @Override
  public void injectMembers(ConnectFragment instance) {
    // A null fragment throws before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so instance sharing follows the provider's binding.
    instance.connectRepo = connectRepoProvider.get();
    instance.venueRepo = venueRepoProvider.get();
  }
}
