/*
 * Supplies PersistenceUtil by resolving the application and passing it to
 * PersistenceModule.providePersistenceUtils each time get() is called.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.PersistenceUtil;

/**
 * The provider method is named in the plural, providePersistenceUtils, but it returns the single
 * PersistenceUtil type, and this class follows that method's name.
 */
public final class PersistenceModule_ProvidePersistenceUtilsFactory
    implements Factory<PersistenceUtil> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvidePersistenceUtilsFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public PersistenceUtil get() {
    // A new PersistenceUtil is built on every call; a null return throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providePersistenceUtils(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersistenceUtil> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvidePersistenceUtilsFactory(module, appProvider);
  }
}
