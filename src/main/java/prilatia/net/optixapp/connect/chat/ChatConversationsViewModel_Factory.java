/*
 * Dagger Factory that builds ChatConversationsViewModel instances by constructor, taking the
 * ConnectRepository from the stored provider.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatConversationsViewModel_Factory implements Factory<ChatConversationsViewModel> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  public ChatConversationsViewModel_Factory(
      Provider<ConnectRepository> connectRepositoryProvider) {
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  /**
   * Makes a new view model on every call, with whatever repository the provider returns at that
   * moment; any reuse comes from the caller, not from here.
   */
  @Override
  public ChatConversationsViewModel get() {
    return new ChatConversationsViewModel(connectRepositoryProvider.get());
  }

  public static Factory<ChatConversationsViewModel> create(
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new ChatConversationsViewModel_Factory(connectRepositoryProvider);
  }
}
