/*
 * Defines the connect-level Dagger component, built on AppComponent, which injects ConnectService.
 * It also exposes four objects so that components depending on it, such as the directory one, can
 * obtain them.
 */
package prilatia.net.optixapp.connect.di;

import dagger.Component;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

@Component(dependencies = AppComponent.class)
@ConnectScope
public interface ConnectComponent {

    PrilatiaApplication app();

    ConnectRepository connectRepository();

    PersistenceUtil persistenceUtil();

    VenueRepository venueRepository();

    //Injections
    void inject(ConnectService service);
}
