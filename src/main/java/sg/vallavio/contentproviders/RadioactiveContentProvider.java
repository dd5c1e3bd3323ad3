package sg.vallavio.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the synced content and the user's own data, one table per content type. Each row holds a
 * key (a product, station or user id) and the JSON of the value stored under it. Every change
 * notifies the table's URI, content://authority/table.
 */
public class RadioactiveContentProvider extends ContentProvider {
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public static final String PRODUCTS = "products";
    public static final String STATIONS = "stations";
    public static final String DJS = "djs";
    public static final String EVENTS = "events";
    public static final String FEEDS = "feeds";
    public static final String PHOTO_ALBUMS = "photoalbums";
    public static final String PLAYLISTS = "playlists";
    public static final String PROGRAMMES = "programmes";
    public static final String VIDEO_PLAYLISTS = "videoplaylists";
    public static final String PRAYER_INFOS = "prayerinfos";
    public static final String NOTIFICATION_CHANNELS = "notificationchannels";
    public static final String OBLENO_ZONES = "oblenozones";
    public static final String USER_PROFILES = "userprofiles";
    public static final String PLAY_QUEUES = "playqueues";
    public static final String SELECTED_ITEMS = "selecteditems";
    public static final String PLAYOUT_HISTORY = "playouthistory";

    private static final List<String> TABLES = Arrays.asList(PRODUCTS, STATIONS, DJS, EVENTS, FEEDS,
            PHOTO_ALBUMS, PLAYLISTS, PROGRAMMES, VIDEO_PLAYLISTS, PRAYER_INFOS, NOTIFICATION_CHANNELS,
            OBLENO_ZONES, USER_PROFILES, PLAY_QUEUES, SELECTED_ITEMS, PLAYOUT_HISTORY);

    private SQLiteOpenHelper database;

    public static Uri getContentUri(String authority, String table) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(table).build();
    }

    public static Uri getSelectedItemUri(String authority) {
        return getContentUri(authority, SELECTED_ITEMS);
    }

    public static Uri getUserProfileUri(String authority) {
        return getContentUri(authority, USER_PROFILES);
    }

    public static Uri getUserPlayQueueUri(String authority) {
        return getContentUri(authority, PLAY_QUEUES);
    }

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "radioactive_content.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT NOT NULL)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Stores the row, replacing the one with the same key.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        database.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return uri.buildUpon().appendPath(values.getAsString(KEY)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }
}
