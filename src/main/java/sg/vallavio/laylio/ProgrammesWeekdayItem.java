/*
 * Row model for one weekday in a recycler list, pairing a WeekOfDay value with a mutable expanded
 * flag.
 */
package sg.vallavio.laylio;

public class ProgrammesWeekdayItem implements RecyclerViewItem {

    private ProgrammesCalendarViewFragment.WeekOfDay weekOfDay;
    private boolean isExpanded;

    public ProgrammesWeekdayItem(ProgrammesCalendarViewFragment.WeekOfDay weekOfDay, boolean isExpanded) {
        this.weekOfDay = weekOfDay;
        this.isExpanded = isExpanded;
    }

    public ProgrammesCalendarViewFragment.WeekOfDay getWeekOfDay() {
        return weekOfDay;
    }

    /**
     * Returns the enum constant's declared name.
     */
    public String getWeekOfDayString() {
        return weekOfDay.name();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public int getRecyclerViewItemType() {
        return 1;
    }

    /**
     * Weekday rows carry no id, so this is always null.
     */
    @Override
    public String getId() {
        return null;
    }
}
