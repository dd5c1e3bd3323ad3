/*
 * Resolves the redirect of an audio-on-demand source URL and fetches the companion ad metadata
 * that belongs to its listening session. getAODRedirect issues one request with redirects disabled
 * and returns the Location target, or the source itself when there is no redirect or the call
 * fails. fetchCompanionMetadata reads the listeningSessionID query parameter from the Uri it is
 * given. It requests /metadata?type=json on the same scheme and authority and turns the
 * "metadata-list" array into an AODMetadata. Neither method throws; failures are logged or
 * swallowed, and callers get a fallback value.
 */
package sg.vallavio.adwizz;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AODProcessor
{
    private static final String REDIRECT_HEADER_AOD_FILEURL = "Location";
    private static final String LISTENING_SESSION_ID = "listeningSessionID";
    private OkHttpClient client;
    private static final String LOG_TAG = "AODProcessor";
    
    public AODProcessor()
    {
        // Redirects are turned off so the 3xx response itself comes back, letting getAODRedirect
        // read its Location header; OkHttp would otherwise follow the redirect.
        this.client = new OkHttpClient.Builder().followRedirects(false).build();
        
    }
    
    public Uri getAODRedirect(Uri aodSource)
    {
        ResponseBody body = null;
        try
        {
            Request request = new Request.Builder()
                    .url(aodSource.toString())
                    .build();
            Response response = this.client.newCall(request).execute();
            body = response.body();
            // isRedirect is true for the 300, 301, 302, 303, 307 and 308 status codes.
            if(response.isRedirect())
            {
                // A redirect without a Location header yields "", which parses to an empty Uri
                // rather than falling back to the source.
                String newRedirectLocation = response.header(REDIRECT_HEADER_AOD_FILEURL,"");
                return Uri.parse(newRedirectLocation);
            }
            else
            {
                Log.e(LOG_TAG,"Redirect Unavailable");
                return aodSource;
            }
            
        }
        catch(Exception ex)
        {
            // Any network or URL error returns the original source unchanged.
            return aodSource;
        }
        finally
        {
            // The body is closed on every path, including the redirect and error returns, so the
            // connection is released.
            if(body != null)
            {
                body.close(); //Explicitly Dispose the upstream connection
            }
        }
    }
    
    public AODMetadata fetchCompanionMetadata(Uri aodSource)
    {
        ArrayList<AODMetadataItem> items = new ArrayList<AODMetadataItem>();
        try
        {
            String listenerSessionId = extractAODSessionIdParam(aodSource);
            // The parameter lookup returns null when the query has no listeningSessionID, so no
            // metadata request is made.
            if(listenerSessionId != null)
            {
                Uri metadataServerUrl = constructMetadataRequestUrl(aodSource, listenerSessionId);
                Request request = new Request.Builder()
                        .url(metadataServerUrl.toString())
                        .build();
                Response response = this.client.newCall(request).execute();
                if(response.isSuccessful())
                {
                    String responseJson = response.body().string();
                    response.body().close();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    // If "metadata-list" is missing, optJSONArray returns null. The loop then
                    // throws, the catch swallows it, and an empty AODMetadata comes back.
                    JSONArray debugOutputs = jsonObject.optJSONArray("metadata-list");
                    
                    for(int i = 0; i < debugOutputs.length(); i++)
                    {
                        // optLong and optString give 0 and "" for entries that lack "start" or
                        // "metadata".
                        long start = debugOutputs.optJSONObject(i).optLong("start");
                        items.add(new AODMetadataItem(start, debugOutputs.optJSONObject(i).optString("metadata")));
                    }
                }
                else
                {
                    Log.e(LOG_TAG,"Unable to get AOD Metadata");
                }
            }
            else
            {
                Log.e(LOG_TAG,"Listener Session Id unavailable");
            }
        }
        catch(Exception ex)
        {
            //Something went wrong, return what was collected so far
        }
        
        // The result is never null; on any failure it holds the items parsed so far, possibly
        // none.
        return new AODMetadata(items);
    }
    
    private String extractAODSessionIdParam(Uri aodSource)
    {
        return aodSource.getQueryParameter("listeningSessionID");
    }
    
    public Uri constructMetadataRequestUrl(Uri aodSource, String listeningSessionID)
    {
        Uri.Builder builder = new Uri.Builder();
        builder
        .scheme(aodSource.getScheme())
        .encodedAuthority(aodSource.getAuthority())
        .appendPath("metadata")
        .appendQueryParameter("type", "json")
        .appendQueryParameter(LISTENING_SESSION_ID, listeningSessionID);
        return builder.build();
    }
}
