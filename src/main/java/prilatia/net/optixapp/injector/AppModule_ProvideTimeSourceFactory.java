/*
 * Wraps AppModule.provideTimeSource as a Factory that keeps no instance of its own. Every get()
 * calls the module anew, and a null return throws NullPointerException with the message shown.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import prilatia.net.optixapp.utilities.TimeSource;

public final class AppModule_ProvideTimeSourceFactory implements Factory<TimeSource> {
  private final AppModule module;

  public AppModule_ProvideTimeSourceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TimeSource get() {
    return Preconditions.checkNotNull(
        module.provideTimeSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimeSource> create(AppModule module) {
    return new AppModule_ProvideTimeSourceFactory(module);
  }
}
