/*
 * Dagger members injector that sets DeviceSettingsService's userRepository from a provider,
 * calling get on that provider at every injection.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class DeviceSettingsService_MembersInjector
    implements MembersInjector<DeviceSettingsService> {
  private final Provider<UserRepository> userRepositoryProvider;

  public DeviceSettingsService_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<DeviceSettingsService> create(
      Provider<UserRepository> userRepositoryProvider) {
    return new DeviceSettingsService_MembersInjector(userRepositoryProvider);
  }

  @Override
  public void injectMembers(DeviceSettingsService instance) {
    if (instance == null) {
      // A null service is rejected before the provider is queried.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Sets the field with no null check, so a null instance fails on the assignment.
   */
  public static void injectUserRepository(
      DeviceSettingsService instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
