/*
 * Fills the dependency fields of a PaymentMethodsActivity from five providers captured at
 * construction. injectMembers applies the shared base-class helpers for the database, persistence
 * and venue fields, then sets the activity's own teamRepository, paymentRepository and
 * venueRepository, so base-class fields are populated before subclass fields.
 */
package prilatia.net.optixapp.payments.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PaymentMethodsActivity_MembersInjector implements MembersInjector<PaymentMethodsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public PaymentMethodsActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<TeamRepository> teamRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.teamRepositoryProvider = teamRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  /**
   * Static factory equivalent to the constructor; the providers stay unresolved until
   * injectMembers runs.
   */
  public static MembersInjector<PaymentMethodsActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<TeamRepository> teamRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
    return new PaymentMethodsActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider, paymentRepositoryProvider);  }

  @Override
  public void injectMembers(PaymentMethodsActivity instance) {
    // A null target fails fast with a NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Team and payment repositories are fetched one after the other from their own providers;
    // neither depends on the other, so their order here does not matter.
    instance.teamRepository = teamRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    // venueRepository is also set by the base helper above from the same provider, which is
    // therefore asked for a value twice per injection.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
