/*
 * Hosts a FeedsDetailFragment in its content frame and forwards the parent id and item id intent
 * extras to it as fragment arguments under the same keys.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FeedsDetailActivity extends ToolbarActivityWithSubscriptions {

    private String parentId;
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feeds_detail_base_layout);

        // Either extra may be null if it is absent; both values are passed on unchanged.
        parentId = getIntent().getStringExtra("selected_item_parent_id");
        itemId = getIntent().getStringExtra("selected_item");

        addFeedsDetailsContentFragment();
    }

    private void addFeedsDetailsContentFragment() {
        Fragment feedDetailFragment = new FeedsDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString("selected_item_parent_id", parentId);
        arguments.putString("selected_item", itemId);

        feedDetailFragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so when onCreate runs again after recreation the frame holds a
        // single fragment instead of a restored copy plus a new one.
        fragmentTransaction.replace(R.id.feeds_detail_content_frame, feedDetailFragment);
        fragmentTransaction.commit();
    }


    @Override
    public int getBackgroundImageViewId() {
        return R.id.feed_details_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.feeds_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
