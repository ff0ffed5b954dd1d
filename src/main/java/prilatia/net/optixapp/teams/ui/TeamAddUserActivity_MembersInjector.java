/*
 * Dagger members injector for TeamAddUserActivity, built with four providers. injectMembers sets
 * the three GenericActivity fields through GenericActivity_MembersInjector and then sets
 * teamRepository, calling get() on each provider at every injection. It must run before the
 * activity reads teamRepository, which is why onCreate injects before building its view model.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamAddUserActivity_MembersInjector
        implements MembersInjector<TeamAddUserActivity> {

    private final Provider<OptixDb> optixDbProvider;
    private final Provider<PersistenceUtil> persistenceUtilProvider;
    private final Provider<VenueRepository> venueRepositoryProvider;
    private final Provider<TeamRepository> teamRepositoryProvider;

    public TeamAddUserActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<TeamRepository> teamRepositoryProvider) {
        this.optixDbProvider = optixDbProvider;
        this.persistenceUtilProvider = persistenceUtilProvider;
        this.venueRepositoryProvider = venueRepositoryProvider;
        this.teamRepositoryProvider = teamRepositoryProvider;
    }

    /**
     * Static factory that passes the providers to the constructor unchanged.
     */
    public static MembersInjector<TeamAddUserActivity> create(Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<TeamRepository> teamRepositoryProvider) {
        return new TeamAddUserActivity_MembersInjector(
                optixDbProvider, persistenceUtilProvider, venueRepositoryProvider,
                teamRepositoryProvider);
    }

    @Override
    public void injectMembers(TeamAddUserActivity instance) {
        // Fails fast on a null activity before touching any provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        instance.teamRepository = teamRepositoryProvider.get();
    }

    /**
     * Sets only teamRepository, in the same form as the GenericActivity_MembersInjector helpers
     * used above.
     */
    public static void injectTeamRepository(
            TeamAddUserActivity instance, Provider<TeamRepository> teamRepositoryProvider) {
        instance.teamRepository = teamRepositoryProvider.get();
    }
}
