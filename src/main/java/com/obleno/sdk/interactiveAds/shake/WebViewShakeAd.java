/*
 * Delegates shake detection to a script page loaded into a WebView that the constructor creates.
 * Creation is posted to the main looper, where a WebView must be built, so webView stays null
 * until that task runs. The page reports back by navigating to URLs that begin with a
 * shakeDetected or shakeError marker. The WebViewClient intercepts these and turns them into
 * runOnMainThread or notifyError. onFinish asks the page to stop detecting.
 */
package com.obleno.sdk.interactiveAds.shake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.sensor.collector.config.impl.JavascriptConfig;

public class WebViewShakeAd extends ShakeAd {
    private WebView webView;

    public static WebViewShakeAd create(Context context, InteractiveEvent ad) {
        // The page location comes from the SHAKE interaction's detector configuration, cast to
        // JavascriptConfig.
        JavascriptConfig cc = (JavascriptConfig) SdkSettings.getInstance().getInteraction(MethodType.SHAKE).getDetectorConfig();
        return new WebViewShakeAd(context, ad, cc.getLocation());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewShakeAd(final Context context, InteractiveEvent ad, final String url) {
        super(context, ad);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView = new WebView(context);
                // JavaScript has to be enabled for the detector page to run and for onFinish to
                // call stopDetecting.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(url);
                // The client is installed in the same main-thread task as loadUrl, before control
                // returns to the looper.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                        if (url.startsWith("mraid://shakeDetected")) {
                            runOnMainThread();
                            return true;
                        } else if (url.startsWith("mraid://shakeError")) {
                            notifyError("Could not detect shake");
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    protected void onFinish() {
        // Asks the page script to stop detecting. webView is null until the posted creation
        // task has run, so there is nothing to stop before that.
        if (webView != null) {
            webView.loadUrl("javascript:stopDetecting()");
            webView = null;
        }
    }

    @Override
    public void reset() {
    }
}
