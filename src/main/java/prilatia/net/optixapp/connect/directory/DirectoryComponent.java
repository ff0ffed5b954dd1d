/*
 * Declares the component that injects DirectoryListFragment, using ConnectComponent's objects and
 * DirectoryModule's bindings under ActivityScope.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.Component;

import prilatia.net.optixapp.connect.di.ConnectComponent;
import prilatia.net.optixapp.injector.ActivityScope;

@Component(
        dependencies = ConnectComponent.class,
        modules = DirectoryModule.class
)
@ActivityScope
public interface DirectoryComponent {

    void inject(DirectoryListFragment fragment);
}
