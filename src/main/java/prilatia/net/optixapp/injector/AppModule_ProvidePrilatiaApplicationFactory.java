/*
 * Adapts AppModule.providePrilatiaApplication to Dagger's Factory interface. Each get() calls the
 * module method again without keeping the result, and a null return is rejected with a
 * NullPointerException carrying the message shown.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import prilatia.net.optixapp.PrilatiaApplication;

public final class AppModule_ProvidePrilatiaApplicationFactory
    implements Factory<PrilatiaApplication> {
  private final AppModule module;

  public AppModule_ProvidePrilatiaApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PrilatiaApplication get() {
    return Preconditions.checkNotNull(
        module.providePrilatiaApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrilatiaApplication> create(AppModule module) {
    return new AppModule_ProvidePrilatiaApplicationFactory(module);
  }
}
