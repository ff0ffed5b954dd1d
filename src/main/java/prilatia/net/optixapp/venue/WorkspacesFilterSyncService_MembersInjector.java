/*
 * A Dagger MembersInjector that fills the venueRepository and userRepository fields of a
 * WorkspacesFilterSyncService from two providers. create and the constructor only store the
 * providers. injectMembers then assigns both fields by calling get on each provider.
 */
package prilatia.net.optixapp.venue;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class WorkspacesFilterSyncService_MembersInjector implements MembersInjector<WorkspacesFilterSyncService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public WorkspacesFilterSyncService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<WorkspacesFilterSyncService> create(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new WorkspacesFilterSyncService_MembersInjector(
        venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(WorkspacesFilterSyncService instance) {
    // A null instance throws before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set directly, so they must be visible within this package. Each injection calls
    // get again, and the provider's scoping decides whether that returns a shared instance.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
