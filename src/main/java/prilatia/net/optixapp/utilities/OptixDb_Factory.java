/*
 * Supplies OptixDb instances to the dependency graph. Each get() asks appProvider for the
 * PrilatiaApplication, builds a new OptixDb with it, and passes the result through the members
 * injector before returning it. create wires the two providers into a factory.
 */
package prilatia.net.optixapp.utilities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class OptixDb_Factory implements Factory<OptixDb> {
  private final MembersInjector<OptixDb> optixDbMembersInjector;
  private final Provider<PrilatiaApplication> appProvider;

  public OptixDb_Factory(
      MembersInjector<OptixDb> optixDbMembersInjector,
      Provider<PrilatiaApplication> appProvider) {
    this.optixDbMembersInjector = optixDbMembersInjector;
    this.appProvider = appProvider;
  }

  @Override
  public OptixDb get() {
    return MembersInjectors.injectMembers(
        optixDbMembersInjector, new OptixDb(appProvider.get()));
  }

  public static Factory<OptixDb> create(
      MembersInjector<OptixDb> optixDbMembersInjector,
      Provider<PrilatiaApplication> appProvider) {
    return new OptixDb_Factory(optixDbMembersInjector, appProvider);
  }
}
