package sg.vallavio.config.listeners;

import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class DJsObservable extends ContentListObservable<DJ> {
    public DJsObservable(String authority) {
        super(authority, RadioactiveContentProvider.DJS, new DJsJsonMarshaller());
    }
}
