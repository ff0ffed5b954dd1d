/*
 * Fills PrilatiaApplication's injected fields from Dagger providers. injectMembers rejects a null
 * target, then calls get() on each provider and assigns Picasso and then ImageLoader; the static
 * helpers set one field each without the null check. Direct field writes work because the fields
 * are package-private and this class is in the same package.
 */
package prilatia.net.optixapp;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.utilities.ImageLoader;

public final class PrilatiaApplication_MembersInjector
    implements MembersInjector<PrilatiaApplication> {
  private final Provider<Picasso> picassoProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  public PrilatiaApplication_MembersInjector(
      Provider<Picasso> picassoProvider, Provider<ImageLoader> imageLoaderProvider) {
    this.picassoProvider = picassoProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  public static MembersInjector<PrilatiaApplication> create(
      Provider<Picasso> picassoProvider, Provider<ImageLoader> imageLoaderProvider) {
    return new PrilatiaApplication_MembersInjector(picassoProvider, imageLoaderProvider);
  }

  @Override
  public void injectMembers(PrilatiaApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so what arrives depends on the provider's scope, not on
    // this class.
    instance.picasso = picassoProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
  }

  public static void injectPicasso(
      PrilatiaApplication instance, Provider<Picasso> picassoProvider) {
    instance.picasso = picassoProvider.get();
  }

  public static void injectImageLoader(
      PrilatiaApplication instance, Provider<ImageLoader> imageLoaderProvider) {
    instance.imageLoader = imageLoaderProvider.get();
  }
}
