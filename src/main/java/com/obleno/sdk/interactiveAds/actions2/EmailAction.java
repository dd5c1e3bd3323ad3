/*
 * Opens an email composer through ACTION_SENDTO. The "email" parameter is the single recipient,
 * and the optional "subject" and "content" parameters are passed as extras. A missing "email"
 * finishes with "error" at once. Otherwise the action sends "presented" or "error" and then
 * completes, including after a caught exception.
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

public class EmailAction extends BaseAction {

    public EmailAction (ActionElement actionElement)
    {
        super(actionElement);
    }

    @Override
    public void execute(Context context)
    {
        try {
            if(!action.getParams().containsKey("email"))
            {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "email missing");
                finishWithEvent("error");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A bare mailto: URI restricts matching to apps that handle that scheme. The address
            // goes in EXTRA_EMAIL as a one-element array, not in the URI.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{action.getParams().get("email")});
            if (action.getParams().containsKey("subject"))
                intent.putExtra(Intent.EXTRA_SUBJECT, action.getParams().get("subject"));
            if (action.getParams().containsKey("content"))
                intent.putExtra(Intent.EXTRA_TEXT, action.getParams().get("content"));
            if (intent.resolveActivity(context.getPackageManager()) != null ) {
                context.startActivity(intent);
                sendEvent("presented");
            }
            else
            {
                sendEvent("error");
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds","Did not find any applications that handle mailto:");
            }
        }
        catch (Exception ex)
        {
            sendEvent("error");
        }

        complete();
    }
}
