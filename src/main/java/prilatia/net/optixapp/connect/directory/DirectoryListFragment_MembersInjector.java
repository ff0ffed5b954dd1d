/*
 * Fills a DirectoryListFragment's viewModel field from the supplied provider. A null fragment
 * throws NullPointerException. The field is assigned directly, so it must stay non-private and in
 * this package.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectoryListFragment_MembersInjector
    implements MembersInjector<DirectoryListFragment> {
  private final Provider<DirectoryListViewModel> viewModelProvider;

  public DirectoryListFragment_MembersInjector(Provider<DirectoryListViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<DirectoryListFragment> create(
      Provider<DirectoryListViewModel> viewModelProvider) {
    return new DirectoryListFragment_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(DirectoryListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether this is a new or a reused view model depends on the provider;
    // DaggerDirectoryComponent passes a caching one.
    instance.viewModel = viewModelProvider.get();
  }
}
