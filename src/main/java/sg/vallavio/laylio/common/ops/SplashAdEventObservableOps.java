package sg.vallavio.laylio.common.ops;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsManager;

/**
 * Turns the first ad configuration into the splash ad's events: an empty stream, which completes
 * at once, when splash ads are not to be shown or the configuration has no splash video zone.
 */
public class SplashAdEventObservableOps {

    public static Observable<AdEvent> toAdEventObs(Observable<OblenoConfiguration> configurationObs, Observable<Boolean> shouldShowSplashAds,
                                                   final Func1<OblenoConfiguration, SplashVideoAdsManager> managerFactory) {
        return Observable.combineLatest(configurationObs, shouldShowSplashAds, new PairUp<OblenoConfiguration, Boolean>())
                .first()
                .flatMap(new Func1<Tuple2<OblenoConfiguration, Boolean>, Observable<AdEvent>>() {
                    @Override
                    public Observable<AdEvent> call(Tuple2<OblenoConfiguration, Boolean> tuple) {
                        if (!tuple.getB() || !hasSplashVideoAd(tuple.getA())) {
                            return Observable.empty();
                        }
                        return managerFactory.call(tuple.getA()).getAdEventObservable();
                    }
                });
    }

    static boolean hasSplashVideoAd(OblenoConfiguration configuration) {
        if (configuration == null || configuration.getZones() == null) {
            return false;
        }
        OblenoZones zones = configuration.getZones();
        return zones.getSplashAdsBaseUrl() != null && !zones.getSplashAdsBaseUrl().isEmpty()
                && zones.getSplashVideoZone().getVideoZone() > 0;
    }
}
