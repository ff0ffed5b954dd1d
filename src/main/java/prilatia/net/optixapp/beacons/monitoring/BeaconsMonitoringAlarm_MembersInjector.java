/*
 * Fills the authManager field of an already built BeaconsMonitoringAlarm from a provider, for
 * objects whose construction happens elsewhere.
 */
package prilatia.net.optixapp.beacons.monitoring;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.AuthManager;

public final class BeaconsMonitoringAlarm_MembersInjector
    implements MembersInjector<BeaconsMonitoringAlarm> {
  private final Provider<AuthManager> authManagerProvider;

  public BeaconsMonitoringAlarm_MembersInjector(Provider<AuthManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<BeaconsMonitoringAlarm> create(
      Provider<AuthManager> authManagerProvider) {
    return new BeaconsMonitoringAlarm_MembersInjector(authManagerProvider);
  }

  @Override
  public void injectMembers(BeaconsMonitoringAlarm instance) {
    // Rejects a null target up front, so the failure names its cause instead of surfacing as a
    // bare field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked anew on each injection, so whether alarms share one AuthManager
    // depends on that provider.
    instance.authManager = authManagerProvider.get();
  }
}
