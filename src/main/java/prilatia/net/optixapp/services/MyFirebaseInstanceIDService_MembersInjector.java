/*
 * Fills the repository field of a MyFirebaseInstanceIDService from a Dagger Provider, either
 * through injectMembers on an injector built by create or through the static injectRepository
 * helper. Each call asks the provider again, so whether the service shares one UserRepository with
 * other objects depends on how that provider is scoped.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class MyFirebaseInstanceIDService_MembersInjector implements MembersInjector<MyFirebaseInstanceIDService> {
  private final Provider<UserRepository> repositoryProvider;

  public MyFirebaseInstanceIDService_MembersInjector(Provider<UserRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(MyFirebaseInstanceIDService instance) {
    // A null target is rejected with an explicit NullPointerException before any provider is asked
    // for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
  }

  public static MembersInjector<MyFirebaseInstanceIDService> create(Provider<UserRepository> repositoryProvider) {
    return new MyFirebaseInstanceIDService_MembersInjector(repositoryProvider);
  }

  public static void injectRepository(MyFirebaseInstanceIDService instance, Provider<UserRepository> repositoryProvider) {
    instance.repository = repositoryProvider.get();
  }
}
