package sg.vallavio.config.listeners;

import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.config.OblenoZonesJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class OblenoObservable extends ContentObservable<OblenoZones> {
    public OblenoObservable(String authority) {
        super(authority, RadioactiveContentProvider.OBLENO_ZONES, new OblenoZonesJsonMarshaller());
    }
}
