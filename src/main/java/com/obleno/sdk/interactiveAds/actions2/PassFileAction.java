/*
 * Opens a pass file by URL in an app that handles its declared MIME type. If no app resolves the
 * intent, the image fallback is downloaded and shown through ImageAction. execute sends
 * "presented" when an app resolves the ACTION_VIEW intent. Otherwise, if "fallbackImageURL" is
 * set, it sends "fallback" and hands the same ActionElement to an ImageAction; with "passFileURL"
 * present, that action downloads "fallbackImageURL". If no fallback image is set, it sends
 * "error".
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

public class PassFileAction extends BaseAction {

    // Fallback image action
    BaseAction fallbackAction;

    public PassFileAction(ActionElement actionElement)
    {
        super(actionElement);
    }

    /**
     * The fallback reuses this action's ActionElement and listener, so its events reach the same
     * listener.
     */
    private void showFallback(Context context) {
        fallbackAction = new ImageAction(action);
        fallbackAction.setListener(this.listener);
        fallbackAction.execute(context);
    }

    @Override
    public void execute(Context context)
    {
        if(action.getParams().containsKey("passMimeType") && action.getParams().containsKey("passFileURL")){
            String mimeType = action.getParams().get("passMimeType");
            Uri path = Uri.parse(action.getParams().get("passFileURL"));
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // CATEGORY_BROWSABLE limits resolution to activities that accept being opened from a
            // link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setDataAndType(path, mimeType);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                sendEvent("presented");
            }
            else
            {
                if (action.getParams().get("fallbackImageURL") != null)
                {
                    sendEvent("fallback");
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds","No passfile applications found");
                    showFallback(context);
                } else {
                    sendEvent("error");
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds","No passfile applications found & no image fallback set");
                }
            }
            // This action completes right after the fallback starts. The ImageAction completes
            // separately when its download broadcast arrives.
            complete();
        }
        else
        {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "passMimeType or passFileURL missing");
            finishWithEvent("error");
            return;
        }
    }
}
