/*
 * Fills the dependency fields of a UserDetailsOnboardingActivity from four providers captured at
 * construction. injectMembers first runs the shared helpers for fields declared on the generic
 * activity base class, then sets the activity's own userRepository and venueRepository, so
 * base-class fields are populated before the subclass's fields.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class UserDetailsOnboardingActivity_MembersInjector implements MembersInjector<UserDetailsOnboardingActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public UserDetailsOnboardingActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Static factory equivalent to the constructor; it keeps the providers unresolved, so no
   * dependency is created until injectMembers runs.
   */
  public static MembersInjector<UserDetailsOnboardingActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    return new UserDetailsOnboardingActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider);  }

  @Override
  public void injectMembers(UserDetailsOnboardingActivity instance) {
    // A null target is rejected with a NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.userRepository = userRepositoryProvider.get();
    // venueRepository is set here as well as through the base helper above; both read the same
    // provider, so one injection asks it for a value twice.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
