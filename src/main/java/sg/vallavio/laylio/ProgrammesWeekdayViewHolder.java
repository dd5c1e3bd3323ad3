package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for a weekday header in the calendar list, with its expand and collapse signs.
 */
public class ProgrammesWeekdayViewHolder extends RecyclerViewHolder {
    private final TextView weekdayLbl;
    private final ImageView expandBtn;
    private final ImageView collapseBtn;

    public ProgrammesWeekdayViewHolder(View v, TextView weekdayLbl, ImageView expandBtn, ImageView collapseBtn) {
        super(v);
        this.weekdayLbl = weekdayLbl;
        this.expandBtn = expandBtn;
        this.collapseBtn = collapseBtn;
    }

    public ImageView getExpandBtn() {
        return expandBtn;
    }

    public ImageView getCollapseBtn() {
        return collapseBtn;
    }

    @Override
    public void bindData(RecyclerViewItem item, Context context) {
        weekdayLbl.setText(((ProgrammesWeekdayItem) item).getWeekOfDayString());
    }
}
