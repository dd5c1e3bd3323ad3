package sg.vallavio.config.listeners;

import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class StationsObservable extends ContentListObservable<Station> {
    public StationsObservable(String authority) {
        super(authority, RadioactiveContentProvider.STATIONS, new StationJsonMarshaller());
    }
}
