package sg.vallavio.laylio.common.chromecast;

import android.content.ContentResolver;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Casts the playing station or the podcast play queue to the connected cast device, and publishes
 * the cast state and each state the remote player reports (-999 when there is no remote player,
 * which sends the screens back to the local controls).
 */
public class ChromeCastHelper {

    public static final int NO_REMOTE_PLAYER = -999;

    private final CastContext castContext;
    private final BehaviorSubject<Integer> castStateSubject;
    private final BehaviorSubject<Integer> remoteMediaClientStateSubject = BehaviorSubject.create(NO_REMOTE_PLAYER);
    private final CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            castStateSubject.onNext(newState);
            followRemoteMediaClient();
            publishRemoteState();
        }
    };
    private final RemoteMediaClient.Callback remoteMediaClientCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            publishRemoteState();
        }
    };
    private RemoteMediaClient followedClient;

    public ChromeCastHelper(CastContext castContext, SelectedItemHelper selectedItemHelper, QueueHelper playQueueHelper,
                            Observable<String> adIdObservable, String authority, ContentResolver contentResolver) {
        this.castContext = castContext;
        // Without a cast context (Play services missing) no device can ever be found.
        castStateSubject = BehaviorSubject.create(castContext == null ? CastState.NO_DEVICES_AVAILABLE : castContext.getCastState());
        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
            followRemoteMediaClient();
        }
    }

    /** Removes the listeners this helper set, when its player screen goes. */
    public void removeListeners() {
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }
        if (followedClient != null) {
            followedClient.unregisterCallback(remoteMediaClientCallback);
            followedClient = null;
        }
    }

    public Observable<Integer> getCastStateObservable() {
        return castStateSubject;
    }

    public Observable<Integer> getRemoteMediaClientStateObservable() {
        return remoteMediaClientStateSubject;
    }

    public void play(Station station) {
        load(new MediaInfo(station.getStream().getUriString(), MediaInfo.STREAM_TYPE_LIVE));
    }

    public void play(PlayQueue playQueue) {
        if (playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
            String url = playQueue.getCurrentPlayingPlayQueueItem().get().getPlaylistItem().getUrlString();
            load(new MediaInfo(url, MediaInfo.STREAM_TYPE_BUFFERED));
        }
    }

    public void pause() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.pause();
        }
        publishRemoteState();
    }

    public void resume() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.play();
        }
        publishRemoteState();
    }

    public void stop() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.stop();
        }
        publishRemoteState();
    }

    private void load(MediaInfo mediaInfo) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.load(mediaInfo, true);
        }
        publishRemoteState();
    }

    private void publishRemoteState() {
        RemoteMediaClient client = getRemoteMediaClient();
        remoteMediaClientStateSubject.onNext(client == null ? NO_REMOTE_PLAYER : client.getPlayerState());
    }

    /** Follows the status the current session's remote player reports, leaving the one before. */
    private void followRemoteMediaClient() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != followedClient) {
            if (followedClient != null) {
                followedClient.unregisterCallback(remoteMediaClientCallback);
            }
            if (client != null) {
                client.registerCallback(remoteMediaClientCallback);
            }
            followedClient = client;
        }
    }

    private RemoteMediaClient getRemoteMediaClient() {
        if (castContext == null) {
            return null;
        }
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }
}
