/*
 * Builds the app's networking objects for Dagger: one Gson, two OkHttpClient variants, a Retrofit
 * client for the REST API, an ApolloClient for GraphQL, a Picasso image loader, and the
 * AuthManager and ImageLoader built on them. Both clients start from getOkHttpBuilder, so they
 * share the timeouts and the version and language interceptors. Only the "withHeaders" variant
 * adds the access token interceptor, and only Apollo uses it. AuthManager needs the "default"
 * SharedPreferences bound in the graph, such as by PersistenceModule.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.apollographql.apollo.ApolloClient;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.ApolloAccessTokenInterceptor;
import prilatia.net.optixapp.api.VersionInterceptor;
import prilatia.net.optixapp.bookings.model.ResourceAvailability;
import prilatia.net.optixapp.connect.data.ChatConversationDeserializer;
import prilatia.net.optixapp.connect.data.ChatConversationsResponse;
import prilatia.net.optixapp.dataModels.Image;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.feed.model.FeedItemDeserializer;
import prilatia.net.optixapp.homepage.data.HomeGroupsDeserializer;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.plans.model.UsageKotlin;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.model.TimelineItem;
import prilatia.net.optixapp.user.model.TimelineItemDeserializer;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.venueLocation.OperationHourDeserializer;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venueSettings.Constants;

@Module
public class NetworkModule {

  /**
   * Because this client is the token-bearing one, each GraphQL request passes the version,
   * language and access token interceptors, in that order.
   */
  @Provides @Singleton
  public ApolloClient provideApollo(@Named("withHeaders") OkHttpClient okHttpClient) {
    return ApolloClient.builder()
        .serverUrl(Constants.serverUrl("https://api.workspace.example/graphql"))
        .okHttpClient(okHttpClient)
        .build();
  }

  /**
   * Retrofit rejects a base URL that does not end in "/", so whatever Constants.serverUrl returns
   * for this literal must keep the trailing slash. The shared Gson decodes every REST body, so its
   * naming policy and custom deserializers apply here too.
   */
  @Provides @Singleton
  public Retrofit provideRetrofit(OkHttpClient client,
      Gson gson) {
    return new Retrofit.Builder()
        .baseUrl(Constants.serverUrl("https://app.workspace.example/api/"))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build();
  }

  /**
   * Each call returns a fresh builder, so an interceptor added for one client never reaches the
   * other.
   */
  @NotNull
  private OkHttpClient.Builder getOkHttpBuilder() {
    // Each timeout is separate: a request may take up to 15 seconds to connect and then up to 15
    // seconds between reads.
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS);
    // Application interceptors run in the order they are added: version first, then language, then
    // any the caller adds.
    builder.addInterceptor(new VersionInterceptor());
    builder.addInterceptor(new LanguageInterceptor());
    return builder;
  }


  /**
   * The plain client, used by Retrofit and Picasso; it has no access token interceptor.
   */
  @Provides @Singleton
  public OkHttpClient provideOkHttpClient() {
    OkHttpClient.Builder builder = getOkHttpBuilder();
    return builder.build();
  }

  @Provides @Named("withHeaders") @Singleton
  public OkHttpClient provideOkHttpClientWithHeaders(
      AuthManager authManager) {
    OkHttpClient.Builder builder = getOkHttpBuilder();
    // Added after the shared interceptors, so it sees the request with the version and language
    // changes already made.
    builder.addInterceptor(new ApolloAccessTokenInterceptor(authManager));
    return builder.build();
  }

  /**
   * Adds Accept-Language from the JVM default locale. Locale.toString uses an underscore, so
   * English (United States) is sent as "en_US", not the hyphenated tag form.
   */
  public class LanguageInterceptor implements Interceptor {
    /**
     * Read once when the interceptor is created, so a locale change after the client is built does
     * not reach later requests.
     */
    String local = Locale.getDefault().toString();

    @Override
    public okhttp3.Response intercept(@NotNull Chain chain) throws IOException {
      okhttp3.Response response;
      if(local != null) {
        // Requests are immutable, so a modified copy is built and passed down the chain.
        response = chain.proceed(chain.request().newBuilder().addHeader("Accept-Language", local).build());
      }
      else {
        response = chain.proceed(chain.request());
      }
      return response;
    }
  }

  @Provides @Singleton
  public Gson providesGson() {
    return new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeAdapter(ChatConversationsResponse.Wrapper.class,
            new ChatConversationDeserializer())
        .registerTypeAdapter(TimelineItem.class, new TimelineItemDeserializer())
        .registerTypeAdapter(FeedItem.class, new FeedItemDeserializer())
        .registerTypeAdapter(VenueLocation.class, new OperationHourDeserializer())
        .registerTypeAdapter(UsageKotlin.class, new UsageKotlin.Deserializer())
        .registerTypeAdapter(Image.class, new Image.Deserializer())
        .registerTypeAdapter(ResourceAvailability.Times.class,
            new ResourceAvailability.Times.Deserializer(AppUtil.SERVER_DATE_FORMATTER))
        .registerTypeAdapter(Group.class, new HomeGroupsDeserializer())
        .create();
  }

  /**
   * Images download through the plain client, so they share its timeouts and headers but carry no
   * access token. ARGB_8888 uses 4 bytes per pixel, about 4 MB for a 1000 by 1000 image.
   */
  @Provides @Singleton
  public Picasso providePicasso(PrilatiaApplication app, OkHttpClient okHttpClient) {
    Picasso.Builder builder = new Picasso.Builder(app);
    builder.downloader(new OkHttp3Downloader(okHttpClient));
    builder.defaultBitmapConfig(Bitmap.Config.ARGB_8888);
    return builder.build();
  }

  /**
   * The token-bearing client and ImageLoader both take this one instance.
   */
  @Provides @Singleton
  public AuthManager provideAuthManager(@Named("default") SharedPreferences prefs) {
    return new AuthManager(prefs);
  }

  @Provides @Singleton
  public ImageLoader provideImageLoader(PrilatiaApplication app,
      Picasso picasso,
      VenueManager venueManager,
      AuthManager authManager) {
    // The constructor takes Picasso first and the app second, the reverse of this method's
    // parameter order.
    return new ImageLoader(picasso, app, venueManager, authManager);
  }
}
