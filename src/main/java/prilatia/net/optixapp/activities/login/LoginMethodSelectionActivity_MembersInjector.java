/*
 * Fills the dependency fields of a LoginMethodSelectionActivity from three providers given at
 * construction. injectMembers first rejects a null activity, then hands the database, persistence
 * and venue providers to GenericActivity_MembersInjector's static helpers, and finally sets
 * venueRepository on the instance itself.
 */
package prilatia.net.optixapp.activities.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginMethodSelectionActivity_MembersInjector
        implements MembersInjector<LoginMethodSelectionActivity> {

    private final Provider<OptixDb> optixDbProvider;

    private final Provider<PersistenceUtil> persistenceUtilProvider;

    private final Provider<VenueRepository> venueRepositoryProvider;

    /**
     * Only stores the providers; no value is requested from any of them until injectMembers runs.
     */
    public LoginMethodSelectionActivity_MembersInjector(
            Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider) {
        this.optixDbProvider = optixDbProvider;
        this.persistenceUtilProvider = persistenceUtilProvider;
        this.venueRepositoryProvider = venueRepositoryProvider;
    }

    public static MembersInjector<LoginMethodSelectionActivity> create(
            Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider) {
        return new LoginMethodSelectionActivity_MembersInjector(
                optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
    }

    @Override
    public void injectMembers(LoginMethodSelectionActivity instance) {
        // A null target fails fast with a NullPointerException before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        // The venue provider is asked again here, after being passed to the helper above, so this
        // field gets its own get() result.
        instance.venueRepository = venueRepositoryProvider.get();
    }

    /**
     * Static entry point that sets only venueRepository, drawing one value from the given provider
     * and doing no null check on the instance.
     */
    public static void injectVenueRepository(
            LoginMethodSelectionActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
        instance.venueRepository = venueRepositoryProvider.get();
    }
}
