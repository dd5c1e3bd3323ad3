/*
 * Lists the events that belong to one parent for the ContentActivity base class, which asks this
 * subclass for its data stream, its list-item mapping, its detail intent and its view ids.
 * onCreate builds an EventsObservable query for getParentId(), backed by the support loader
 * manager and delivered on the main thread, and getContentObservable hands that stream out. Each
 * Event becomes a ContentListItem of id, chosen image URL and title. The detail intent carries the
 * same parent id so that EventsDetailActivity can look the event up within it.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.events.Event;
import sg.vallavio.config.listeners.EventsObservable;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

public class EventsActivity extends ContentActivity<Event> {

    private Observable<List<Event>> eventsObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String providerAuthority = getResources().getString(R.string.contentprovider_authority);
        // Runs after super.onCreate because getParentId() and the loader manager come from the
        // base activity; until this line runs, getContentObservable returns null.
        eventsObservable = new EventsObservable(providerAuthority)
                .selectByParentId(getParentId(),
                        this,
                        getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    protected void updateTracker(AbstractTracker tracker, String parentId, String parentTitle) {
        // The open-screen event is tracked only when the extra equals 1; a missing extra reads as
        // 2 and is skipped, while trackEventsView runs every time.
        if(getIntent().getIntExtra("tier_of_a_task", 2) == 1){
            tracker.trackEventOpenScreen();
        }
        tracker.trackEventsView(parentId, parentTitle);
    }

    @Override
    public Intent getDetailActivityIntent(){
        final Intent eventIntent = new Intent(this, EventsDetailActivity.class);
        // EventsDetailActivity reads this key and passes it to EventsObservable.selectById as the
        // type.
        eventIntent.putExtra("selected_item_parent_id", getParentId());

        return eventIntent;
    }

    @Override
    public Observable<List<Event>> getContentObservable(){
        return eventsObservable;
    }

    @Override
    public List<ContentListItem> contentToContentListItem(List<Event> contentItems){
        List<ContentListItem> eventListItems = new ArrayList<>();
        // Produces one item per event, in input order; an empty list gives an empty result.
        for(Event e : contentItems){
            eventListItems.add(new ContentListItem(e.getId(),
                    ImageSelector.getDisplayImageURL(e.getImages(),
                            4,
                            1,
                            e.getImage()),
                    e.getTitle()));
        }

        return eventListItems;
    }

    @Override
    public String getTitleText(){
        return getResources().getString(R.string.events_label);
    }

    @Override
    public boolean centerImagesInside(){
        return false;
    }

    @Override
    public boolean setCategoryLayout(){
        return false;
    }

    @Override
    public int getBackgroundImageViewId(){
        return R.id.contentlist_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getToolbarId(){return R.id.toolbar;}
}
