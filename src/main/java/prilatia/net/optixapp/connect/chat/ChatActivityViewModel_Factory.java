/*
 * Builds ChatActivityViewModel instances for Dagger, taking a ConnectRepository from the provider
 * on each get call.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatActivityViewModel_Factory implements Factory<ChatActivityViewModel> {
  private final Provider<ConnectRepository> repositoryProvider;

  public ChatActivityViewModel_Factory(Provider<ConnectRepository> repositoryProvider) {  
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatActivityViewModel get() {  
    // Each call constructs a new view model.
    return new ChatActivityViewModel(repositoryProvider.get());
  }

  public static Factory<ChatActivityViewModel> create(Provider<ConnectRepository> repositoryProvider) {  
    return new ChatActivityViewModel_Factory(repositoryProvider);
  }

  /** Proxies {@link ChatActivityViewModel#ChatActivityViewModel} .*/
  public static ChatActivityViewModel newChatActivityViewModel(ConnectRepository repository) {  
    // Constructs the view model directly with the given repository, without a provider.
    return new ChatActivityViewModel(repository);
  }
}
