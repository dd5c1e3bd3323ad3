package sg.vallavio.laylio;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.config.Image;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

/**
 * The adapter responsible for providing the Station data and the visual components for each item in
 * {@link RecyclerView} The view itself is represented by the {@link StationViewHolder}.
 * <p/>
 * Clicks on an item are published through {@link #getItemClickObservable()}.
 */
public class StationsListAdapter extends RecyclerView.Adapter<StationViewHolder> {

    /**
     * This colour is used both for the ripple and for the selected item's background.
     */
    private int color;
    /**
     * -1 means no item is selected, so no position matches it.
     */
    private int selectedIndex = -1;
    private Context context;
    private List<Station> stations;
    private PublishSubject<Station> itemClickSubject;


    public StationsListAdapter(Context context, List<Station> stations) {
        this.context = context;
        this.stations = stations;
        itemClickSubject = PublishSubject.create();
    }


    public Observable<Station> getItemClickObservable() {
        return itemClickSubject;
    }

    /**
     * Every cell uses the same layout. Once the list reaches the threshold, the cells have no
     * text.
     */
    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The layout is chosen from the view type, which follows the current list size, so holders
        // of the old layout are not reused after setItems crosses the threshold.
        if (viewType == 1) {
            View cellView = LayoutInflater.from(context)
                    .inflate(R.layout.station_item_notext_view, parent, false);

            StationViewHolder holder =
                    new StationViewHolder(MaterialRippleLayout.on(cellView)
                            .rippleColor(color)
                            .rippleOverlay(true)
                            .rippleDuration(100)
                            .rippleAlpha(0.26F)
                            .create());
            return holder;
        }

        View cellView = LayoutInflater.from(context)
                .inflate(R.layout.station_item_withtext_view, parent, false);

        StationViewHolder holder =
                new StationViewHolder(MaterialRippleLayout.on(cellView)
                        .rippleColor(color)
                        .rippleOverlay(true)
                        .rippleDuration(100)
                        .rippleAlpha(0.26F)
                        .create());
        return holder;

    }

    @Override
    public void onBindViewHolder(StationViewHolder viewHolder, int position) {
        Station station = stations.get(position);


        ImageFinder imageFinder = new ImageFinder(station.getLogos());
        // Picks the logo that best fits 100 by 100. If none is found, the URL is null and the
        // placeholder is shown.
        Image logo = imageFinder.findImage(100, 100);
        String imgUrl = logo != null ? logo.getUrlString() : null;

        Picasso.get()
                .load(imgUrl)
                .placeholder(R.drawable.generic_img_image)
                .fit()
                .centerInside()
                .into(viewHolder.getStationLogo());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is used, which relies on notifyDataSetChanged
                // rebinding every visible item after a change.
                itemClickSubject.onNext(stations.get(position));
            }
        });

        // The no-text layout may have no name or description view, so those views are
        // null-checked.
        if (viewHolder.getStationName() != null) {
            viewHolder.getStationName().setText(station.getName());
        }

        if (viewHolder.getStationDescription() != null) {
            viewHolder.getStationDescription().setText(station.getDescription());
        }

        if (position == selectedIndex) {
            // if this is the currently selected station, we set the station background colour to match the primary
            // colour for this station.
            viewHolder.itemView.setBackgroundColor(color);
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.BlackTransluscent));
        }

    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    @Override
    public int getItemViewType(int position) {
        return stations.size() >= context.getResources().getInteger(R.integer.number_of_station_threshold) ? 1 : 0;
    }


    /**
     * The list is copied into this adapter's own list, so later changes to the caller's list do
     * not affect it. The colour must be set before the notify call.
     */
    public void setItems(List<Station> stations, int newColor) {
        this.color = newColor;
        this.stations.clear();
        this.stations.addAll(stations);
        notifyDataSetChanged();
    }


    /**
     * This does not redraw anything by itself. The next setItems or notify call applies it.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
