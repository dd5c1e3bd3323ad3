package com.obleno.sdk.companionView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.c_2;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd.ResourceType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.AdFetchTask;
import com.obleno.sdk.fetch.FetchCallback;

/**
 * Shows companion banners in a WebView. The SDK loads it with the ad server's companion page for
 * the current ad, or clears it when the stream is out of ad context.
 */
public class OblenoCompanionView extends FrameLayout {
    private static final String TAG = "OblenoCompanionView";
    public boolean staticMode;
    protected boolean companionView;
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CompanionViewListener listener;
    private AdKeyValues currentAd;
    private String currentUrl;
    private String backupUrl;

    public OblenoCompanionView(Context context) {
        this(context, null);
    }

    public OblenoCompanionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OblenoCompanionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // registered at once, so metadata handed over while the screen is created reaches it
        c_2.addCompanionView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        c_2.addCompanionView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        c_2.removeCompanionView(this);
        super.onDetachedFromWindow();
    }

    public void setCompanionListener(CompanionViewListener listener) {
        this.listener = listener;
    }

    /** Loads a companion page, falling back to backupUrl; a null url clears the view. */
    public void load(String url, String backupUrl) {
        currentAd = null;
        currentUrl = url;
        this.backupUrl = backupUrl;
        if (url == null) {
            webView.loadUrl("about:blank");
            if (listener != null) {
                listener.onCompanionViewOutOfContext(this);
            }
            return;
        }
        loadCurrentAd();
    }

    public void load(AdKeyValues adKeyValues, String backupUrl) {
        this.backupUrl = backupUrl;
        displayAd(adKeyValues, null);
    }

    public void displayAd(AdKeyValues keyValues, String slotID) {
        currentAd = keyValues;
        currentUrl = null;
        loadCurrentAd();
    }

    public void refresh(String backupUrl) {
        if (!staticMode) {
            this.backupUrl = backupUrl;
            loadCurrentAd();
        }
    }

    public void resume() {
        if (!staticMode) {
            loadCurrentAd();
        }
    }

    protected void loadCurrentAd() {
        CompanionAd companion = currentAd != null ? currentAd.getFirstCompanion() : null;
        if (companion != null && companion.getResourceType() == ResourceType.HTML_RESOURCE) {
            loadResource(companion.getResourceUrl());
        } else if (companion != null) {
            loadMedia(companion.getResourceUrl(), companion.getResourceType(), null);
        } else if (currentUrl != null) {
            loadUrl(currentUrl, "text/html");
        }
    }

    /** Fetches the page first, so a page that can't be had falls back to the backup url or fails. */
    public void loadUrl(final String url, final String type) {
        if (listener != null) {
            listener.onCompanionViewWillLoadAd(this);
        }
        AdFetchTask.fetch(type, new FetchCallback() {
            @Override
            public void onResult(final AdFetchTask.FetchResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatusCode() == 200) {
                            webView.loadUrl(url);
                            onDisplayed();
                        } else if (backupUrl != null && !backupUrl.equals(url)) {
                            loadUrl(backupUrl, type);
                        } else if (listener != null) {
                            listener.onCompanionViewDidFailToDisplay(OblenoCompanionView.this, "HTTP status " + result.getStatusCode(), url);
                        }
                    }
                });
            }
        }, url);
    }

    public void loadResource(String resourcePath) {
        webView.loadDataWithBaseURL(null, resourcePath, "text/html", "UTF-8", null);
        onDisplayed();
    }

    public void loadMedia(String resourcePath, ResourceType resourceType, String encoding) {
        if (resourceType == ResourceType.STATIC_RESOURCE) {
            loadResource("<html><body style=\"margin:0\"><img src=\"" + resourcePath + "\" width=\"100%\"/></body></html>");
        } else {
            loadUrl(resourcePath, encoding);
        }
    }

    private void onDisplayed() {
        if (listener != null) {
            listener.onCompanionViewDidDisplayAd(this);
        }
    }

    public void onAdShown() {
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "companion shown: " + webView.getUrl());
    }
}
