package sg.vallavio.laylio.common.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.net.URL;
import java.util.List;
import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.ExceptionLogger;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.GsonJsonMarshaller;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.OblenoZonesJsonMarshaller;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiClient;
import sg.vallavio.integration.RadioactiveApiException;

/**
 * Pulls the product, its stations and their content from the content API and stores each under
 * its product or station id in the RadioactiveContentProvider's table for that content, where the
 * observables read it. With a DomainMapper, every URL in the stored content is rewritten by it.
 */
public class LaylioSyncer {
    private final ContentResolver resolver;
    private final RadioactiveApiClient client;
    private final String authority;
    private final String productId;
    private final DomainMapper domainMapper;
    private final ExceptionLogger logger;

    public LaylioSyncer(Context context, URL apiUrl, URL oblenoApiUrl, URL songsApiUrl, String authority, String productId, String orgId) {
        this(context, apiUrl, oblenoApiUrl, songsApiUrl, authority, productId, orgId, null);
    }

    public LaylioSyncer(Context context, URL apiUrl, URL oblenoApiUrl, URL songsApiUrl, String authority, String productId, String orgId, DomainMapper domainMapper) {
        this.resolver = context.getContentResolver();
        this.client = new RadioactiveApiClient(apiUrl, oblenoApiUrl, songsApiUrl, context);
        this.authority = authority;
        this.productId = productId;
        this.domainMapper = domainMapper;
        this.logger = new SyncAdapterCrashlyticsLogger(context);
    }

    /**
     * Without the product or its stations there is nothing to sync, and that fails the sync. Each
     * other piece of content that fails is logged and left as it was stored before.
     */
    public void sync() throws RadioactiveApiException {
        Product product = client.getProduct(productId);
        List<Station> stations = client.getStationsForProduct(productId);
        if (product == null || stations == null) {
            throw new RadioactiveApiException("No product or stations for " + productId);
        }
        store(RadioactiveContentProvider.PRODUCTS, new GsonJsonMarshaller<Product>(Product.class), productId, product);
        store(RadioactiveContentProvider.STATIONS, new StationJsonMarshaller(), productId, stations);

        syncItem(RadioactiveContentProvider.FEEDS, new FeedsJsonMarshaller(), productId, client::getFeedsForProduct);
        syncItem(RadioactiveContentProvider.EVENTS, new EventJsonMarshaller(), productId, client::getEventsForProduct);
        syncItem(RadioactiveContentProvider.PHOTO_ALBUMS, new PhotoAlbumJsonMarshaller(), productId, client::getPhotoAlbumsForProduct);
        syncItem(RadioactiveContentProvider.PLAYLISTS, new PlaylistJsonMarshaller(), productId, client::getPlaylistForProduct);
        syncItem(RadioactiveContentProvider.VIDEO_PLAYLISTS, new VideoPlaylistJsonMarshaller(), productId, client::getVideoPlaylistForProduct);
        syncItem(RadioactiveContentProvider.NOTIFICATION_CHANNELS, channelsMarshaller(), productId, client::getNotificationChannelsForProduct);

        for (final Station station : stations) {
            String id = station.getId();
            syncItem(RadioactiveContentProvider.FEEDS, new FeedsJsonMarshaller(), id, client::getFeedsForStation);
            syncItem(RadioactiveContentProvider.DJS, new DJsJsonMarshaller(), id, client::getDJsForStation);
            syncItem(RadioactiveContentProvider.EVENTS, new EventJsonMarshaller(), id, client::getEventsForStation);
            syncItem(RadioactiveContentProvider.PROGRAMMES, new ProgrammeJsonMarshaller(), id, client::getProgrammesForStation);
            syncItem(RadioactiveContentProvider.PHOTO_ALBUMS, new PhotoAlbumJsonMarshaller(), id, client::getPhotoAlbumsForStation);
            syncItem(RadioactiveContentProvider.PLAYLISTS, new PlaylistJsonMarshaller(), id, client::getPlaylistForStation);
            syncItem(RadioactiveContentProvider.VIDEO_PLAYLISTS, new VideoPlaylistJsonMarshaller(), id, client::getVideoPlaylistForStation);
            syncItem(RadioactiveContentProvider.NOTIFICATION_CHANNELS, channelsMarshaller(), id, client::getNotificationChannelsForStation);
            syncItem(RadioactiveContentProvider.PRAYER_INFOS, new PrayerInfoJsonMarshaller(), id, client::getPrayerInfoForStation);
            // The zones API answers the ad zones for the station's stream
            syncItem(RadioactiveContentProvider.OBLENO_ZONES, new OblenoZonesJsonMarshaller(), id,
                    stationId -> client.getOblenoZones(station.getStream().getUriString()));
        }
    }

    public void syncPlayoutHistory(String stationId) {
        syncItem(RadioactiveContentProvider.PLAYOUT_HISTORY, new PlayoutHistoryMarshaller(), stationId, client::getPlayoutHistoryForStation);
    }

    private interface Fetch<T> {
        T call(String id) throws RadioactiveApiException;
    }

    /**
     * An empty or error answer (null through the client's filters) stores nothing.
     */
    private <T> void syncItem(String table, JsonMarshaller<T> marshaller, String id, Fetch<T> fetch) {
        try {
            T value = fetch.call(id);
            if (value != null) {
                store(table, marshaller, id, value);
            }
        } catch (Exception e) {
            logger.log(e);
        }
    }

    private <T> void store(String table, final JsonMarshaller<T> marshaller, String key, T value) {
        JsonMarshaller<T> storing = domainMapper == null ? marshaller : new JsonMarshaller<T>() {
            @Override
            public T fromJson(String jsonString) {
                return marshaller.fromJson(jsonString);
            }

            @Override
            public String toJson(T object) {
                return mapUrls(new JsonParser().parse(marshaller.toJson(object))).toString();
            }
        };
        new ContentProviderHelper<T>(resolver, RadioactiveContentProvider.getContentUri(authority, table), storing).store(key, value);
    }

    private JsonElement mapUrls(JsonElement json) {
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                entry.setValue(mapUrls(entry.getValue()));
            }
        } else if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                json.getAsJsonArray().set(i, mapUrls(json.getAsJsonArray().get(i)));
            }
        } else if (json.isJsonPrimitive() && json.getAsString().startsWith("http")) {
            return new JsonPrimitive(domainMapper.map(Uri.parse(json.getAsString())).toString());
        }
        return json;
    }

    private static GsonJsonMarshaller<List<NotificationChannel>> channelsMarshaller() {
        return new GsonJsonMarshaller<List<NotificationChannel>>(new TypeToken<List<NotificationChannel>>() {}.getType());
    }
}
