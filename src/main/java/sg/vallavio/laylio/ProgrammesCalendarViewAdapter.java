/*
 * Drives a programme schedule list that mixes weekday rows (type 1) and programme rows (type 2).
 * Both row types are wrapped in a ripple colored by setRippleColor. Binding hands the display work
 * to each holder's bindData. For weekday rows it then shows either the expand arrow or the
 * collapse arrow, based on the item's expanded flag. A click on any row emits the clicked item
 * together with the adapter's list through itemClickSubject.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

import rx.subjects.PublishSubject;

import sg.vallavio.Tuple2;
import sg.vallavio.laylio.common.ripplecolor.RippleColorTarget;

public class ProgrammesCalendarViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements RippleColorTarget {

    /**
     * This is the list passed to the constructor, not a copy. setItems clears and refills this
     * same object, so the caller's list changes as well.
     */
    private List<RecyclerViewItem> items;
    private Context context;
    private PublishSubject<Tuple2<RecyclerViewItem, List<RecyclerViewItem>>> itemClickSubject;
    /**
     * Read only when a holder is created, so existing rows keep the color they had then.
     */
    private int rippleColor;

    public ProgrammesCalendarViewAdapter(Context context, List<RecyclerViewItem> items) {
        this.context = context;
        this.items = items;
        this.itemClickSubject = PublishSubject.create();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getRecyclerViewItemType();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.programme_weekday_cardview, parent, false);
                // Weekday and programme rows use the same ripple: overlay mode, alpha 0.26, 200
                // ms.
                MaterialRippleLayout layout = MaterialRippleLayout.on(v)
                        .rippleOverlay(true)
                        .rippleColor(rippleColor)
                        .rippleAlpha(0.26f)
                        .rippleDuration(200)
                        .create();
                return new ProgrammesWeekdayViewHolder(layout, (TextView) v.findViewById(R.id.programme_weekday_lbl),
                        (ImageView) v.findViewById(R.id.expand_btn), (ImageView) v.findViewById(R.id.collapse_btn));
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.programme_schedule_cardview, parent, false);
                MaterialRippleLayout layout2 = MaterialRippleLayout.on(v)
                        .rippleOverlay(true)
                        .rippleColor(rippleColor)
                        .rippleAlpha(0.26f)
                        .rippleDuration(200)
                        .create();
                return new ProgrammesCalendarViewHolder(layout2, (ImageView) v.findViewById(R.id.programme_img),
                        (TextView) v.findViewById(R.id.programmes_time_lbl), (TextView) v.findViewById(R.id.programme_name_lbl),
                        (TextView) v.findViewById(R.id.programme_dj_lbl));
        }
        // Reached only for a view type other than 1 or 2.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final RecyclerViewItem item = items.get(position);
        // Set display info to the holder
        holder.bindData(item, context);
        if (item.getRecyclerViewItemType() == 1) {
            // These casts hold because type 1 is given to ProgrammesWeekdayItem rows, and
            // onCreateViewHolder makes a ProgrammesWeekdayViewHolder for that type.
            ProgrammesWeekdayItem weekdayItem = (ProgrammesWeekdayItem) item;
            ProgrammesWeekdayViewHolder weekdayViewHolder = (ProgrammesWeekdayViewHolder) holder;

            // Both arrows are set in each branch because a recycled holder may still show the last
            // weekday's state.
            if (weekdayItem.isExpanded()) {
                weekdayViewHolder.getExpandBtn().setVisibility(View.GONE);
                weekdayViewHolder.getCollapseBtn().setVisibility(View.VISIBLE);
            }else {
                weekdayViewHolder.getExpandBtn().setVisibility(View.VISIBLE);
                weekdayViewHolder.getCollapseBtn().setVisibility(View.GONE);
            }
        }

        // Set again on every bind, so a recycled holder reports the item bound last and not an
        // earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the live list and not a snapshot, so a later setItems changes what a
                // subscriber holding it sees.
                itemClickSubject.onNext(new Tuple2<RecyclerViewItem, List<RecyclerViewItem>>(item, items));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<RecyclerViewItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the subject itself, so callers can subscribe to it and can also push events into it.
     */
    public PublishSubject<Tuple2<RecyclerViewItem, List<RecyclerViewItem>>> getItemClickSubject() {
        return itemClickSubject;
    }

    @Override
    public void setRippleColor(int color) {
        rippleColor = color;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so a row's id changes when rows are inserted or removed
        // before it.
        return position;
    }

}
