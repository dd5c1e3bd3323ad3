/*
 * Opens a location in a map or navigation app through ACTION_VIEW. execute builds the URI from a
 * raw "query" parameter, or from "latitude" and "longitude" with an optional "label" as a geo:
 * URI. It restricts the intent to the package for "navigationApp" when that key is recognised. If
 * nothing resolves, it retries, using "fallbackUri" without the package when one is given. Apart
 * from the early missing-parameter return, it completes at the end.
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

public class MapAction extends BaseAction {

    public MapAction(ActionElement actionElement)
    {
        super(actionElement);
    }

    /// Returns navigation package name for navigation app
    private String navigationPackage(String app) {
        // Matches six fixed keys case-insensitively. Null or any other key gives null, and
        // setPackage(null) in execute then leaves the intent open to any app.
        if (app == null) {
            return null;
        }

        String appPackage = null;

        if (app.equalsIgnoreCase("here")) {
            appPackage = "com.here.app.maps";
        }
        else if (app.equalsIgnoreCase("waze")) {
            appPackage = "com.waze";
        }
        else if (app.equalsIgnoreCase("osm")) {
            appPackage = "net.osmand";
        }
        else if (app.equalsIgnoreCase("gmaps")) {
            appPackage = "com.google.android.apps.maps";
        }
        else if (app.equalsIgnoreCase("sygic")) {
            appPackage = "com.sygic.aura";
        }
        else if (app.equalsIgnoreCase("igo")) {
            appPackage = "com.nng.igo.primong.igoworld";
        }

        return appPackage;
    }

    @Override
    public void execute(Context context)
    {
        // Requires either "query" or both coordinates. When both are present, "query" takes
        // precedence.
        if(!action.getParams().containsKey("query") && (!action.getParams().containsKey("latitude") || !action.getParams().containsKey("longitude")))
        {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds","latitude,longitude and/or query missing");
            finishWithEvent("error");
            return;
        }

        String query = null;

        if (action.getParams().containsKey("query")) {
            // The query text becomes the whole URI passed to ACTION_VIEW.
            query = "" + action.getParams().get("query");
        } else {
            String latitude = action.getParams().get("latitude");
            String longitude = action.getParams().get("longitude");
            if ((latitude != null && !latitude.isEmpty()) && (longitude != null && !longitude.isEmpty())) {
                // Example: latitude "52.5", longitude "13.4" and label "Main St" give
                // "geo:0,0?q=52.5,13.4(Main%20St)". Uri.encode escapes the label so spaces and
                // parentheses cannot break the query.
                query = latitude + "," + longitude;
                query = "geo:0,0?q=" + query;
                String label = action.getParams().get("label");
                if (label != null && !label.isEmpty()) {
                    query = query + "(" + Uri.encode(label) + ")";
                }
            }
            else
            {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "latitude or longitude are null or empty");
                // Empty coordinates leave query null, so the intent block is skipped and the
                // action completes after this "error".
                sendEvent("error");
            }
        }

        if(query != null && !query.isEmpty())
        {
            String appPackage = navigationPackage(action.getParams().get("navigationApp"));

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(query));
            intent.setPackage(appPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                context.startActivity(intent);
                sendEvent("started");
            }
            else
            {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds","Requested navigation app missing. Fallback to default navigation app");

                String fallbackUri = action.getParams().get("fallbackUri");

                if(fallbackUri != null && !fallbackUri.isEmpty())
                {
                    sendEvent("fallback");

                    // Clearing the package and replacing the data lets any app that handles
                    // fallbackUri take the intent.
                    intent.setPackage(null);
                    intent.setData(Uri.parse(fallbackUri));
                }

                if (intent.resolveActivity(context.getPackageManager()) != null)
                {
                    context.startActivity(intent);
                }
                else
                {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds","Error starting navigation intent");
                    sendEvent("error");
                }
            }
        }

        complete();
    }
}
