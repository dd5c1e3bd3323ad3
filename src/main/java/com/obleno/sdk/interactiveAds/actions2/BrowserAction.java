/*
 * Opens the action's "url" parameter in whatever app handles ACTION_VIEW for it. A launch failure
 * sends an "error" event instead of "started", and both of those paths then complete. A missing
 * "url" finishes with "error" instead.
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

public class BrowserAction extends BaseAction {

    public BrowserAction (ActionElement actionElement)
    {
        super(actionElement);
    }

    @Override
    public void execute(Context context)
    {
        if(action.getParams().containsKey("url")) {
            String urlString = action.getParams().get("url");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri urlAddress = Uri.parse(urlString);
                intent.setData(urlAddress);
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context
                // that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                sendEvent("started");
            } catch (Exception e) {
                // This catch covers startActivity throwing, for example when no app resolves the
                // URI.
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Browser app missing or scheme missing from url");
                sendEvent("error");
            }
            complete();
        } else {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "url missing");
            finishWithEvent("error");
        }
    }
}
