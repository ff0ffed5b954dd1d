/*
 * Dagger component for the chat screens, built on ConnectComponent's bindings plus ChatModule,
 * injecting ChatActivity and ChatConversationsListFragment within activity scope.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.Component;

import prilatia.net.optixapp.connect.di.ConnectComponent;
import prilatia.net.optixapp.injector.ActivityScope;

/**
 * @see ChatModule
 */
@Component(dependencies = ConnectComponent.class, modules = ChatModule.class)
@ActivityScope
public interface ChatComponent {
    void inject(ChatActivity activity);
    void inject(ChatConversationsListFragment fragment);
}
