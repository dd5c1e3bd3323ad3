package sg.vallavio.config.listeners;

import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.news.Feed;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class FeedsObservable extends ContentListObservable<Feed> {
    public FeedsObservable(String authority) {
        super(authority, RadioactiveContentProvider.FEEDS, new FeedsJsonMarshaller());
    }
}
