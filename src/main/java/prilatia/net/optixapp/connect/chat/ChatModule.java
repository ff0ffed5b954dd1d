/*
 * Dagger module that builds the two chat view models, ChatActivityViewModel and
 * ChatConversationsViewModel, each from the ConnectRepository supplied by the graph and held under
 * @ActivityScope.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.Module;
import dagger.Provides;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.ActivityScope;

@Module
public class ChatModule {

    @Provides
    @ActivityScope
    public ChatActivityViewModel provideChatViewModel(ConnectRepository connectRepository) {
        return new ChatActivityViewModel(connectRepository);
    }

    @Provides
    @ActivityScope
    public ChatConversationsViewModel provideChatConversationsViewModel(ConnectRepository connectRepository) {
        return new ChatConversationsViewModel(connectRepository);
    }
}
