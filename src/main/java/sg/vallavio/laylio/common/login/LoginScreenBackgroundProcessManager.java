/*
 * Sets up the login screen's data streams and background sync, and offers helpers for the user
 * profile, location and connectivity. The constructor builds four observables from the
 * content-provider authority: product and stations filtered by productId, plus the full
 * user-profile and Obleno-zone maps. getStationWithOblenoObservable combines these four. initSync
 * registers an account for periodic content-provider sync and starts two services, passing
 * endpoints and ids as intent extras. updateUserProfile watches the profile map and, when an entry
 * for productId exists, fetches the Facebook user's details and stores a rebuilt profile under
 * that key.
 */
package sg.vallavio.laylio.common.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.sync.AppStateSyncService;
import sg.vallavio.laylio.common.sync.ManualSyncService;
import sg.vallavio.utils.StringUtils;

public class LoginScreenBackgroundProcessManager {

    /**
     * The four streams are built once in the constructor and shared by the getters and the
     * combined stream; the product and stations streams cover only rows under productId.
     */
    private Observable<List<Station>> stationsObservable;
    private Observable<Product> productObservable;
    private Observable<Map<String, UserProfile>> userProfileObservable;
    private Observable<Map<String, OblenoZones>> oblenoZonesObservable;

    /**
     * productId filters the streams, keys the stored profile and is sent to the manual sync
     * service.
     */
    private String productId;
    /**
     * authority names the content provider used by the observables, by automatic sync and by the
     * profile URI.
     */
    private String authority;
    private String orgId;
    private Context context;

    public LoginScreenBackgroundProcessManager(Context context, String productId, String authority, String orgId, LoaderManager loaderManager)
    {
        this.context = context;
        this.productId = productId;
        this.authority = authority;
        this.orgId = orgId;

        // Runs in the constructor, so every getter returns a stream built before any call to
        // initSync.
        initObservables(context, productId, authority, loaderManager);
    }

    public void initSync(String account, String accountType, String radioActiveEndpoint,
                         String oblenoEndpoint, String songsEndpoint, long syncInterval, boolean maintainProcess, String[] domainNames)
    {
        // The account is registered for sync before the services start; a failure here is only
        // printed, so the services still start.
        setupAutoSync(context, account, accountType, syncInterval);
        startManualSyncService(context, radioActiveEndpoint, oblenoEndpoint, songsEndpoint, domainNames);
        startApplicationStateMonitoring(context, account, accountType, maintainProcess);
    }

    private void initObservables(Context context,String productId,String authority, LoaderManager loaderManager){
        ProductObservable productObservable = new ProductObservable(authority);
        StationsObservable stationsObservable = new StationsObservable(authority);
        UserProfileObservable userProfileObservable = new UserProfileObservable(authority);
        OblenoObservable oblenoObservable = new OblenoObservable(authority);

        this.productObservable = productObservable.selectByParentId(productId, context, loaderManager);
        this.stationsObservable = stationsObservable.selectByParentId(productId, context, loaderManager);
        this.userProfileObservable = userProfileObservable.create(context, loaderManager);
        this.oblenoZonesObservable = oblenoObservable.create(context, loaderManager);
    }

    private void setupAutoSync(Context context, String account, String accountType, long syncInterval)
    {
        try {
            // If the account already exists, addAccountExplicitly returns false and the sync
            // settings below are still applied to it.
            Account newAccount = new Account(account, accountType);
            AccountManager accountManager = (AccountManager) context.getSystemService(
                    Context.ACCOUNT_SERVICE);
            accountManager.addAccountExplicitly(newAccount, null, null);
            ContentResolver.setSyncAutomatically(newAccount, authority, true);
            // Marks the account as syncable for this authority, so automatic and periodic sync can
            // run.
            ContentResolver.setIsSyncable(newAccount, authority, 1);
            // syncInterval is in seconds, as addPeriodicSync expects; for example 3600 schedules
            // an hourly sync with empty extras.
            ContentResolver.addPeriodicSync(newAccount, authority, Bundle.EMPTY,syncInterval);
        } catch (Exception ex) {
            // Any failure, such as a missing account permission, is only printed and does not stop
            // initSync.
            ex.printStackTrace();
        }
    }

    private void startManualSyncService(final Context context, final String radioActiveEndpoint, final String oblenoEndpoint, final String songsEndpoint,
                                        String[] domainNames)
    {
        Intent syncServiceIntent = new Intent(context, ManualSyncService.class);
        // The endpoints come from the call, while productId, authority and orgId come from the
        // constructor fields.
        syncServiceIntent.setAction("manual_sync");
        syncServiceIntent.putExtra("radioactive_endpoint", radioActiveEndpoint);
        syncServiceIntent.putExtra("obleno_endpoint", oblenoEndpoint);
        syncServiceIntent.putExtra("songs_endpoint", songsEndpoint);
        syncServiceIntent.putExtra("product_id", productId);
        syncServiceIntent.putExtra("authority", authority);
        syncServiceIntent.putExtra("org_id", orgId);
        // domainNames is sent as a String array extra as given, including null.
        syncServiceIntent.putExtra("url_domain_mappings", domainNames);
        context.startService(syncServiceIntent);
    }

    private void startApplicationStateMonitoring(Context context, String account, String accountType, boolean maintainProcess)
    {
        Intent appMonitoringIntent = new Intent(context, AppStateSyncService.class);
        appMonitoringIntent.putExtra("sync.authority.contentproviders", authority);
        appMonitoringIntent.putExtra("sync.account.name", account);
        appMonitoringIntent.putExtra("sync.account.type", accountType);
        // maintainProcess is sent as a boolean extra alongside the account name, type and
        // authority.
        appMonitoringIntent.putExtra("sync.maintain.process", maintainProcess);
        context.startService(appMonitoringIntent);
    }

    /**
     * Returns the subscription so the caller can unsubscribe; until then every new profile map may
     * start a Graph request.
     */
    public Subscription updateUserProfile()
    {
        // Drops a map equal to the previous one, so an unchanged profile table does not start
        // another Graph request.
        return userProfileObservable
                .distinctUntilChanged()
                .subscribe(new CrashlyticsLoggingSubscriber<Map<String, UserProfile>>() {
                    @Override
                    public void onNext(final Map<String, UserProfile> myGateway) {
                        // Without a profile for productId nothing is fetched or stored.
                        if (myGateway.containsKey(productId)) {
                            // Uses the token current at emission time; the callback runs later,
                            // when the Graph response arrives.
                            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // A null object means the request failed, and nothing is
                                    // stored.
                                    if (object != null) {
                                        Log.i("ProfileAcquired", object.toString());
                                        UserProfile.Gender gender = null;
                                        // The null fallback makes a missing birthday null instead
                                        // of an empty string; both are handled the same way below.
                                        String birthdayString = object.optString("birthday", null);

                                        // Missing name fields become empty strings and are stored
                                        // as such.
                                        String firstName = object.optString("first_name");
                                        String lastName = object.optString("last_name");
                                        String gender1 = object.optString("gender");
                                        LocalDate birthday = null;

                                        try {
                                            // For example "12/31/1999" parses to 1999-12-31, while
                                            // a year-only value such as "1999" does not match, is
                                            // logged, and leaves birthday null.
                                            DateTimeFormatter format = DateTimeFormat.forPattern("MM/dd/yyyy");
                                            birthday = StringUtils.IsNullOrEmpty(birthdayString) ? null : format.parseLocalDate(birthdayString);
                                        }
                                        catch (Exception ex) {
                                            Crashlytics.logException(ex);
                                            ex.printStackTrace();
                                        }

                                        // An empty or missing gender leaves gender null; the
                                        // comparison ignores case, so "Female" maps to FEMALE and
                                        // any other text maps to UNKNOWN.
                                        if (!StringUtils.IsNullOrEmpty(gender1)) {
                                            switch (gender1.toUpperCase()) {
                                                case "MALE":
                                                    gender = UserProfile.Gender.MALE;
                                                    break;

                                                case "FEMALE":
                                                    gender = UserProfile.Gender.FEMALE;
                                                    break;

                                                default:
                                                    gender = UserProfile.Gender.UNKNOWN;
                                                    break;
                                            }
                                        }

                                        // The stored profile keeps its id; names, gender and
                                        // birthday are replaced with the Facebook values.
                                        UserProfile profile = myGateway.get(productId);
                                        UserProfile parcelledData = new UserProfile(profile.getId(), firstName, lastName, gender, birthday);

                                        Uri uri = RadioactiveContentProvider.getUserProfileUri(authority);
                                        ContentProviderHelper<UserProfile> contentProviderHelper = new ContentProviderHelper<>(context.getContentResolver(), uri, new UserProfileJsonMarshaller());
                                        // Writes the rebuilt profile through the JSON marshaller
                                        // to this authority's user-profile URI, keyed by
                                        // productId.
                                        contentProviderHelper.store(productId, parcelledData);
                                    }
                                }
                            });

                            Bundle parameters = new Bundle();
                            // Asks only for these fields; first_name, last_name, gender and
                            // birthday feed the stored profile.
                            parameters.putString("fields", "id,name,gender,birthday,first_name,last_name");
                            request.setParameters(parameters);
                            // Parameters are set before executeAsync, because the request is sent
                            // with whatever parameters it holds at that point.
                            request.executeAsync();
                        }
                    }
                });
    }

    public void requestLocationPermission(Activity activity, String permissionMessage)
    {
        // Below API 23 permissions are granted at install, so nothing happens there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The toast explains the request on the first ask, after a decline (when a rationale
                // is due) and after a permanent denial, which the system answers at once.
                Toast.makeText(activity, permissionMessage, Toast.LENGTH_LONG).show();
                // Request code 1 is the value the activity receives in its permission result
                // callback.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
        }
    }

    public void storeCurrentLocationToPref()
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Uses only the last cached network fix and requests no new one, so without a cached fix
        // nothing is stored.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location localLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (localLocation != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored as strings; for example a latitude of 1.3521 becomes "1.3521", so readers
                // have to parse it.
                editor.putString("shared_latitude", String.valueOf(localLocation.getLatitude())).apply();
                editor.putString("shared_longitude", String.valueOf(localLocation.getLongitude())).apply();
            }
        }
    }

    public boolean isLocationServiceAvailable()
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the network provider, which is also the only provider
        // storeCurrentLocationToPref reads; GPS being enabled does not count.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isConnectedToNetWork()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network yields false; a network that exists but is not yet connected
        // still yields true.
        if(connectivityManager.getActiveNetworkInfo() == null)
        {
            return false;
        }
        return true;
    }

    public Observable<List<Station>> getStationsObservable() {
        return stationsObservable;
    }

    public Observable<Product> getProductObservable() {
        return productObservable;
    }

    public Observable<Map<String, UserProfile>> getUserProfileObservable() {
        return userProfileObservable;
    }

    public Observable<Map<String, OblenoZones>> getOblenoZonesObservable() {
        return oblenoZonesObservable;
    }

    /**
     * latitude, longitude and gameCode are fixed when this is called, so a later location change
     * needs a new call.
     */
    public Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>> getStationWithOblenoObservable(String oblenoParentId,
                                                                                                                         Observable<SelectedItem> selectedItem,
                                                                                                                         double latitude,
                                                                                                                         double longitude,
                                                                                                                         String gameCode) {
       // Combines the shared streams with the selected station, coordinates and gameCode into one
       // stream of stations, selection and Obleno configuration.
       return  ObservableOps.toStationsWithObleno(context, productId, selectedItem, oblenoParentId, latitude, longitude,
                productObservable, stationsObservable, userProfileObservable, oblenoZonesObservable, gameCode);
    }
}
