/*
 * Sets ConnectService's connectRepository field from a provider. This happens either through an
 * instance built by create and used with injectMembers, or through the static
 * injectConnectRepository helper, which takes the provider on each call.
 */
package prilatia.net.optixapp.connect;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ConnectService_MembersInjector implements MembersInjector<ConnectService> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  public ConnectService_MembersInjector(Provider<ConnectRepository> connectRepositoryProvider) {
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  public static MembersInjector<ConnectService> create(
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new ConnectService_MembersInjector(connectRepositoryProvider);
  }

  @Override
  public void injectMembers(ConnectService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.connectRepository = connectRepositoryProvider.get();
  }

  /**
   * Unlike injectMembers, this helper has no null check, so a null instance fails on the field
   * write instead.
   */
  public static void injectConnectRepository(ConnectService instance, Provider<ConnectRepository> connectRepositoryProvider) {
    instance.connectRepository = connectRepositoryProvider.get();
  }
}
