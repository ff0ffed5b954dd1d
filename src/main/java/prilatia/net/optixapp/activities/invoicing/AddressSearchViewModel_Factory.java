/*
 * Dagger factory that builds an AddressSearchViewModel on each get call, passing the application
 * taken from its provider.
 */
package prilatia.net.optixapp.activities.invoicing;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class AddressSearchViewModel_Factory implements Factory<AddressSearchViewModel> {
  private final Provider<PrilatiaApplication> appProvider;

  public AddressSearchViewModel_Factory(Provider<PrilatiaApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public AddressSearchViewModel get() {
    // No caching: each get returns a separate view model with its own geocoder, bus and location
    // provider.
    return new AddressSearchViewModel(appProvider.get());
  }

  public static Factory<AddressSearchViewModel> create(
      Provider<PrilatiaApplication> appProvider) {
    return new AddressSearchViewModel_Factory(appProvider);
  }
}
