/*
 * Adapts PersistenceModule.provideDefaultPrefs to a Dagger Factory. The application comes from a
 * provider and is passed to the module on each get(), and a null result is rejected.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

/**
 * Supplies the "default" SharedPreferences from PersistenceModule, read from the application
 * provider on each get().
 */
public final class PersistenceModule_ProvideDefaultPrefsFactory
    implements Factory<SharedPreferences> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideDefaultPrefsFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {
    // Because appProvider is resolved lazily, the application binding must be usable by the first
    // get(), not when the factory is built. A null SharedPreferences throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideDefaultPrefs(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideDefaultPrefsFactory(module, appProvider);
  }
}
