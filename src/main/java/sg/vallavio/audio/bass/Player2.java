/*
 * Contract for an audio player: callers start a local file with its metadata, a network file or a
 * stream, control it by pause, resume, seek and stop, and watch position, length, file end,
 * network state, metadata and status as RxJava observables.
 */
package sg.vallavio.audio.bass;

import android.net.Uri;

import rx.Observable;

import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.common.data.StreamFormat;

public interface Player2 {

    Observable<Long> getCurrentPosMillisObs();

    Observable<Long> getFileTotalLengthObservable();

    Observable<Integer> getFileEndObservable();

    Observable<Integer> getNetworkFileStateObs();

    Observable<String> getMetadataObservable();

    Observable<StreamPlayerStatus> getStreamPlayerStatusObservable();

    void playLocalFile(Uri adUri, AODMetadata metadata);

    void playNetworkFile(Uri uri);

    void playStream(Uri streamUri, StreamFormat streamFormat);

    void stopStream();

    void pauseFile();

    void resumeFile();

    void seekToPosition(int progress);

    /**
     * Stream states published through getStreamPlayerStatusObservable.
     */
    public static enum StreamPlayerStatus {
        DROPPED, PLAYING, FINISHED, LOADING
    }
}
