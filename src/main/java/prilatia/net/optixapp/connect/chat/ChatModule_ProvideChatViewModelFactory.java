/*
 * Dagger Factory that gets a ChatActivityViewModel through ChatModule.provideChatViewModel,
 * passing it the repository from the stored provider.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatModule_ProvideChatViewModelFactory implements Factory<ChatActivityViewModel> {
  private final ChatModule module;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  public ChatModule_ProvideChatViewModelFactory(
      ChatModule module,
      Provider<ConnectRepository> connectRepositoryProvider) {
    this.module = module;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  @Override
  public ChatActivityViewModel get() {
    // The module method runs on every get, so each call yields a new view model unless the caller
    // keeps one. A null result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideChatViewModel(connectRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatActivityViewModel> create(
      ChatModule module,
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new ChatModule_ProvideChatViewModelFactory(module, connectRepositoryProvider);
  }
}
