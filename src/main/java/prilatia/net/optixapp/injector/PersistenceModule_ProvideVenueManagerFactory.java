/*
 * Supplies VenueManager by resolving SharedPreferences and passing them to
 * PersistenceModule.provideVenueManager, which wraps them in VenueManagerImpl.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.venue.VenueManager;

public final class PersistenceModule_ProvideVenueManagerFactory implements Factory<VenueManager> {
  private final PersistenceModule module;

  /**
   * Should give the "default" preferences to match the qualifier on provideVenueManager; the plain
   * type cannot tell it from the "presence" file.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public PersistenceModule_ProvideVenueManagerFactory(
      PersistenceModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public VenueManager get() {
    // Each call makes a new VenueManagerImpl over the given preferences; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideVenueManager(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VenueManager> create(
      PersistenceModule module, Provider<SharedPreferences> prefsProvider) {
    return new PersistenceModule_ProvideVenueManagerFactory(module, prefsProvider);
  }
}
