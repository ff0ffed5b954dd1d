/*
 * Implements ConnectComponent by forwarding each exposed object to a supplied AppComponent. The
 * Builder must receive that AppComponent before build(). The constructor then wraps it in one
 * Provider per object. None of these providers caches, so every call asks AppComponent again, and
 * any sharing of instances comes from AppComponent. Injecting ConnectService uses only the
 * repository provider.
 */
package prilatia.net.optixapp.connect.di;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.ConnectService_MembersInjector;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class DaggerConnectComponent implements ConnectComponent {
  private Provider<ConnectRepository> connectRepositoryProvider;

  private Provider<PersistenceUtil> persistenceUtilProvider;

  private Provider<PrilatiaApplication> appProvider;

  private Provider<VenueRepository> venueRepositoryProvider;

  private MembersInjector<ConnectService> connectServiceMembersInjector;

  /**
   * The Builder's null check guarantees that initialize never sees a missing AppComponent.
   */
  private DaggerConnectComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * All four providers hold the same AppComponent reference. They are built once per component,
   * and the members injector is built last because it needs connectRepositoryProvider.
   */
  private void initialize(final Builder builder) {

    this.connectRepositoryProvider =
        new AppComponentConnectRepositoryProvider(builder.appComponent);

    this.persistenceUtilProvider = new AppComponentPersistenceUtilProvider(builder.appComponent);

    this.appProvider = new AppComponentAppProvider(builder.appComponent);

    this.venueRepositoryProvider = new AppComponentVenueRepositoryProvider(builder.appComponent);

    // ConnectService receives only a ConnectRepository; the persistence, app and venue providers
    // serve callers of the matching methods.
    this.connectServiceMembersInjector =
        ConnectService_MembersInjector.create(connectRepositoryProvider);
  }

  @Override
  public ConnectRepository connectRepository() {
    // No caching happens here, so two calls return whatever AppComponent hands back each time, the
    // same object only if AppComponent shares it.
    return connectRepositoryProvider.get();
  }

  @Override
  public PersistenceUtil persistenceUtil() {
    return persistenceUtilProvider.get();
  }

  @Override
  public PrilatiaApplication app() {
    return appProvider.get();
  }

  @Override
  public VenueRepository venueRepository() {
    return venueRepositoryProvider.get();
  }

  @Override
  public void inject(ConnectService service) {
    connectServiceMembersInjector.injectMembers(service);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /**
     * A missing AppComponent is reported here as IllegalStateException; passing null to
     * appComponent() fails earlier with NullPointerException.
     */
    public ConnectComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerConnectComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  private static class AppComponentConnectRepositoryProvider
      implements Provider<ConnectRepository> {
    private final AppComponent appComponent;

    AppComponentConnectRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ConnectRepository get() {
      // If AppComponent returns null, the call throws NullPointerException with this message
      // instead of handing null to the caller; the three providers below behave the same way.
      return Preconditions.checkNotNull(
          appComponent.connectRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentPersistenceUtilProvider implements Provider<PersistenceUtil> {
    private final AppComponent appComponent;

    AppComponentPersistenceUtilProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public PersistenceUtil get() {
      return Preconditions.checkNotNull(
          appComponent.persistenceUtil(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentAppProvider implements Provider<PrilatiaApplication> {
    private final AppComponent appComponent;

    AppComponentAppProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public PrilatiaApplication get() {
      return Preconditions.checkNotNull(
          appComponent.app(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentVenueRepositoryProvider implements Provider<VenueRepository> {
    private final AppComponent appComponent;

    AppComponentVenueRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public VenueRepository get() {
      return Preconditions.checkNotNull(
          appComponent.venueRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
