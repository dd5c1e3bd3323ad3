package sg.vallavio.laylio.common.splashvideo;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the splash video ad that the IMA SDK hands over in the login screen's VideoView, and tells
 * the SDK how it goes.
 */
public class SplashVideoAdsPlayer implements VideoAdPlayer {
    private final VideoView videoView;
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private AdMediaInfo currentAd;

    public SplashVideoAdsPlayer(VideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onLoaded(currentAd);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onEnded(currentAd);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (VideoAdPlayerCallback callback : callbacks) {
                    callback.onError(currentAd);
                }
                return true;
            }
        });
    }

    /** Plays on after the user comes back from the ad's click-through. */
    public void resumeAd() {
        videoView.start();
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onResume(currentAd);
        }
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        currentAd = adMediaInfo;
        videoView.setVideoPath(adMediaInfo.getUrl());
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        videoView.start();
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onPlay(adMediaInfo);
        }
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        videoView.pause();
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onPause(adMediaInfo);
        }
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        videoView.stopPlayback();
    }

    @Override
    public void release() {
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        if (currentAd == null || videoView.getDuration() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
    }

    @Override
    public int getVolume() {
        return 100;
    }
}
