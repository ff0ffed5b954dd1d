/*
 * Implements DirectoryComponent, which builds a DirectoryListViewModel from the ConnectRepository
 * exposed by a parent ConnectComponent and injects it into DirectoryListFragment. The builder
 * requires the ConnectComponent and creates a default DirectoryModule when none is given. The view
 * model provider is wrapped so that one instance is created lazily and then reused for the life of
 * this component.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.di.ConnectComponent;

public final class DaggerDirectoryComponent implements DirectoryComponent {
  private Provider<ConnectRepository> connectRepositoryProvider;

  private Provider<DirectoryListViewModel> provideDirectoryViewModelProvider;

  private MembersInjector<DirectoryListFragment> directoryListFragmentMembersInjector;

  private DaggerDirectoryComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.connectRepositoryProvider =
        new ConnectComponentConnectRepositoryProvider(builder.connectComponent);

    // DoubleCheck creates the view model on the first get() and returns that same instance
    // afterwards. Two fragments injected through one component share it, while ConnectInjector's
    // fresh component per call gives each injection its own.
    this.provideDirectoryViewModelProvider =
        DoubleCheck.provider(
            DirectoryModule_ProvideDirectoryViewModelFactory.create(
                builder.directoryModule, connectRepositoryProvider));

    this.directoryListFragmentMembersInjector =
        DirectoryListFragment_MembersInjector.create(provideDirectoryViewModelProvider);
  }

  @Override
  public void inject(DirectoryListFragment fragment) {
    directoryListFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private DirectoryModule directoryModule;

    private ConnectComponent connectComponent;

    private Builder() {}

    public DirectoryComponent build() {
      // DirectoryModule can be defaulted, which implies it needs no arguments, whereas
      // ConnectComponent has no default and must be set.
      if (directoryModule == null) {
        this.directoryModule = new DirectoryModule();
      }
      if (connectComponent == null) {
        throw new IllegalStateException(ConnectComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDirectoryComponent(this);
    }

    public Builder directoryModule(DirectoryModule directoryModule) {
      this.directoryModule = Preconditions.checkNotNull(directoryModule);
      return this;
    }

    public Builder connectComponent(ConnectComponent connectComponent) {
      this.connectComponent = Preconditions.checkNotNull(connectComponent);
      return this;
    }
  }

  private static class ConnectComponentConnectRepositoryProvider
      implements Provider<ConnectRepository> {
    private final ConnectComponent connectComponent;

    ConnectComponentConnectRepositoryProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public ConnectRepository get() {
      // A null repository from ConnectComponent fails here with NullPointerException rather than
      // reaching the view model.
      return Preconditions.checkNotNull(
          connectComponent.connectRepository(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
