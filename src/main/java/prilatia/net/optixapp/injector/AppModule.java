package prilatia.net.optixapp.injector;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.TimeSource;

/**
 * Root module of AppComponent: supplies the application object and the shared clock, and pulls in
 * DataModule (which in turn includes PersistenceModule and NetworkModule).
 */
@Module(
        includes = {
                DataModule.class
        }
)
public class AppModule {

    private final PrilatiaApplication app;

    public AppModule(PrilatiaApplication app) {
        this.app = app;
    }

    @Provides
    @Singleton
    public PrilatiaApplication providePrilatiaApplication() {
        return app;
    }

    // One clock for the memory caches and the booking screens, so a test can swap it in one place.
    @Provides
    @Singleton
    public TimeSource provideTimeSource() {
        return new TimeSource();
    }
}
