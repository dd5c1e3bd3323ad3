/*
 * Wraps three HTTP services (a main content API, a zone-configuration API and a play-history API)
 * behind one client whose methods fetch a resource and pass it through a validity filter before
 * returning it. Each service gets its own Retrofit instance, built from a Gson that holds a common
 * set of list deserializers plus one service-specific extra, and an OkHttp client backed by a
 * static disk cache. Blocking methods execute a cloned Retrofit Call through getObjectFromCall and
 * wrap IOException in RadioactiveApiException. The Observable variants map the emitted value
 * through the same kind of filter. The nested interfaces declare the endpoint paths and parameters
 * that Retrofit turns into requests.
 */
package sg.vallavio.integration;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.joda.time.LocalDateTime;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.config.OblenoZonesJsonMarshaller;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.GsonListJsonMarshaller;
import sg.vallavio.config.LastModifiedEpochData;
import sg.vallavio.config.LocalDateTimeDeserializer;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistItemJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.videos.VideoPlaylist;

public class RadioactiveApiClient {
    private final RadioactiveApi api;
    private final RadioactiveOblenoApi oblenoApi;
    private final RadioactiveSongsApi songsApi;

    /**
     * Filter instances reused across calls for stations, feeds and play history, used both
     * directly via call and as Rx mapping functions; most other list methods build a fresh
     * ValidItemsFilter per call instead.
     */
    private ValidItemsFilter<Station> validStationsFilter = new ValidItemsFilter<>();
    /**
     * Single-object counterpart to the list filters, applied to the one Product or OblenoZones
     * that a response carries.
     */
    private NullIfInvalid<Product> validProductFilter = new NullIfInvalid<>();
    private NullIfInvalid<OblenoZones> validOblenoZonesFilter = new NullIfInvalid<>();
    private ValidItemsFilter<Feed> validFeedsFilter = new ValidItemsFilter<>();
    private ValidItemsFilter<PlayoutHistoryItem> validPlayoutHistoryItemFilter = new ValidItemsFilter<>();

    /**
     * One disk cache shared by every adapter of every client, since OkHttp caches must not share a
     * directory.
     */
    private static Cache httpCache;

    /**
     * Creates three independent Retrofit instances, one per base URL. The main and songs APIs add
     * a LocalDateTime deserializer, and the Obleno API adds one for OblenoZones.
     */
    public RadioactiveApiClient(URL apiUrl, URL oblenoApiUrl, URL songsApiUrl, Context context) {
        // All three adapters pass the same context, so sharedCache sees the same directory each
        // time: the first call creates the Cache and the next two get that same instance back.
        api = createRestAdapter(
                apiUrl,
                context,
                new Pair<Type, JsonDeserializer>(LocalDateTime.class, new LocalDateTimeDeserializer())
        ).create(RadioactiveApi.class);
        oblenoApi = createRestAdapter(
                oblenoApiUrl,
                context,
                new Pair<Type, JsonDeserializer>(OblenoZones.class, new OblenoZonesDeserializer())
        ).create(RadioactiveOblenoApi.class);
        // The songs service gets the same Gson setup as the main API, so PlayoutHistoryItem lists
        // are read through PlayoutHistoryMarshaller from the common set.
        songsApi = createRestAdapter(
                songsApiUrl,
                context,
                new Pair<Type, JsonDeserializer>(LocalDateTime.class, new LocalDateTimeDeserializer())
        ).create(RadioactiveSongsApi.class);
    }

    /**
     * Takes ready-made API implementations instead of building Retrofit clients, so no Context,
     * cache or Gson setup happens; the wrapper methods still work because they only use these
     * three fields and the filter fields, which their initialisers set under either constructor.
     */
    public RadioactiveApiClient(
            RadioactiveApi radioactiveApi,
            RadioactiveOblenoApi oblenoApi,
            RadioactiveSongsApi songsApi)
    {
        this.api = radioactiveApi;
        this.oblenoApi = oblenoApi;
        this.songsApi = songsApi;
    }

    /**
     * Builds a new list on every call because createRestAdapter appends service-specific pairs to
     * the list it gets back; with one shared list, one service's extras would carry over into the
     * next adapter.
     */
    private List<Pair<Type, JsonDeserializer>> commonListDeserializers() {
        List<Pair<Type, JsonDeserializer>> list = new ArrayList<>();
        registerGsonListMarshaller(list, new EventJsonMarshaller());
        registerGsonListMarshaller(list, new DJsJsonMarshaller());
        registerGsonListMarshaller(list, new FeedsJsonMarshaller());
        registerGsonListMarshaller(list, new PhotoAlbumJsonMarshaller());
        registerGsonListMarshaller(list, new PlaylistJsonMarshaller());
        registerGsonListMarshaller(list, new PlaylistItemJsonMarshaller());
        registerGsonListMarshaller(list, new PlayoutHistoryMarshaller());
        registerGsonListMarshaller(list, new ProgrammeJsonMarshaller());
        registerGsonListMarshaller(list, new StationJsonMarshaller());
        registerGsonListMarshaller(list, new VideoPlaylistJsonMarshaller());
        registerGsonListMarshaller(list, new PrayerInfoJsonMarshaller());
        return list;
    }

    /**
     * Stores the marshaller under the type it reports from getType, so one GsonListJsonMarshaller
     * instance supplies both the key and the deserializer.
     */
    private void registerGsonListMarshaller(List<Pair<Type, JsonDeserializer>> container, GsonListJsonMarshaller marshaller) {
        container.add(new Pair(marshaller.getType(), marshaller));
    }

    /**
     * Common deserializers are registered first and the per-service pairs after them, in the order
     * given. registerTypeAdapter returns the same builder, so reassigning builder changes nothing.
     * The finished Gson goes to the overload that wires up OkHttp and Retrofit.
     */
    private Retrofit createRestAdapter(URL url, Context context, Pair<Type, JsonDeserializer>... gsonTypeAdapterPairs) {
        GsonBuilder builder = new GsonBuilder();
        List<Pair<Type, JsonDeserializer>> list = commonListDeserializers();
        list.addAll(Arrays.asList(gsonTypeAdapterPairs));
        for (Pair<Type, JsonDeserializer> typeAdapterPair : list) {
            builder = builder.registerTypeAdapter(typeAdapterPair.first, typeAdapterPair.second);
        }
        return createRestAdapter(url, context, builder.create());
    }

    /**
     * Static and synchronized so that clients built on different threads agree on one Cache, which
     * is rebuilt only when a caller asks for a different directory. Example: three calls with the
     * app cache dir create one 10 MB Cache (10 * 1024 * 1024 = 10,485,760 bytes) and return it
     * three times. A later call with another directory replaces the static field, while OkHttp
     * clients built earlier keep the Cache they were given.
     */
    private static synchronized Cache sharedCache(File cacheDir) {
        if (httpCache == null || !httpCache.directory().equals(cacheDir)) {
            httpCache = new Cache(cacheDir, 10 * 1024 * 1024); //10MB cache
        }
        return httpCache;
    }

    /**
     * Read and connect timeouts are both 30 seconds. The Rx call adapter is what lets the
     * interfaces declare Observable return types alongside Call.
     */
    private Retrofit createRestAdapter(URL url, Context context, Gson gson) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(sharedCache(context.getCacheDir()))
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(url.toString())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Blocking fetch that runs the request on the calling thread, so it must not be called from
     * the Android main thread. An IOException is rethrown wrapped in RadioactiveApiException. The
     * body, which Retrofit leaves null for a non-2xx status, still goes through
     * validProductFilter.
     */
    public Product getProduct(String id) throws RadioactiveApiException {
        try {
            Call<Product> call = api.getProduct(id);
            return validProductFilter.call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Nothing is sent until the Observable is subscribed. With the Rx adapter, a non-2xx status
     * arrives as an error rather than a null body, so the filter only sees successful bodies.
     */
    public Observable<Product> getProductObservable(String id) {
        Observable<Product> obs = api.getProductObservable(id);
        return obs.map(validProductFilter);
    }

    /**
     * Same blocking flow as getProduct, with the station list passed through the shared list
     * filter.
     */
    public List<Station> getStationsForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<Station>> call = api.getStationsForProduct(id);
            return validStationsFilter.call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<List<Station>> getStationsForProductObservable(String id) {
        Observable<List<Station>> obs = api.getStationsForProductObservable(id);
        return obs.map(validStationsFilter);

    }

    @SneakyThrows
    public OblenoZones getOblenoZones(String zoneUrl) {
        try {
            Call<OblenoZones> call = oblenoApi.getOblenoZones(zoneUrl);
            return validOblenoZonesFilter.call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Same flow as getOblenoZones, but it calls the AOD configurations endpoint.
     */
    @SneakyThrows
    public OblenoZones getAODOblenoZones(String zoneUrl) {
        try {
            Call<OblenoZones> call = oblenoApi.getAODOblenoZones(zoneUrl);
            return validOblenoZonesFilter.call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Each emitted OblenoZones value passes through validOblenoZonesFilter.
     */
    public Observable<OblenoZones> getOblenoZonesObservable(String zoneUrl) {
        Observable<OblenoZones> zones = oblenoApi.getOblenoZonesObservable(zoneUrl);
        return zones.map(validOblenoZonesFilter);
    }

    public List<Feed> getFeedsForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<Feed>> call = api.getFeedsForProduct(id);
            return validFeedsFilter.call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Differs from getFeedsForProduct only in the endpoint path; both reuse validFeedsFilter.
     */
    public List<Feed> getFeedsForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<Feed>> call = api.getFeedsForStation(id);
            return validFeedsFilter.call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public Observable<List<Feed>> getFeedsForProductObservable(String id) {
        Observable<List<Feed>> feeds = api.getFeedsForProductObservable(id);
        return feeds.map(validFeedsFilter);
    }

    /**
     * Unlike the station and feed methods, this and most list methods below create a new
     * ValidItemsFilter on each call instead of reusing a field.
     */
    public List<DJ> getDJsForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<DJ>> call = api.getDjsForStation(id);
            return new ValidItemsFilter<DJ>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<PhotoAlbum> getPhotoAlbumsForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<PhotoAlbum>> call = api.getPhotoAlbumsForProduct(id);
            return new ValidItemsFilter<PhotoAlbum>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<PhotoAlbum> getPhotoAlbumsForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<PhotoAlbum>> call = api.getPhotoAlbumForStation(id);
            return new ValidItemsFilter<PhotoAlbum>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Goes to the songs service rather than the main API, and stationId is sent as a query
     * parameter instead of a path segment.
     */
    public List<PlayoutHistoryItem> getPlayoutHistoryForStation(String stationId) throws RadioactiveApiException {
        try {
            Call<List<PlayoutHistoryItem>> call = songsApi.getPlayoutHistoryForStation(stationId);
            return new ValidItemsFilter<PlayoutHistoryItem>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Reuses validPlayoutHistoryItemFilter, while the blocking version above builds a new filter
     * per call.
     */
    public Observable<List<PlayoutHistoryItem>> getPlayoutHistoryForStationObservable(String stationId) {
        Observable<List<PlayoutHistoryItem>> historyItems = songsApi.getPlayoutHistoryForStationObservable(stationId);
        return historyItems.map(validPlayoutHistoryItemFilter);
    }

    public List<Event> getEventsForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<Event>> call = api.getEventsForProduct(id);
            return new ValidItemsFilter<Event>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Event> getEventsForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<Event>> call = api.getEventsForStation(id);
            return new ValidItemsFilter<Event>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Programme> getProgrammesForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<Programme>> call = api.getProgrammesForStation(id);
            return new ValidItemsFilter<Programme>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Playlist> getPlaylistForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<Playlist>> call = api.getPlaylistsForProduct(id);
            return new ValidItemsFilter<Playlist>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<Playlist> getPlaylistForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<Playlist>> call = api.getPlaylistsForStation(id);
            return new ValidItemsFilter<Playlist>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<VideoPlaylist> getVideoPlaylistForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<VideoPlaylist>> call = api.getVideoPlaylistsForProduct(id);
            return new ValidItemsFilter<VideoPlaylist>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<VideoPlaylist> getVideoPlaylistForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<VideoPlaylist>> call = api.getVideoPlaylistsForStation(id);
            return new ValidItemsFilter<VideoPlaylist>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<NotificationChannel> getNotificationChannelsForStation(String id) throws RadioactiveApiException {
        try {
            Call<List<NotificationChannel>> call = api.getNotificationChannelsForStation(id);
            return new ValidItemsFilter<NotificationChannel>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    public List<NotificationChannel> getNotificationChannelsForProduct(String id) throws RadioactiveApiException {
        try {
            Call<List<NotificationChannel>> call = api.getNotificationChannelsForProduct(id);
            return new ValidItemsFilter<NotificationChannel>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    @SneakyThrows
    public List<PrayerInfo> getPrayerInfoForStation(String id) {
        try {
            Call<List<PrayerInfo>> call = api.getPrayerInfosForStation(id);
            return new ValidItemsFilter<PrayerInfo>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * orgId fills the first path segment and epochTime is sent as the limit query parameter. For
     * example, orgId "abc" with 1000 requests /abc/modified?limit=1000.
     */
    public List<LastModifiedEpochData> getLastModifiedEpochDataForOrg(String orgId, int epochTime) throws RadioactiveApiException {
        try {
            Call<List<LastModifiedEpochData>> call = api.getLastModifiedEpochDataForOrg(orgId, epochTime);
            return new ValidItemsFilter<LastModifiedEpochData>().call(getObjectFromCall(call));
        } catch (IOException e) {
            throw new RadioactiveApiException(e);
        }
    }

    /**
     * Observable form of the same request; each call builds its own filter instance for the map
     * step.
     */
    public Observable<List<LastModifiedEpochData>> getLastModifiedEpochDataForOrgObs(String orgId, int epochTime) {
        Observable<List<LastModifiedEpochData>> dataObservable = api.getLastModifiedEpochDataForOrgObs(orgId, epochTime);
        return dataObservable.map(new ValidItemsFilter<LastModifiedEpochData>());
    }

    /**
     * Returns the Retrofit proxy itself, so callers who use it skip both the validity filters and
     * the exception wrapping done by the methods above.
     */
    public RadioactiveApi getRawApi() {
        return api;
    }


    /**
     * Retrofit lets a Call execute only once, so the call is cloned first and the Call passed in
     * is never used up. A null call or a null response becomes RadioactiveApiException, while a
     * network IOException passes up for the caller to wrap. The status code is dropped, and
     * response.body() is null for any non-2xx status.
     */
    private <T> T getObjectFromCall(Call<T> call) throws IOException, RadioactiveApiException {
        if (call == null) {
            throw new RadioactiveApiException("Call item cannot be null");
        }

        Response<T> response = call.clone().execute();
        if (response == null) {
            throw new RadioactiveApiException("Call item response cannot be null");
        }

        return response.body();
    }

    /**
     * Every endpoint path here and below starts with a slash, which Retrofit resolves from the
     * host root, so any path in the configured base URL is replaced rather than extended. The Call
     * and Observable methods target the same endpoint and differ only in how the result is
     * delivered.
     */
    public interface RadioactiveSongsApi {
        @GET("/playouthistory")
        Call<List<PlayoutHistoryItem>> getPlayoutHistoryForStation(
                @Query("stationId") String stationId
        );

        @GET("/playouthistory")
        Observable<List<PlayoutHistoryItem>> getPlayoutHistoryForStationObservable(
                @Query("stationId") String stationId
        );
    }

    /**
     * Bound to the Obleno base URL. zoneUrl is passed as the "url" query parameter.
     */
    public interface RadioactiveOblenoApi {
        @GET("/configurations")
        Call<OblenoZones> getOblenoZones(
                @Query("url") String zoneUrl);

        @GET("/configurations")
        Observable<OblenoZones> getOblenoZonesObservable(
                @Query("url") String zoneUrl);

        /**
         * Uses a versioned path but the same url query parameter and OblenoZones response type, so
         * OblenoZonesDeserializer handles this response too.
         */
        @GET("/v2/aod/configurations")
        Call<OblenoZones> getAODOblenoZones(
                @Query("url") String zoneUrl);
    }

    public interface RadioactiveApi {
        @GET("/products/{id}")
        Call<Product> getProduct(
                @Path("id") String id);

        @GET("/products/{id}")
        Observable<Product> getProductObservable(
                @Path("id") String productId);

        @GET("/products/{id}/stations")
        Call<List<Station>> getStationsForProduct(
                @Path("id") String id);

        @GET("/products/{id}/stations")
        Observable<List<Station>> getStationsForProductObservable(
                @Path("id") String productId);

        @GET("/products/{id}/feeds")
        Call<List<Feed>> getFeedsForProduct(
                @Path("id") String id);

        @GET("/products/{id}/feeds")
        Observable<List<Feed>> getFeedsForProductObservable(
                @Path("id") String productId);


        @GET("/stations/{id}/feeds")
        Call<List<Feed>> getFeedsForStation(
                @Path("id") String id);



        @GET("/stations/{id}/djs")
        Call<List<DJ>> getDjsForStation(
                @Path("id") String id);

        @GET("/stations/{id}/events")
        Call<List<Event>> getEventsForStation(
                @Path("id") String id);

        @GET("/stations/{id}/programmes")
        Call<List<Programme>> getProgrammesForStation(
                @Path("id") String id);

        @GET("/stations/{id}/photoalbums")
        Call<List<PhotoAlbum>> getPhotoAlbumForStation(
                @Path("id") String id);

        @GET("/products/{id}/events")
        Call<List<Event>> getEventsForProduct(
                @Path("id") String id);

        @GET("/products/{id}/photoalbums")
        Call<List<PhotoAlbum>> getPhotoAlbumsForProduct(
                @Path("id") String id);

        @GET("/products/{id}/audioplaylists")
        Call<List<Playlist>> getPlaylistsForProduct(
                @Path("id") String id);

        @GET("/stations/{id}/audioplaylists")
        Call<List<Playlist>> getPlaylistsForStation(
                @Path("id") String id);

        @GET("/products/{id}/videoplaylists")
        Call<List<VideoPlaylist>> getVideoPlaylistsForProduct(
                @Path("id") String id);

        @GET("/stations/{id}/videoplaylists")
        Call<List<VideoPlaylist>> getVideoPlaylistsForStation(
                @Path("id") String id);

        @GET("/stations/{id}/notificationchannels")
        Call<List<NotificationChannel>> getNotificationChannelsForStation(
                @Path("id") String id);

        @GET("/products/{id}/notificationchannels")
        Call<List<NotificationChannel>> getNotificationChannelsForProduct(
                @Path("id") String id);

        @GET("/stations/{id}/prayertimes")
        Call<List<PrayerInfo>> getPrayerInfosForStation(@Path("id") String id);

        @GET("/{org-id}/modified")
        Call<List<LastModifiedEpochData>> getLastModifiedEpochDataForOrg(
                @Path("org-id") String orgId,
                @Query("limit") int epochSeconds);

        @GET("/{org-id}/modified")
        Observable<List<LastModifiedEpochData>> getLastModifiedEpochDataForOrgObs(
                @Path("org-id") String orgId,
                @Query("limit") int epochSeconds);
    }

    /**
     * Gson passes in an already parsed tree, which is turned back into a JSON string so that
     * OblenoZonesJsonMarshaller can parse it from text. As a non-static inner class, each instance
     * keeps a reference to the client that created it.
     */
    private class OblenoZonesDeserializer implements JsonDeserializer<OblenoZones> {
        @Override
        public OblenoZones deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) {
            return new OblenoZonesJsonMarshaller().fromJson(json.toString());
        }
    }

}
