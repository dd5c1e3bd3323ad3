package sg.vallavio.laylio.common.splashvideo;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import rx.Observable;
import rx.Subscriber;

import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.common.data.OblenoZones;

/**
 * Requests the splash video ad of the product's splash zone through the IMA SDK and plays it in the
 * splash frame; the skip button shows once the zone's wait time has passed.
 */
public class SplashVideoAdsManager {
    private final Activity activity;
    private final OblenoConfiguration configuration;
    private final RelativeLayout adFrame;
    private final SplashVideoAdsPlayer player;
    private final Button skipButton;

    public SplashVideoAdsManager(Activity activity, OblenoConfiguration configuration, RelativeLayout adFrame,
                                 SplashVideoAdsPlayer player, Button skipButton) {
        this.activity = activity;
        this.configuration = configuration;
        this.adFrame = adFrame;
        this.player = player;
        this.skipButton = skipButton;
    }

    /** The ad tag: the splash base url with the splash video zone and the listener's parameters. */
    public String getAdTagUrl() {
        OblenoZones zones = configuration.getZones();
        return zones.getSplashAdsBaseUrl() + zones.getSplashVideoZone().getVideoZone() + "&"
                + configuration.getParams().appendOblenoRequiredParams();
    }

    /** Emits the ad's events, completes when all ads are done and fails on an ad error. */
    public Observable<AdEvent> getAdEventObservable() {
        return Observable.create(new Observable.OnSubscribe<AdEvent>() {
            @Override
            public void call(final Subscriber<? super AdEvent> subscriber) {
                ImaSdkFactory factory = ImaSdkFactory.getInstance();
                AdsLoader adsLoader = factory.createAdsLoader(activity, factory.createImaSdkSettings(),
                        ImaSdkFactory.createAdDisplayContainer(adFrame, player));
                final AdErrorEvent.AdErrorListener errorListener = new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        subscriber.onError(adErrorEvent.getError());
                    }
                };
                adsLoader.addAdErrorListener(errorListener);
                adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
                        final AdsManager adsManager = event.getAdsManager();
                        adsManager.addAdErrorListener(errorListener);
                        adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                            @Override
                            public void onAdEvent(AdEvent adEvent) {
                                subscriber.onNext(adEvent);
                                switch (adEvent.getType()) {
                                    case LOADED:
                                        adsManager.start();
                                        break;
                                    case STARTED:
                                        showSkipButtonLater();
                                        break;
                                    case ALL_ADS_COMPLETED:
                                        adsManager.destroy();
                                        subscriber.onCompleted();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        adsManager.init();
                    }
                });
                AdsRequest request = factory.createAdsRequest();
                request.setAdTagUrl(getAdTagUrl());
                adsLoader.requestAds(request);
            }
        });
    }

    private void showSkipButtonLater() {
        skipButton.setVisibility(View.GONE);
        skipButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
            }
        }, configuration.getZones().getSplashSkipConfiguration().getWaitSeconds() * 1000L);
    }
}
