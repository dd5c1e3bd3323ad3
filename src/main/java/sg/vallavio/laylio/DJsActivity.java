/*
 * Lists the DJs of one parent, taken from getParentId, inside the ContentActivity framework. DJs
 * are loaded through DJsObservable using the loader manager. Each DJ becomes a ContentListItem
 * whose image is chosen by ImageSelector. DJs without a biography are still listed but marked as
 * not clickable. The detail intent forwards this screen's parent id and name.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.tracking.AbstractTracker;

public class DJsActivity extends ContentActivity<DJ> {

	private Observable<List<DJ>> djsObservable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authority = getResources().getString(R.string.contentprovider_authority);
		// Built once in onCreate, so getContentObservable returns this same stream for the life of
		// the activity.
		djsObservable = new DJsObservable(authority).selectByParentId( getParentId(),this, getSupportLoaderManager());
	}

	@Override
	public Intent getDetailActivityIntent() {
		Intent intent = new Intent(DJsActivity.this, DJsDetailActivity.class);
		// The parent id and name are passed on so the detail screen can load and track the DJ
		// under the same parent.
		intent.putExtra("selected_item_parent_id", getParentId());
		intent.putExtra("selected_item_parent_name", getParentName());
		return intent;
	}

	@Override
	public Observable<List<DJ>> getContentObservable() {
		return djsObservable;
	}

	@Override
	public List<ContentListItem> contentToContentListItem(List<DJ> djs) {
		List<ContentListItem> contentListItems = new ArrayList<ContentListItem>();
		for (DJ dj : djs) {
            // A null or empty biography creates the tile with clicking disabled; any other DJ uses
            // the three-argument constructor, which makes it clickable.
            if(dj.getBiography() == null || dj.getBiography().isEmpty())
                contentListItems.add(new ContentListItem(dj.getId(),
                    ImageSelector.getDisplayImageURL(dj.getImages(), 4, 1, dj.getImage()), dj.getName(), false));
            else
			    contentListItems.add(new ContentListItem(dj.getId(),
					ImageSelector.getDisplayImageURL(dj.getImages(), 4, 1, dj.getImage()), dj.getName()));
		}
		// The output keeps the order of the input list.
		return contentListItems;
	}

	@Override
	protected void updateTracker(AbstractTracker tracker, String stationId, String stationName) {
        // The open-screen event is sent only at tier 1, while the view event is sent on every
        // call.
        if(getTierOfATask() == 1)
		tracker.trackDJsOpenScreen();

		tracker.trackDJsView(stationId, stationName);
    }

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.djs_label);
	}

	@Override
	public boolean centerImagesInside() {
		return false;
	}

	@Override
	public int getBackgroundImageViewId() {
		return R.id.contentlist_background_img;
	}

	@Override
	public int getTitleTextViewId() {
		return R.id.contentlist_title;
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public boolean setCategoryLayout() {
		return true;
	}

}
