/*
 * Produces a new ConnectRemoteServer on each get, passing it the ConnectAPI currently supplied by
 * membershipAPIProvider.
 */
package prilatia.net.optixapp.connect.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectRemoteServer_Factory implements Factory<ConnectRemoteServer> {
  private final Provider<ConnectAPI> membershipAPIProvider;

  public ConnectRemoteServer_Factory(Provider<ConnectAPI> membershipAPIProvider) {
    this.membershipAPIProvider = membershipAPIProvider;
  }

  @Override
  public ConnectRemoteServer get() {
    return new ConnectRemoteServer(membershipAPIProvider.get());
  }

  /**
   * Only wraps the provider; no server object is created until get.
   */
  public static Factory<ConnectRemoteServer> create(Provider<ConnectAPI> membershipAPIProvider) {
    return new ConnectRemoteServer_Factory(membershipAPIProvider);
  }
}
