/*
 * Provides storage objects for Dagger, each as a singleton: the database, a persistence helper,
 * two SharedPreferences files told apart by the "presence" and "default" names, the venue manager,
 * a disk cache and a memory cache. The memory cache is also wrapped by the canvas cache.
 * VenueManager here, and AuthManager in NetworkModule, both read the "default" file, so keys they
 * write share one file.
 */
package prilatia.net.optixapp.injector;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerImpl;

@Module
public final class PersistenceModule {

  @Provides
  @Singleton
  public OptixDb provideOptixDatabase(PrilatiaApplication app) {
    return new OptixDb(app);
  }

  @Provides
  @Singleton
  public PersistenceUtil providePersistenceUtils(PrilatiaApplication app) {
    return new PersistenceUtil(app);
  }

  @Provides
  @Named("presence")
  @Singleton
  public SharedPreferences provideSharedPreferences(PrilatiaApplication app) {
    // MODE_PRIVATE limits the file to this app. Renaming either file name starts from an empty
    // file and leaves values saved under the old name unread.
    return app.getSharedPreferences("prilatia.net.optixapp.workup.presence", Context.MODE_PRIVATE);
  }

  @Provides
  @Named("default")
  @Singleton
  public SharedPreferences provideDefaultPrefs(PrilatiaApplication app) {
    return app.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
  }

  @Provides
  @Singleton
  public VenueManager provideVenueManager(@Named("default") SharedPreferences prefs) {
    return new VenueManagerImpl(prefs);
  }

  @Provides
  @Singleton
  public DiskCache provideDiskCache(PrilatiaApplication app) {
    // getCacheDir is app-private storage the system may clear when space runs low, so anything in
    // DiskCache can vanish between runs.
    return new DiskCache(app.getCacheDir());
  }

  @Provides
  @Singleton
  public MemoryCache provideMemoryCache() {
    return new MemoryCache();
  }

  @Provides
  @Singleton
  public CanvasMemoryCache provideCanvasMemoryCache(MemoryCache memoryCache) {
    // Takes the singleton MemoryCache, so the canvas cache works on the same instance as its other
    // users; a new TimeSource is made here rather than injected.
    return new CanvasMemoryCache(memoryCache, new TimeSource());
  }
}
