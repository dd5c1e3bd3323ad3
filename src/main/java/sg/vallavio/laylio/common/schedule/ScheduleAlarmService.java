package sg.vallavio.laylio.common.schedule;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the sound of a scheduled notification ("notification.start.play" with the
 * "notification.audio" URL) until it ends or the notification is dismissed.
 */
public class ScheduleAlarmService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "notification.start.play".equals(intent.getAction())) {
            stopPlayer();
            try {
                player = new MediaPlayer();
                player.setDataSource(intent.getStringExtra("notification.audio"));
                player.setOnPreparedListener(MediaPlayer::start);
                player.setOnCompletionListener(mp -> stopSelf());
                player.prepareAsync();
            } catch (Exception e) {
                Log.e("ScheduleAlarmService", "Unable to play the alarm sound", e);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
