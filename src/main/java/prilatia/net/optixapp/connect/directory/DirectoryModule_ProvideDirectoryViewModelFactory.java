/*
 * Builds a DirectoryListViewModel by calling DirectoryModule.provideDirectoryViewModel with a
 * repository fetched from the provider on each get(). A null result from the module throws
 * NullPointerException with a message naming the @Provides rule. Nothing is cached here;
 * DaggerDirectoryComponent wraps this factory with DoubleCheck to reuse one instance per
 * component.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class DirectoryModule_ProvideDirectoryViewModelFactory
    implements Factory<DirectoryListViewModel> {
  private final DirectoryModule module;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  public DirectoryModule_ProvideDirectoryViewModelFactory(
      DirectoryModule module, Provider<ConnectRepository> connectRepositoryProvider) {
    this.module = module;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  @Override
  public DirectoryListViewModel get() {
    // The repository is fetched per call, so a provider failure surfaces here at creation time
    // rather than when the factory is built.
    return Preconditions.checkNotNull(
        module.provideDirectoryViewModel(connectRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DirectoryListViewModel> create(
      DirectoryModule module, Provider<ConnectRepository> connectRepositoryProvider) {
    return new DirectoryModule_ProvideDirectoryViewModelFactory(module, connectRepositoryProvider);
  }
}
