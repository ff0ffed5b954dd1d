/*
 * Fills NPSActivityDelegate's package-visible userRepository field from a Provider for Dagger's
 * MembersInjector contract. create wraps the provider. injectMembers rejects a null target and
 * then assigns the field. injectUserRepository assigns the same field statically, with no null
 * check.
 */
package prilatia.net.optixapp.user.survey;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class NPSActivityDelegate_MembersInjector
    implements MembersInjector<NPSActivityDelegate> {
  private final Provider<UserRepository> userRepositoryProvider;

  public NPSActivityDelegate_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<NPSActivityDelegate> create(
      Provider<UserRepository> userRepositoryProvider) {
    return new NPSActivityDelegate_MembersInjector(userRepositoryProvider);
  }

  @Override
  public void injectMembers(NPSActivityDelegate instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether delegates share one repository depends on the
    // provider's scope.
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectUserRepository(
      NPSActivityDelegate instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
