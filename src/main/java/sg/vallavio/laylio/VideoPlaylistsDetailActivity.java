/*
 * Shows the detail of one video playlist. It passes the selected item and its parent id from the
 * launching intent to a VideosDetailFragment, under the same extra keys, and places that fragment
 * in the content frame. The title is set to the videos label, and the open-screen event is tracked
 * only when getTierOfATask() returns 1.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Item detail view for videoPlaylists.
 */
public class VideoPlaylistsDetailActivity
    extends ToolbarActivityWithSubscriptions {
    private String parentId;
    private String itemId;

    private TextView title;
    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new TrackerFactory().getTracker(this);
        setContentView(R.layout.content_list_layout);
        // The extras are read before the fragment is built, because
        // addVideoPlaylistDetailsContentFragment copies these fields into its arguments.
        parentId = getIntent().getStringExtra("selected_item_parent_id");
        itemId = getIntent().getStringExtra("selected_item");

        title = (TextView) findViewById(R.id.contentlist_title);

        addVideoPlaylistDetailsContentFragment();
        title.setText(getString(R.string.videos_label));

        if(getTierOfATask() == 1){
            tracker.trackVideosOpenScreen();
        }
    }

    private void addVideoPlaylistDetailsContentFragment() {
        Fragment contentFragment = new VideosDetailFragment();

        Bundle args = new Bundle();
        args.putString("selected_item_parent_id", parentId);
        args.putString("selected_item", itemId);
        contentFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace() clears whatever the frame already holds, so running onCreate again leaves one
        // detail fragment rather than two.
        ft.replace(R.id.contentlist_items_frame, contentFragment);
        ft.commit();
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
}
