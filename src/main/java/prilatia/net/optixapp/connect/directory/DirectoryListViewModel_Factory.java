/*
 * Creates a DirectoryListViewModel straight through its constructor, giving it a repository
 * fetched from the provider. Every get() builds a new view model and asks the provider again, with
 * no caching at this level.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class DirectoryListViewModel_Factory implements Factory<DirectoryListViewModel> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  public DirectoryListViewModel_Factory(Provider<ConnectRepository> connectRepositoryProvider) {
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  @Override
  public DirectoryListViewModel get() {
    return new DirectoryListViewModel(connectRepositoryProvider.get());
  }

  public static Factory<DirectoryListViewModel> create(
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new DirectoryListViewModel_Factory(connectRepositoryProvider);
  }
}
