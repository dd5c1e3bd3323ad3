package sg.vallavio.laylio.common.ripplecolor;

import android.graphics.Color;

import java.util.List;

import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Finds the playing station among the stations and hands its primary colour on; nothing happens
 * while no station is playing.
 */
abstract class SelectedItemRippleColorSubscriber extends CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>> {
    @Override
    public void onNext(Tuple2<SelectedItem, List<Station>> tuple) {
        String playingStationId = tuple.getA().getPlayingStationId();
        for (Station station : tuple.getB()) {
            if (station.getId().equals(playingStationId)) {
                Colour colour = station.getColours().getPrimary();
                onColor(Color.rgb(colour.getR(), colour.getG(), colour.getB()));
            }
        }
    }

    protected abstract void onColor(int color);
}
