package sg.vallavio.config.listeners;

import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class PrayerInfosObservable extends ContentListObservable<PrayerInfo> {
    public PrayerInfosObservable(String authority) {
        super(authority, RadioactiveContentProvider.PRAYER_INFOS, new PrayerInfoJsonMarshaller());
    }
}
