/*
 * Immutable data for one programme cell in the calendar grid: id, image URL, start and end time,
 * title, and the line shown under the title, which the fragment fills with the programme's
 * subtitle.
 */
package sg.vallavio.laylio;

import java.net.URL;

import org.joda.time.LocalTime;

import sg.vallavio.Tuple2;

public class ProgrammesCalendarViewItem implements RecyclerViewItem {

    private String programmeTitle, programmeDj, id;
    private URL programmeImage;
    /**
     * Start time first, end time second; the fragment sorts items by the start.
     */
    private Tuple2<LocalTime, LocalTime> showtime;

    public ProgrammesCalendarViewItem(String id, URL programmeImage, Tuple2<LocalTime, LocalTime> showtime,
                                      String programmeTitle, String programmeDj) {
        this.id = id;
        this.programmeImage = programmeImage;
        this.showtime = showtime;
        this.programmeTitle = programmeTitle;
        this.programmeDj = programmeDj;
    }

    public String getProgrammeDj() {
        return programmeDj;
    }

    public URL getProgrammeImage() {
        return programmeImage;
    }

    public Tuple2<LocalTime, LocalTime> getProgrammeTime() {
        return showtime;
    }

    public String getProgrammeTitle() {
        return programmeTitle;
    }

    /**
     * Returns null rather than failing when the programme has no image.
     */
    public String getURLString() {
        return programmeImage == null ? null : programmeImage.toString();
    }

    @Override
    public int getRecyclerViewItemType() {
        // Type 2 tells programme items apart from weekday headers, which the fragment checks as
        // type 1.
        return 2;
    }

    @Override
    public String getId() {
        return id;
    }
}
