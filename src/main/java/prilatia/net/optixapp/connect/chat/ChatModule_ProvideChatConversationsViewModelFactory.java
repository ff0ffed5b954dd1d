/*
 * Dagger Factory that gets a ChatConversationsViewModel by calling
 * ChatModule.provideChatConversationsViewModel with a repository from the stored provider, rather
 * than calling the constructor itself.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatModule_ProvideChatConversationsViewModelFactory implements Factory<ChatConversationsViewModel> {
  private final ChatModule module;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  public ChatModule_ProvideChatConversationsViewModelFactory(
      ChatModule module,
      Provider<ConnectRepository> connectRepositoryProvider) {
    this.module = module;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  @Override
  public ChatConversationsViewModel get() {
    // Each call runs the module method again, so keeping one instance is up to the caller. If the
    // module method returns null, this throws a NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.provideChatConversationsViewModel(connectRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatConversationsViewModel> create(
      ChatModule module,
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new ChatModule_ProvideChatConversationsViewModelFactory(module, connectRepositoryProvider);
  }
}
