package sg.vallavio.laylio;

/**
 * One line of a programme's weekly schedule: the days and the time.
 */
public class ScheduleListItem {
    private final String days;
    private final String time;

    public ScheduleListItem(String days, String time) {
        this.days = days;
        this.time = time;
    }

    public String getDays() {
        return days;
    }

    public String getTime() {
        return time;
    }
}
