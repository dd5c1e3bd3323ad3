/*
 * Runs sync work on the IntentService worker thread for one of two intent actions: a full sync
 * with up to three attempts, or a single playout history update for one station. Both paths read
 * the same endpoint, product, authority, organisation and domain mapping extras. Each attempt
 * builds a fresh LaylioSyncer through createLaylioSyncer, and failures are logged to Crashlytics
 * instead of being passed back to the sender. A non-empty mapping array switches the syncer to the
 * constructor that takes a DomainMapper.
 */
package sg.vallavio.laylio.common.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.utils.StringArrayMapperUtils;

/**
 * Runs a manual sync or a playout history update in the background,
 * depending on the action of the received intent.
 */
public class ManualSyncService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public ManualSyncService() {
        super("Manual Sync Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action or extras, so there is nothing to run.
        if (intent == null) {
            return;
        }

        // A missing extra comes back as null, and a null endpoint makes URL construction fail
        // inside createLaylioSyncer, which then returns null.
        String radioactiveConfigEndPoint = intent.getStringExtra("radioactive_endpoint");
        String oblenoEndPoint = intent.getStringExtra("obleno_endpoint");
        String songsEndPoint = intent.getStringExtra("songs_endpoint");
        String radioactiveApp = intent.getStringExtra("product_id");
        String authority = intent.getStringExtra("authority");
        String radioactiveOrganisation = intent.getStringExtra("org_id");
        String[] convertedStringMapForUrls = intent.getStringArrayExtra("url_domain_mappings");

        String action = intent.getAction();
        if ("manual_sync".equals(action)) {
            // Set only after sync() returns normally, which ends the loop before the attempts run
            // out.
            boolean didRetry = false;
            int retryCount = 3;
            // Up to three attempts, each after a short pause
            while (retryCount > 0 && !didRetry) {
                // The pause comes before every attempt, the first one included. A first-try
                // success still waits 500 ms, and three failures take at least 1.5 s.
                long retryIntervalInMilliseconds = 500L;
                try {
                    Thread.sleep(retryIntervalInMilliseconds);
                    // If createLaylioSyncer returned null, sync() throws NullPointerException,
                    // which counts as a failed attempt like any other.
                    LaylioSyncer LaylioSyncer = createLaylioSyncer(radioactiveConfigEndPoint, oblenoEndPoint, songsEndPoint, authority, radioactiveApp, radioactiveOrganisation, convertedStringMapForUrls);
                    LaylioSyncer.sync();
                    didRetry = true;
                } catch (Throwable throwable) {
                    // An interrupted sleep also lands here and uses up an attempt. After the third
                    // failure the loop ends without any further report.
                    Crashlytics.logException(throwable);
                    retryCount--;
                }
            }
        } else if ("update_playout_history".equals(action)) {
            String stationIdContext = intent.getStringExtra("selected_station_key_for_content");
            // Only one attempt is made, with no pause, and a failure is only logged.
            try {
                LaylioSyncer LaylioSyncer = createLaylioSyncer(radioactiveConfigEndPoint, oblenoEndPoint, songsEndPoint, authority, radioactiveApp, radioactiveOrganisation, convertedStringMapForUrls);
                LaylioSyncer.syncPlayoutHistory(stationIdContext);
            } catch (Throwable throwable) {
                Crashlytics.logException(throwable);
            }
        }
    }

    /**
     * Returns null, after logging the cause, when an endpoint string is not a valid URL or the
     * LaylioSyncer constructor throws.
     */
    private LaylioSyncer createLaylioSyncer(String radioactiveConfigEndPoint, String oblenoEndPoint, String songsEndPoint, String authority, String radioactiveApp, String radioactiveOrganisation, String[] convertedStringMapForUrls) {
        LaylioSyncer LaylioSyncer = null;
        try {
            Context context = getApplicationContext();
            URL configEndPoint = new URL(radioactiveConfigEndPoint);
            URL oblenoEndpoint = new URL(oblenoEndPoint);
            URL songsEndpointUrl = new URL(songsEndPoint);

            // A null or empty mapping array selects the constructor without a DomainMapper.
            if (convertedStringMapForUrls != null && convertedStringMapForUrls.length > 0) {
                DomainMapper domainMapper = createDomainMapper(convertedStringMapForUrls);
                LaylioSyncer = new LaylioSyncer(context, configEndPoint, oblenoEndpoint, songsEndpointUrl, authority, radioactiveApp, radioactiveOrganisation, domainMapper);
            } else {
                LaylioSyncer = new LaylioSyncer(context, configEndPoint, oblenoEndpoint, songsEndpointUrl, authority, radioactiveApp, radioactiveOrganisation);
            }
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        }
        return LaylioSyncer;
    }

    /**
     * Turns the flat string array into a string map, then into a Uri-to-Uri map for DomainMapper.
     * StringArrayMapperUtils decides how the array entries pair up.
     */
    private DomainMapper createDomainMapper(String[] convertedStringMapForUrls) {
        StringArrayMapperUtils mapperUtils = new StringArrayMapperUtils();
        Map<String, String> stringStringHashMap = mapperUtils.convertToHashMap(convertedStringMapForUrls);
        Map<Uri, Uri> uriUriMap = mapperUtils.convertStringMapToUris(stringStringHashMap);
        return new DomainMapper(uriUriMap);
    }
}
