/*
 * Wires the chat screens' dependencies with Dagger: the chat activity and the conversations list
 * fragment each get their fields filled by a members injector. Most inputs come from a parent
 * ConnectComponent through small adapter providers. The two view models are built by ChatModule
 * factories over the connect repository and wrapped in DoubleCheck, so one component instance
 * hands out a single instance of each. All providers are assembled once in initialize, which the
 * constructor calls, so a component can only be obtained through Builder.build after a
 * ConnectComponent has been supplied.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.di.ConnectComponent;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.OptixDb_Factory;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class DaggerChatComponent implements ChatComponent {
  /**
   * Each provider field is assigned exactly once in initialize; later ones are built from earlier
   * ones, so their order of assignment matters.
   */
  private Provider<PrilatiaApplication> appProvider;

  private Provider<OptixDb> optixDbProvider;

  private Provider<PersistenceUtil> persistenceUtilProvider;

  private Provider<VenueRepository> venueRepositoryProvider;

  private Provider<ConnectRepository> connectRepositoryProvider;

  /**
   * Wrapped in DoubleCheck, so every get after the first returns the same ChatActivityViewModel
   * for the life of this component.
   */
  private Provider<ChatActivityViewModel> provideChatViewModelProvider;

  private MembersInjector<ChatActivity> chatActivityMembersInjector;

  private Provider<ChatConversationsViewModel> provideChatConversationsViewModelProvider;

  private MembersInjector<ChatConversationsListFragment> chatConversationsListFragmentMembersInjector;

  private DaggerChatComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds the graph in dependency order: parent adapters first, then optixDbProvider from
   * appProvider, then the view model providers from connectRepositoryProvider, and last the
   * injectors that consume them. Reordering would hand a still-null field to a factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.appProvider = new ConnectComponentAppProvider(builder.connectComponent);
    this.optixDbProvider =
        OptixDb_Factory.create(MembersInjectors.<OptixDb>noOp(), appProvider);
    this.persistenceUtilProvider =
        new ConnectComponentPersistenceUtilProvider(builder.connectComponent);
    this.venueRepositoryProvider =
        new ConnectComponentVenueRepositoryProvider(builder.connectComponent);
    this.connectRepositoryProvider =
        new ConnectComponentConnectRepositoryProvider(builder.connectComponent);
    // Both view model providers use the same builder.chatModule and the same connect repository
    // adapter.
    this.provideChatViewModelProvider =
        DoubleCheck.provider(
            ChatModule_ProvideChatViewModelFactory.create(
                builder.chatModule, connectRepositoryProvider));
    // ChatActivity receives the database, persistence util, venue repository and the memoized chat
    // view model.
    this.chatActivityMembersInjector =
        ChatActivity_MembersInjector.create(
            optixDbProvider,
            persistenceUtilProvider,
            venueRepositoryProvider,
            provideChatViewModelProvider);
    this.provideChatConversationsViewModelProvider =
        DoubleCheck.provider(
            ChatModule_ProvideChatConversationsViewModelFactory.create(
                builder.chatModule, connectRepositoryProvider));
    this.chatConversationsListFragmentMembersInjector =
        ChatConversationsListFragment_MembersInjector.create(
            provideChatConversationsViewModelProvider);
  }

  /**
   * Fills the activity's injectable fields; it must run before the activity reads any of them.
   */
  @Override
  public void inject(ChatActivity chatActivity) {
    chatActivityMembersInjector.injectMembers(chatActivity);
  }

  @Override
  public void inject(ChatConversationsListFragment chatConversationsListFragment) {
    chatConversationsListFragmentMembersInjector.injectMembers(chatConversationsListFragment);
  }

  public static final class Builder {
    private ChatModule chatModule;

    private ConnectComponent connectComponent;

    private Builder() {}

    /**
     * chatModule is optional and defaults to a fresh ChatModule, while a missing connectComponent
     * fails fast with IllegalStateException naming ConnectComponent.
     */
    public ChatComponent build() {
      if (chatModule == null) {
        this.chatModule = new ChatModule();
      }
      if (connectComponent == null) {
        throw new IllegalStateException(
            ConnectComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerChatComponent(this);
    }

    /**
     * A null argument is rejected here by checkNotNull rather than later at build time.
     */
    public Builder chatModule(ChatModule chatModule) {
      this.chatModule = Preconditions.checkNotNull(chatModule);
      return this;
    }

    public Builder connectComponent(ConnectComponent connectComponent) {
      this.connectComponent = Preconditions.checkNotNull(connectComponent);
      return this;
    }
  }

  /**
   * Asks connectComponent.app() again on every get and caches nothing; a null result raises
   * NullPointerException with the given message instead of flowing into the graph.
   */
  private static class ConnectComponentAppProvider implements Provider<PrilatiaApplication> {
    private final ConnectComponent connectComponent;

    ConnectComponentAppProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public PrilatiaApplication get() {
      return Preconditions.checkNotNull(
          connectComponent.app(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for persistenceUtil(), with the same null check.
   */
  private static class ConnectComponentPersistenceUtilProvider
      implements Provider<PersistenceUtil> {
    private final ConnectComponent connectComponent;

    ConnectComponentPersistenceUtilProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public PersistenceUtil get() {
      return Preconditions.checkNotNull(
          connectComponent.persistenceUtil(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for venueRepository().
   */
  private static class ConnectComponentVenueRepositoryProvider
      implements Provider<VenueRepository> {
    private final ConnectComponent connectComponent;

    ConnectComponentVenueRepositoryProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public VenueRepository get() {
      return Preconditions.checkNotNull(
          connectComponent.venueRepository(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for connectRepository(), which feeds both view model factories.
   */
  private static class ConnectComponentConnectRepositoryProvider
      implements Provider<ConnectRepository> {
    private final ConnectComponent connectComponent;

    ConnectComponentConnectRepositoryProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public ConnectRepository get() {
      return Preconditions.checkNotNull(
          connectComponent.connectRepository(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
