/*
 * Asks a link-shortening HTTP API for a short link. The key is appended to the endpoint as a query
 * parameter, the long link is posted inside a JSON body, and the response's shortLink field is
 * returned. Any exception, unsuccessful status or empty field falls back to returning the input
 * unchanged. The OkHttp call is synchronous, so generateShortUrl blocks the calling thread.
 */
package sg.vallavio.utils;

import android.net.Uri;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class URLShortenerHelper
{
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Uri apiEndpoint;
    private String apiKey;
    private OkHttpClient client;

    public URLShortenerHelper(Uri apiEndpoint, String apiKey)
    {
        if (apiEndpoint == null)
        {
            throw new IllegalArgumentException("Cannot init with empty API");
        }

        this.apiEndpoint = apiEndpoint;
        // The key may be null or empty; in that case no key parameter is added.
        this.apiKey = apiKey;
        this.client = new OkHttpClient();
    }

    public Uri generateShortUrl(Uri longUri)
    {
        if (longUri == null)
        {
            throw new IllegalArgumentException("cannot perform shortener with null uri");
        }

        Uri shortenerApi = prepareShortenerApiUri(apiEndpoint, apiKey);

        try
        {
            JSONObject requestJson = createJSONBody(longUri);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestJson.toString());

            Request request = new Request.Builder()
                    .url(shortenerApi.toString())
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful())
            {
                JSONObject reponseJson = new JSONObject(response.body().string());
                response.body().close();

                // optString returns an empty string when the field is missing, so the check below
                // also covers that case.
                String shortUrl = reponseJson.optString("shortLink");
                if (shortUrl != null && !shortUrl.isEmpty())
                {
                    return Uri.parse(shortUrl);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return longUri;
    }

    private JSONObject createJSONBody(Uri longUri)
    {
        // Builds a body shaped as {"dynamicLinkInfo": {"dynamicLinkDomain": ..., "link": long
        // link}}.
        JSONObject body = new JSONObject();
        JSONObject dynamicLinkInfo = new JSONObject();
        try
        {
            dynamicLinkInfo.put("dynamicLinkDomain", "links.example");
            dynamicLinkInfo.put("link", longUri.toString());
            body.put("dynamicLinkInfo", dynamicLinkInfo);
        } catch (JSONException e)
        {
            // return the payload as built so far
        }

        return body;
    }

    private Uri prepareShortenerApiUri(Uri shortenerApiEndpoint, String apiKey) {
        StringBuilder builder = new StringBuilder();
        // Chooses ? or & by whether the endpoint already has a query. For example, endpoint E with
        // key K gives E?key=K, and E?a=1 gives E?a=1&key=K. With no key, the trailing ? or &
        // remains.
        if (shortenerApiEndpoint.getQueryParameterNames().isEmpty()) {
            builder.append(shortenerApiEndpoint);
            builder.append("?");
        } else {
            builder.append(shortenerApiEndpoint);
            builder.append("&");
        }

        if (apiKey != null && !apiKey.isEmpty())
        {
            builder.append("key");
            builder.append("=");
            builder.append(apiKey);
        }

        return Uri.parse(builder.toString());
    }
}
