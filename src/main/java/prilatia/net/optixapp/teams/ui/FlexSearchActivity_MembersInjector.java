/*
 * Dagger members injector for FlexSearchActivity that keeps one Provider per dependency and, in
 * injectMembers, fills the activity's fields from them. The three fields declared on
 * GenericActivity are set through GenericActivity_MembersInjector's static helpers, and then app,
 * teamRepository and userRepository are assigned directly, so those fields must stay visible to
 * this package. Each injection calls get() on every provider, so whether instances are shared
 * depends on how each provider is scoped.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FlexSearchActivity_MembersInjector implements MembersInjector<FlexSearchActivity> {

    private final Provider<OptixDb> optixDbProvider;
    private final Provider<PersistenceUtil> persistenceUtilProvider;
    private final Provider<VenueRepository> venueRepositoryProvider;
    private final Provider<PrilatiaApplication> appProvider;
    private final Provider<TeamRepository> teamRepositoryProvider;
    private final Provider<UserRepository> userRepositoryProvider;

    public FlexSearchActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<PrilatiaApplication> appProvider,
            Provider<TeamRepository> teamRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider) {
        this.optixDbProvider = optixDbProvider;
        this.persistenceUtilProvider = persistenceUtilProvider;
        this.venueRepositoryProvider = venueRepositoryProvider;
        this.appProvider = appProvider;
        this.teamRepositoryProvider = teamRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    /**
     * Static factory that passes the providers to the constructor unchanged and in the same order.
     */
    public static MembersInjector<FlexSearchActivity> create(Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<PrilatiaApplication> appProvider,
            Provider<TeamRepository> teamRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new FlexSearchActivity_MembersInjector(optixDbProvider, persistenceUtilProvider,
                venueRepositoryProvider, appProvider, teamRepositoryProvider, userRepositoryProvider);
    }

    @Override
    public void injectMembers(FlexSearchActivity instance) {
        // A null activity fails fast before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class fields are injected first, then the fields that FlexSearchActivity declares
        // itself.
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        instance.app = appProvider.get();
        instance.teamRepository = teamRepositoryProvider.get();
        instance.userRepository = userRepositoryProvider.get();
    }
}
