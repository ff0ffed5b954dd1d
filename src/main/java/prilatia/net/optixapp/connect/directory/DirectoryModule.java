package prilatia.net.optixapp.connect.directory;

import dagger.Module;
import dagger.Provides;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.ActivityScope;

@Module
public class DirectoryModule {

    /**
     * Activity-scoped, so the directory list fragments of one component share one view model.
     */
    @Provides
    @ActivityScope
    public DirectoryListViewModel provideDirectoryViewModel(ConnectRepository connectRepository) {
        return new DirectoryListViewModel(connectRepository);
    }
}
