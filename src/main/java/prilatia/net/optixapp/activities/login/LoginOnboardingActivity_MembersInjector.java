/*
 * Populates a LoginOnboardingActivity from six providers supplied at construction. After a null
 * check, injectMembers passes the database, persistence and venue providers to
 * GenericActivity_MembersInjector's static helpers, then writes venueRepository, userRepository,
 * paymentRepository and plansRepository on the instance with one get() call each. The static
 * inject methods set those four fields one at a time for callers holding a single provider. The
 * activity's onCreate hands these four repositories to its view model right after injection, so
 * they must be set by then.
 */
package prilatia.net.optixapp.activities.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginOnboardingActivity_MembersInjector
        implements MembersInjector<LoginOnboardingActivity> {

    private final Provider<OptixDb> optixDbProvider;

    private final Provider<PersistenceUtil> persistenceUtilProvider;

    private final Provider<VenueRepository> venueRepositoryProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private final Provider<PaymentRepository> paymentRepositoryProvider;

    private final Provider<PlansRepository> plansRepositoryProvider;

    /**
     * Only stores the providers; create forwards its arguments here in the same order, and none is
     * called until injectMembers runs.
     */
    public LoginOnboardingActivity_MembersInjector(
            Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider,
            Provider<PaymentRepository> paymentRepositoryProvider,
            Provider<PlansRepository> plansRepositoryProvider) {
        this.optixDbProvider = optixDbProvider;
        this.persistenceUtilProvider = persistenceUtilProvider;
        this.venueRepositoryProvider = venueRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.paymentRepositoryProvider = paymentRepositoryProvider;
        this.plansRepositoryProvider = plansRepositoryProvider;
    }

    public static MembersInjector<LoginOnboardingActivity> create(
            Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider,
            Provider<PaymentRepository> paymentRepositoryProvider,
            Provider<PlansRepository> plansRepositoryProvider) {
        return new LoginOnboardingActivity_MembersInjector(
                optixDbProvider,
                persistenceUtilProvider,
                venueRepositoryProvider,
                userRepositoryProvider,
                paymentRepositoryProvider,
                plansRepositoryProvider);
    }

    @Override
    public void injectMembers(LoginOnboardingActivity instance) {
        // Rejects a null target before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        // The venue provider is called again here after the helper above; each of these four
        // fields gets its own get() result, and whether that is a shared instance depends on how
        // the provider is scoped.
        instance.venueRepository = venueRepositoryProvider.get();
        instance.userRepository = userRepositoryProvider.get();
        instance.paymentRepository = paymentRepositoryProvider.get();
        instance.plansRepository = plansRepositoryProvider.get();
    }

    /**
     * Each static helper sets one field from one get() call and, unlike injectMembers, does no
     * null check on the instance.
     */
    public static void injectVenueRepository(
            LoginOnboardingActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
        instance.venueRepository = venueRepositoryProvider.get();
    }

    public static void injectUserRepository(
            LoginOnboardingActivity instance, Provider<UserRepository> userRepositoryProvider) {
        instance.userRepository = userRepositoryProvider.get();
    }

    public static void injectPaymentRepository(
            LoginOnboardingActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
        instance.paymentRepository = paymentRepositoryProvider.get();
    }

    public static void injectPlansRepository(
            LoginOnboardingActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
        instance.plansRepository = plansRepositoryProvider.get();
    }
}
