/*
 * Holds the image and three text views of one programme cell in the calendar grid and fills them
 * from a ProgrammesCalendarViewItem when bound.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sg.vallavio.laylio.common.utils.ShowtimeUtils;

public class ProgrammesCalendarViewHolder extends RecyclerViewHolder {

    private ImageView programmeImageImg;
    private TextView programmeTimeLbl;
    private TextView programmeTitleLbl;
    private TextView programmeDjLbl;

    /**
     * The caller finds the views and passes them in, so the holder does no lookups itself.
     */
    public ProgrammesCalendarViewHolder(View v, ImageView imageView, TextView timeLbl,
                                        TextView titleLbl, TextView djLbl) {
        super(v);
        this.programmeImageImg = imageView;
        programmeTimeLbl = timeLbl;
        programmeTitleLbl = titleLbl;
        programmeDjLbl = djLbl;
    }

    public ImageView getProgrammeImage() {
        return programmeImageImg;
    }

    public TextView getProgrammeTime() {
        return programmeTimeLbl;
    }

    public TextView getProgrammeTitle() {
        return programmeTitleLbl;
    }

    public TextView getProgrammeDj() {
        return programmeDjLbl;
    }

    @Override
    public void bindData(RecyclerViewItem recyclerViewProgrammeCalendarItem, Context context) {
        // The cast assumes only type 2 items are bound to this holder.
        final ProgrammesCalendarViewItem programmesCalendarViewItem = (ProgrammesCalendarViewItem) recyclerViewProgrammeCalendarItem;

        // Shows the generic placeholder until the programme image loads, then scales the image to
        // fit inside the view without cropping.
        Picasso.get().load(programmesCalendarViewItem.getURLString())
                .placeholder(R.drawable.generic_img_image)
                .centerInside()
                .fit()
                .into(programmeImageImg);
        // The start and end pair becomes a single display string.
        programmeTimeLbl.setText(ShowtimeUtils.convertIntervalToString(programmesCalendarViewItem.getProgrammeTime()));
        programmeTitleLbl.setText(programmesCalendarViewItem.getProgrammeTitle());
        programmeDjLbl.setText(programmesCalendarViewItem.getProgrammeDj());
    }
}
