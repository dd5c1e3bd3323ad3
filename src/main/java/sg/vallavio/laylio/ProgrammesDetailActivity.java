/*
 * Shows one programme: its image, name, description and a list of its weekly showtimes. onCreate
 * reads the station and programme ids from the intent, sets the layout, binds the views and builds
 * the programme stream. onResume subscribes, and each emission refills the views, logs a detail
 * view and replaces the schedule rows with day and time text.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ShowtimeUtils;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.laylio.utils.ImageUtils;
import sg.vallavio.tracking.AbstractTracker;

public class ProgrammesDetailActivity extends ToolbarActivityWithSubscriptions {

    private Observable<Programme> programmeObservable;
    private ScheduleListItemAdapter adapter;
    private String selectedProgramme;
    private TextView title;
    private TextView programmeNameText;
    private TextView descriptionText;
    private ImageView programmeImg;
    private AbstractTracker tracker;
    private String stationName;
    private String stationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new TrackerFactory().getTracker(this);

        // The calendar fragment's click handler sets selected_item and selected_item_parent_id
        // when it opens this screen.
        stationId = getIntent().getStringExtra("selected_item_parent_id");
        stationName = getIntent().getStringExtra("selected_item_parent_name");
        selectedProgramme = getIntent().getStringExtra("selected_item");

        // The layout must be set before initViews, whose findViewById calls need the inflated
        // views.
        setContentView(R.layout.programmes_detail_layout);

        initViews();
        initObservables();

        // Opening this screen is logged only when it is the first tier of the task.
        if (this.getTierOfATask() == 1){ tracker.trackProgrammesOpenScreen();}
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        String parentId = getIntent().getStringExtra("selected_item_parent_id");
        // Selects the single programme matching selectedProgramme under the given station.
        programmeObservable = new ProgrammesObservable(authority).selectById(parentId, selectedProgramme, this, getSupportLoaderManager());
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.programmes_detail_title);
        programmeNameText = (TextView) findViewById(R.id.programmes_detail_name);
        descriptionText = (TextView) findViewById(R.id.programmes_detail_description);
        programmeImg = (ImageView) findViewById(R.id.programmes_detail_img);
        ListView schedule = (ListView) findViewById(R.id.programmes_detail_schedule);
        // Each row uses the given item layout, with its text placed in the two given text views.
        adapter = new ScheduleListItemAdapter(this, new ArrayList<ScheduleListItem>(), R.layout.programmes_detail_schedule_item, R.id.programmes_detail_item_time, R.id.programmes_detail_item_days);
        schedule.setAdapter(adapter);
    }

    @Override
    public void onResume(){
        super.onResume();
        addSubscriptions(
                programmeObservable.subscribe(new CrashlyticsLoggingSubscriber<Programme>(){
                    @Override
                    public void onNext(Programme programme) {
                        Picasso.get()
                                .load(ImageUtils.getUrlStringForContentListImage(programme.getImages()))
                                .placeholder(R.drawable.generic_img_image)
                                .into(programmeImg);
                        descriptionText.setText(programme.getDescription());
                        programmeNameText.setText(programme.getName());
                        tracker.trackProgrammesDetailView(stationId, stationName, programme.getName(), "");

                        // Day names come from the days_of_the_week string array resource.
                        ShowtimeUtils utils = new ShowtimeUtils(getResources().getStringArray(R.array.days_of_the_week));
                        List<Tuple2<String, String>> tuples = utils.asTextList(programme.getShowtimes());

                        // Clearing first makes each emission replace the schedule instead of
                        // appending to it.
                        adapter.clear();
                        adapter.addAll(getScheduleList(tuples));
                        adapter.notifyDataSetChanged();
                    }

                    // Wraps each pair of texts in one ScheduleListItem, keeping the order of the
                    // tuples.
                    private List<ScheduleListItem> getScheduleList(List<Tuple2<String, String>> tuples) {
                        List<ScheduleListItem> items = new ArrayList<>();
                        for(Tuple2<String, String> tuple : tuples) {
                            items.add(new ScheduleListItem(tuple.getA(), tuple.getB()));
                        }
                        return items;
                    }
                })
        );
    }

    /**
     * These ids tell the base toolbar activity which views in this layout serve as its background
     * image, title and toolbar.
     */
    @Override
    public int getBackgroundImageViewId() {
        return R.id.programmes_detail_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.programmes_detail_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
