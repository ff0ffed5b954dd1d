/*
 * Provides static entry points that build the Dagger component chain for a target and inject into
 * it. Every call builds a new ConnectComponent from the application's AppComponent, and chat or
 * directory components on top of that. Anything a component caches therefore lasts only for that
 * one injection. The fragment overloads require the fragment to be attached, since its activity
 * supplies the Context.
 */
package prilatia.net.optixapp.connect.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ChatComponent;
import prilatia.net.optixapp.connect.chat.ChatConversationsListFragment;
import prilatia.net.optixapp.connect.chat.ChatModule;
import prilatia.net.optixapp.connect.chat.DaggerChatComponent;
import prilatia.net.optixapp.connect.directory.DaggerDirectoryComponent;
import prilatia.net.optixapp.connect.directory.DirectoryComponent;
import prilatia.net.optixapp.connect.directory.DirectoryListFragment;

public class ConnectInjector {

    /**
     * PrilatiaApplication.appComponent(context) supplies the parent graph; the builder throws if
     * it is null.
     */
    private static ConnectComponent connectComponent(Context context) {
        return DaggerConnectComponent.builder()
                .appComponent(PrilatiaApplication.appComponent(context))
                .build();
    }

    private static ChatComponent chatComponent(Context context) {
        // ChatModule is passed explicitly here, while the directory builder creates its own
        // default module.
        return DaggerChatComponent.builder()
                .connectComponent(connectComponent(context))
                .chatModule(new ChatModule())
                .build();
    }

    private static DirectoryComponent directoryComponent(Context context) {
        return DaggerDirectoryComponent.builder()
                .connectComponent(connectComponent(context))
                .build();
    }

    public static void inject(ConnectService service){
        connectComponent(service).inject(service);
    }


    public static void inject(ChatActivity activity) {
        chatComponent(activity).inject(activity);
    }

    public static void inject(ChatConversationsListFragment fragment) {
        // This check runs first so that a detached fragment fails with a clear message rather than
        // passing a null Context down the chain.
        assertFragmentInState(fragment);
        chatComponent(fragment.getActivity()).inject(fragment);
    }

    public static void inject(DirectoryListFragment fragment) {
        assertFragmentInState(fragment);
        directoryComponent(fragment.getActivity()).inject(fragment);
    }

    /**
     * getActivity() is null before onAttach and after onDetach, so injecting must happen between
     * those callbacks.
     */
    private static void assertFragmentInState(Fragment fragment) {
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("You must inject after activity is created. onAttach() is good place to do it.");
        }
    }
}
