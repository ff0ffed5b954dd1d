/*
 * Builds PresenceStatusViewModel instances from a BeaconsRepository provider. get() creates a new
 * view model on every call and requests the repository from the provider each time.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;

public final class PresenceStatusViewModel_Factory implements Factory<PresenceStatusViewModel> {
  private final Provider<BeaconsRepository> repositoryProvider;

  public PresenceStatusViewModel_Factory(Provider<BeaconsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PresenceStatusViewModel get() {
    return new PresenceStatusViewModel(repositoryProvider.get());
  }

  /**
   * Only wraps the provider; no repository is requested until get() is called.
   */
  public static Factory<PresenceStatusViewModel> create(
      Provider<BeaconsRepository> repositoryProvider) {
    return new PresenceStatusViewModel_Factory(repositoryProvider);
  }

  /** Proxies to the constructor of {@link PresenceStatusViewModel}. */
  public static PresenceStatusViewModel newPresenceStatusViewModel(BeaconsRepository repository) {
    // Takes an existing repository directly, bypassing the provider.
    return new PresenceStatusViewModel(repository);
  }
}
