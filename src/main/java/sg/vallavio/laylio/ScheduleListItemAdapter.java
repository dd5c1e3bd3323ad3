package sg.vallavio.laylio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a programme's schedule lines, each with its time and days.
 */
public class ScheduleListItemAdapter extends ArrayAdapter<ScheduleListItem> {
    private final int layoutId;
    private final int timeViewId;
    private final int daysViewId;

    public ScheduleListItemAdapter(Context context, List<ScheduleListItem> items, int layoutId, int timeViewId,
                                   int daysViewId) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.timeViewId = timeViewId;
        this.daysViewId = daysViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        ScheduleListItem item = getItem(position);
        ((TextView) view.findViewById(timeViewId)).setText(item.getTime());
        ((TextView) view.findViewById(daysViewId)).setText(item.getDays());
        return view;
    }
}
