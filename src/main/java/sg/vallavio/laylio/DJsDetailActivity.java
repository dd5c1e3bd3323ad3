/*
 * Shows one DJ's profile: image, name, description, biography and an optional link. onCreate reads
 * the parent id, parent name and DJ id from the intent, binds the views and builds a single-DJ
 * stream. onResume subscribes on the main thread, fills the views and sends a detail-view tracking
 * event for each emitted DJ.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.URL;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ImageSelector;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class DJsDetailActivity extends ToolbarActivityWithSubscriptions {

    private TextView title;
    private ImageView profileImg;
    private TextView nameText;
    private TextView descriptionText;
    private TextView biographyText;
    private TextView djLinkText;
    private TextView djLinkLabel;

    private Observable<DJ> djsObservable;
    private AbstractTracker tracker;
    private String stationId;
    private String stationName;
    private String selectedDj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are the same extra keys that ContentLandingActivity and DJsActivity put on the
        // intents that start this screen.
        stationId = getIntent().getStringExtra("selected_item_parent_id");
        stationName = getIntent().getStringExtra("selected_item_parent_name");
        // Must be read before initObservables, which passes it to selectById.
        selectedDj = getIntent().getStringExtra("selected_item");
        tracker = new TrackerFactory().getTracker(this);
        // The layout must be set before initViews, or every findViewById there would return null.
        setContentView(R.layout.djs_detail_layout);
        initViews();
        initObservables();

        // As in DJsActivity, the open-screen event is sent only at tier 1.
        if(getTierOfATask() == 1)
            tracker.trackDJsOpenScreen();
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        // Reads the same extra as stationId; the parent id is passed to the query as the programme
        // id.
        String programmeId = getIntent().getStringExtra("selected_item_parent_id");
        djsObservable = new DJsObservable(authority).selectById(programmeId, selectedDj, this,
                getSupportLoaderManager());
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.djs_detail_title);
        profileImg = (ImageView) findViewById(R.id.dj_detail_profile_img);
        nameText = (TextView) findViewById(R.id.djs_detail_name);
        descriptionText = (TextView) findViewById(R.id.djs_detail_description);
        biographyText = (TextView) findViewById(R.id.djs_detail_biography);
        djLinkText = (TextView) findViewById(R.id.djs_detail_link);
        djLinkLabel = (TextView) findViewById(R.id.dj_detail_link_label);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed on each resume, with results moved to the main thread because the callback
        // updates views.
        addSubscriptions(djsObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(
                new CrashlyticsLoggingSubscriber<DJ>() {
                    @Override
                    public void onNext(DJ dj) {
                        URL imagePath = ImageSelector.getDisplayImageURL(dj.getImages(), 4, 1, dj.getImage());
                        // With no selectable image, the profile image view is left as it is.
                        if (imagePath != null)
                            Picasso.get().load(imagePath.toString()).into(profileImg);
                        // The last tracking argument is passed as a single space.
                        tracker.trackDJsDetailView(stationId, stationName, dj.getName(), dj.getId(),
                                " ");
                        nameText.setText(dj.getName());
                        descriptionText.setText(dj.getDescription());
                        biographyText.setText(dj.getBiography());
                        // The link views are only ever made visible here; when there is no link
                        // they keep the visibility the layout gives them.
                        if (dj.getLink() != null) {
                            djLinkText.setVisibility(View.VISIBLE);
                            djLinkText.setText(dj.getLink().toString());
                            djLinkLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.dj_detail_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.djs_detail_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
