/*
 * Fills the viewModel field of a ChatConversationsListFragment with a ChatConversationsViewModel
 * taken from a Provider, through the Dagger MembersInjector interface. The provider is kept from
 * construction or create and asked again on each injection.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatConversationsListFragment_MembersInjector implements MembersInjector<ChatConversationsListFragment> {
  private final Provider<ChatConversationsViewModel> viewModelProvider;

  public ChatConversationsListFragment_MembersInjector(
      Provider<ChatConversationsViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<ChatConversationsListFragment> create(
      Provider<ChatConversationsViewModel> viewModelProvider) {
    return new ChatConversationsListFragment_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(ChatConversationsListFragment instance) {
    // A null fragment fails at once with this NullPointerException, before the provider is asked
    // for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.viewModel = viewModelProvider.get();
  }

  /**
   * Static form that sets the same field on the given fragment from whichever provider is passed
   * in.
   */
  public static void injectViewModel(
      ChatConversationsListFragment instance,
      Provider<ChatConversationsViewModel> viewModelProvider) {
    instance.viewModel = viewModelProvider.get();
  }
}
