package sg.vallavio.laylio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A station tile: its logo, and its name and description where the layout shows text.
 */
public class StationViewHolder extends RecyclerView.ViewHolder {
    private final ImageView stationLogo;
    private final TextView stationName;
    private final TextView stationDescription;

    public StationViewHolder(View itemView) {
        super(itemView);
        stationLogo = (ImageView) itemView.findViewById(R.id.station_logo);
        stationName = (TextView) itemView.findViewById(R.id.station_name);
        stationDescription = (TextView) itemView.findViewById(R.id.station_description);
    }

    public ImageView getStationLogo() {
        return stationLogo;
    }

    public TextView getStationName() {
        return stationName;
    }

    public TextView getStationDescription() {
        return stationDescription;
    }
}
