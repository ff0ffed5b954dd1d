/*
 * Sets the dependency fields of a PlanSelectionActivity from five providers. injectMembers rejects
 * a null activity, delegates the database, persistence and venue fields to
 * GenericActivity_MembersInjector, and then assigns the team and bookings repositories from their
 * own providers. It has no static one-field methods, so its fields can only be filled through
 * injectMembers.
 */
package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Keeps only providers; nothing is resolved until injectMembers is called, and each call resolves
 * every provider again.
 */
public final class PlanSelectionActivity_MembersInjector implements MembersInjector<PlanSelectionActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  public PlanSelectionActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.teamRepositoryProvider = teamRepositoryProvider;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  }

  /**
   * Factory that forwards its arguments unchanged to the constructor, in the same order.
   */
  public static MembersInjector<PlanSelectionActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    return new PlanSelectionActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        teamRepositoryProvider,
        bookingsRepositoryProvider);
  }

  @Override
  public void injectMembers(PlanSelectionActivity instance) {
    // Checked first so that no provider runs for a null activity.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // These two fields are set only after the GenericActivity fields, the same superclass-first
    // order the other injectors in this package use.
    instance.teamRepository = teamRepositoryProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }
}
