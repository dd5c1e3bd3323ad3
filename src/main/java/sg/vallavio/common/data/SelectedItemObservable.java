package sg.vallavio.common.data;

import sg.vallavio.config.listeners.ContentObservable;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class SelectedItemObservable extends ContentObservable<SelectedItem> {
    public SelectedItemObservable(String authority) {
        super(authority, RadioactiveContentProvider.SELECTED_ITEMS, new SelectedItemJsonMarshaller());
    }
}
