package com.briletro.sdk.publisher.core.interfaces;

import android.content.Context;

import com.briletro.sdk.publisher.models.BriletroUser;

/**
 * The Briletro publisher SDK as the host app sees it.
 */
public interface BriletroSDK {
    void init(Context context);

    void init(Context context, boolean debugMode);

    void init(Context context, boolean debugMode, String environmentMode);

    void init(Context context, String applicationId, boolean debugMode);

    void init(Context context, String applicationId, boolean debugMode, String environmentMode);

    void login(Context context, BriletroUser briletroUser);

    void start(Context context);

    void stop(Context context);

    void enableServiceForThisUser(Context ctx);

    void disableServiceForThisUser(Context ctx);

    ApiExecutor getApiExecutor();
}
