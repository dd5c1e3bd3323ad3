/*
 * Saves one "player intent" in the default shared preferences as an intent-scheme URI and reads
 * its extras back. Each setter loads the saved intent or makes a new one, points it at a player
 * class, adds extras and commits it. Each getter parses the saved intent again and falls back to
 * "" for a missing extra. Station and playlist setters share the one saved intent, so extras
 * written by one stay in place after the other retargets the class.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class PlayerIntentHelper
{

    public static final String SELECTED_STATION_NAME = "selected_station_name";
    public static final String SELECTED_STATION_KEY = "selected_station";
    private static final String PLAYER_INTENT_KEY       = "player_intent"       ;
    private static final String SELECTED_PLAYLIST_KEY   = "selected_playqueue"  ;
    private static final String SELECTED_ITEM_URL_KEY   = "selected_item_url"   ;

    private final Context context;

    public PlayerIntentHelper(
        Context context
    )
    {
        this.context = context;
    }

    /**
     * Returns null when nothing is saved or the URI fails to parse. setFlags replaces any saved
     * flags with CLEAR_TOP alone.
     */
    public Intent getPlayerIntent()
    {

        String intentUriStr = PreferenceManager
            .getDefaultSharedPreferences( context )
            .getString(
                PLAYER_INTENT_KEY,
                ""
            );

        if (
            intentUriStr.isEmpty()
        )
        {
            return null;
        }

        try
        {
            return Intent.parseUri(
                intentUriStr,
                Intent.URI_INTENT_SCHEME
            ).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
        }
        catch (
            URISyntaxException e
        )
        {
            return null;
        }
    }

    public String getSelectedStationId()
    {
        return this.getStringFromIntent(
            this.getPlayerIntent(),
            SELECTED_STATION_KEY,
            ""
        );
    }

    public String getSelectedStationName()
    {
        return this.getStringFromIntent(
            this.getPlayerIntent(),
            SELECTED_STATION_NAME,
            ""
        );
    }

    public void setSelectedStation(
        String stationId,
        String stationName
    )
    {
        Intent pi = this.getPlayerIntent();

        if (
            pi == null
        )
        {
            pi  = new Intent(
                context,
                StreamPlayerActivity.class
            );
        }

        // The class is set even on a loaded intent, so one previously aimed at FilePlayerActivity
        // now opens StreamPlayerActivity.
        pi.setClass(
            context,
            StreamPlayerActivity.class
        );

        pi.putExtra(
            SELECTED_STATION_KEY,
            stationId
        );

        pi.putExtra(
            SELECTED_STATION_NAME,
            stationName
        );

        // commit writes synchronously, so a getter called right afterwards sees the new intent.
        PreferenceManager.getDefaultSharedPreferences(
            this.context
        ).edit().putString(
            PLAYER_INTENT_KEY,
            pi.toUri(
                Intent.URI_INTENT_SCHEME
            )
        ).commit();

    }

    public void setSelectedPlaylistId(
        String playlistId
    )
    {
        Intent pi = this.getPlayerIntent();

        if (
            pi == null
        )
        {
            pi  = new Intent(
                context,
                FilePlayerActivity.class
            );
        }

        pi.putExtra(
            SELECTED_PLAYLIST_KEY,
            playlistId
        );

        // Retargets to FilePlayerActivity while keeping any station extras already saved.
        pi.setClass(
            context,
            FilePlayerActivity.class
        );

        PreferenceManager.getDefaultSharedPreferences(
            this.context
        ).edit().putString(
            PLAYER_INTENT_KEY,
            pi.toUri(
                Intent.URI_INTENT_SCHEME
            )
        ).commit();
    }

    public String getSelectedPlaylistId(
    )
    {
        return this.getStringFromIntent(
            this.getPlayerIntent(),
            SELECTED_PLAYLIST_KEY,
            ""
        );
    }

    /**
     * Returns null when the saved value is absent or is not a well-formed URL.
     */
    public URL getSelectedPlaylistItemUrl(
    )
    {
        try
        {
            return new URL(
                this.getStringFromIntent(
                    this.getPlayerIntent(),
                    SELECTED_ITEM_URL_KEY,
                    ""
                )
            );
        }
        catch (
            MalformedURLException e
        )
        {
            return null;
        }
    }

    /**
     * Both a null intent and a missing extra give defaultValue.
     */
    private String getStringFromIntent(
        Intent intent,
        String key,
        String defaultValue
    )
    {
        if ( intent == null )
        {
            return defaultValue;
        }

        String ret = intent.getStringExtra(
            key
        );

        if ( ret == null )
        {
            return defaultValue;
        }
        else
        {
            return ret;
        }
    }

}
