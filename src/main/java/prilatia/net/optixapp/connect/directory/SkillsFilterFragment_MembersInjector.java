/*
 * Injects a SkillsFilterFragment's user and connect repository fields. Providers are stored at
 * construction, and each injectMembers call asks each provider for a value and writes it directly
 * to the fragment's fields.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.user.UserRepository;

public final class SkillsFilterFragment_MembersInjector implements MembersInjector<SkillsFilterFragment> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  public SkillsFilterFragment_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  /**
   * Static factory equivalent to the public constructor, taking the providers in the same order.
   */
  public static MembersInjector<SkillsFilterFragment> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new SkillsFilterFragment_MembersInjector(
        userRepositoryProvider, connectRepositoryProvider);
  }

  @Override
  public void injectMembers(SkillsFilterFragment instance) {
    // Rejects a null fragment before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they must be visible within this package, and every
    // call pulls fresh values from the providers.
    instance.userRepository = userRepositoryProvider.get();
    instance.connectRepository = connectRepositoryProvider.get();
  }
}
