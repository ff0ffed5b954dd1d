/*
 * Builds a new ConnectDatabase on each get from the current values of its OptixDb and
 * PersistenceUtil providers. The providers are only asked for values when get runs, not when the
 * factory is created.
 */
package prilatia.net.optixapp.connect.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public final class ConnectDatabase_Factory implements Factory<ConnectDatabase> {
  private final Provider<OptixDb> optixDatabaseProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  public ConnectDatabase_Factory(
      Provider<OptixDb> optixDatabaseProvider, Provider<PersistenceUtil> persistenceUtilProvider) {
    this.optixDatabaseProvider = optixDatabaseProvider;
    this.persistenceUtilProvider = persistenceUtilProvider;
  }

  @Override
  public ConnectDatabase get() {
    return new ConnectDatabase(optixDatabaseProvider.get(), persistenceUtilProvider.get());
  }

  /**
   * Only wraps the providers; no ConnectDatabase exists until get is called.
   */
  public static Factory<ConnectDatabase> create(
      Provider<OptixDb> optixDatabaseProvider, Provider<PersistenceUtil> persistenceUtilProvider) {
    return new ConnectDatabase_Factory(optixDatabaseProvider, persistenceUtilProvider);
  }
}
