/*
 * Fills a ChatActivity's injected fields: first the three GenericActivity dependencies through
 * GenericActivity_MembersInjector, then the chat view model. Each field takes its value from a
 * provider at injection time, so the scope of the component supplying the providers decides
 * whether instances are shared. ChatActivity reads viewModel in onCreate, so injection has to
 * finish before then.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<ChatActivityViewModel> viewModelProvider;

  public ChatActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<ChatActivityViewModel> viewModelProvider) {  
    this.optixDbProvider = optixDbProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
    this.venueRepositoryProvider = venueRepositoryProvider;
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<ChatActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<ChatActivityViewModel> viewModelProvider) {  
      return new ChatActivity_MembersInjector(
          optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, viewModelProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {  
    // A null activity fails here with a clear message instead of a later failure while a field is
    // set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set first, then the subclass's own field.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.viewModel = viewModelProvider.get();
  }

  public static void injectViewModel(
      ChatActivity instance, Provider<ChatActivityViewModel> viewModelProvider) {  
    // Sets only viewModel and leaves the base-class fields untouched.
    instance.viewModel = viewModelProvider.get();
  }
}
