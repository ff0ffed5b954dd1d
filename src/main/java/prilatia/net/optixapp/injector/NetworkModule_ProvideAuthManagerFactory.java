/*
 * Supplies AuthManager by fetching SharedPreferences from its provider and handing them to
 * NetworkModule.provideAuthManager each time get() is called.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.user.AuthManager;

public final class NetworkModule_ProvideAuthManagerFactory implements Factory<AuthManager> {
  private final NetworkModule module;

  /**
   * Should yield the "default" preferences that provideAuthManager is qualified with; the type
   * alone does not tell it from the "presence" file.
   */
  private final Provider<SharedPreferences> prefsProvider;

  public NetworkModule_ProvideAuthManagerFactory(
      NetworkModule module, Provider<SharedPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AuthManager get() {
    // Each call makes a new AuthManager; a null return throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideAuthManager(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthManager> create(
      NetworkModule module, Provider<SharedPreferences> prefsProvider) {
    return new NetworkModule_ProvideAuthManagerFactory(module, prefsProvider);
  }
}
