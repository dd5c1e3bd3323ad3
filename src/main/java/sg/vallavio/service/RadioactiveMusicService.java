/*
 * Runs audio playback as an Android service that plays either a live station or a user play queue,
 * driven by a state machine fed from RxJava subjects. Commands come from bound clients through
 * MusicServiceStub, from notification buttons and alarms through onStartCommand, from audio focus
 * changes and from player status events. Each command becomes a MusicServiceEvent pushed into
 * eventSubj. One subscriber folds those events through MusicServiceState.handleEvent and publishes
 * every resulting state on stateSubject. That state is combined with the playout mode, song,
 * station, metadata text and downloaded cover art to rebuild the media notification and to enter
 * or leave foreground mode. init must run before any binder call or intent is handled because it
 * creates every subject, while the play queue streams are wired lazily on the first
 * doStartPlayQueue.
 */
package sg.vallavio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.R;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.MusicPlayer2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelperInterface;
import sg.vallavio.audio.StreamPlayer2Exception;
import sg.vallavio.audio.bass.BassStreamPlayer2;
import sg.vallavio.audio.bass.Player2;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.PlayQueueJsonMarshaller;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.tracking.RATrackingServiceClient;
import sg.vallavio.tracking.StreamHealthTrackerClient;
import sg.vallavio.utils.HashGenerator;
import sg.vallavio.utils.ImageDownloader;
import sg.vallavio.utils.MiscUtils;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Holds all playback state in Rx subjects created by init; apart from constants and a few flags,
 * the fields below stay null until init runs, which on the framework path happens only inside
 * onCreate.
 */
public class RadioactiveMusicService extends Service {

    //Playback oriented constants.
    public static final String PRODUCT_ID_KEY = "sg.vallavio.service.product.id.key";
    /**
     * Intent extra read together with PRODUCT_ID_KEY in onStartCommand to build the
     * SelectedItemHelper the first time an intent with extras arrives.
     */
    public static final String AUTHORITY_KEY = "sg.vallavio.service.authority.key";
    public static final String CONTENT_PROVIDER_AUTHORITY_KEY = "sg.vallavio.service.content.provider.key";
    public static final String SERVICE_LOGTAG = "RadioactiveMusicService";

    //Notification constants needed.
    private static final String CHANNEL_ID = "foreground_notification_channel_id";
    /**
     * Channel name and description are used only on Android O and later, when
     * createNotificationChannel registers the low-importance channel the first time.
     */
    private static final CharSequence CHANNEL_NAME = "foreground_notification_channel_name";
    private static final String CHANNEL_DESCRIPTION = "foreground_notification_channel_des";
    /**
     * Set by registerAudioFocusChangedListeners and cleared only on a permanent AUDIOFOCUS_LOSS;
     * while it is true, starts reuse audioFocusListeners by overwriting its station or queue
     * instead of requesting focus again.
     */
    private boolean audioFocusRequested;
    /**
     * The one focus listener currently registered; its station and playQueueWithId fields decide
     * which InterruptionFinishedEvent is sent when focus returns.
     */
    private AudioFocusListeners audioFocusListeners;
    private AudioManager audioManager;

    /**
     * Which source the service plays; combined with the state it decides how buttons and alarms
     * act, e.g. a play tap while PLAYING stops a STATION but pauses a PLAY_QUEUE.
     */
    private enum PlayoutMode{
        PLAY_QUEUE, STATION
    }

    /**
     * Shared by startForeground and notify, so every rebuild replaces the same notification
     * instead of adding another one.
     */
    private static final int NOTIFICATION_ID = 999;

    //Intent actions to be received by this service.
    public static final String ACTION_PLAY = "sg.vallavio.service.ACTION_PLAY";
    public static final String ACTION_PAUSE = "sg.vallavio.service.ACTION_PAUSE";
    /**
     * Sent by the notification's delete intent when the user swipes it away; handled by cancelling
     * the notification, stopping playback and calling stopSelf.
     */
    public static final String ACTION_CLOSE = "notification.ACTION_CLOSE";
    /**
     * Request codes for the play and pause PendingIntents; FLAG_CANCEL_CURRENT replaces any
     * earlier PendingIntent with the same code and action.
     */
    private static final int REQUEST_ACTION_PLAY = 101;
    private static final int REQUEST_PAUSE = 102;

    /**
     * Alarm actions act only in STATION mode; see subscribeNotificationMediaEvent for the states
     * in which each one applies.
     */
    public static final String ACTION_RECEIVE_ALARM_START_PLAY = "sg.vallavio.service.ACTION_RECEIVE_ALARM_START_PLAY";
    public static final String ACTION_RECEIVE_ALARM_STOP_PLAY = "sg.vallavio.service.ACTION_RECEIVE_ALARM_STOP_PLAY";

    /**
     * Boolean extra; when it is absent getBoolean yields false, and notifications are then built
     * without play or pause actions.
     */
    public static final String NOTIFICATION_USE_BUTTONS_FLAG = "sg.vallavio.service.notification.useButtons";
    /**
     * Fully qualified activity class name loaded by reflection in createContentIntent; a name that
     * cannot be loaded leaves the notification without a tap action.
     */
    public static final String NOTIFICATION_LAUNCH_ACTIVITY_CLASS = "sg.vallavio.service.notification.launchClass";
    private String notificationPendingIntentClassName;

    /**
     * Action strings from onStartCommand, paired in subscribeNotificationMediaEvent with the
     * latest state, mode and playback info.
     */
    private PublishSubject<String> playActionSubject;

    /**
     * Low-level player wrapped by stationPlayer; it is created only in onCreate, so it stays null
     * when the three-argument constructor is used.
     */
    private BassStreamPlayer2 bassStreamPlayer;
    private SelectedItemHelper selectedItemHelper;

    /**
     * Application context from onCreate or the constructor argument; used for system services,
     * helpers and content resolver queries.
     */
    private Context context;
    private MusicPlayer2 stationPlayer;
    private NotificationManager mNotificationManager;

    private ImageDownloader imageDownloader;
    private Notification notification;
    /**
     * Set once in onTaskRemoved and never cleared; after that the metadata subscriber skips every
     * rebuild, so a late emission cannot post the notification again.
     */
    private boolean isTaskRemoved = false;

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    private PublishSubject<Boolean> onTaskRemovedSubject;
    /**
     * True from a successful startNotification until cancelNotification; it gates intent actions
     * and metadata updates, so once it is cleared, notification buttons and song changes are
     * ignored.
     */
    private boolean isNotificationStarted = false;

    /**
     * Holds the most recent station with its configuration, or the most recent play queue; it
     * starts empty, so the stream feeding notification actions emits nothing until one of them has
     * been started.
     */
    private BehaviorSubject<NotificationPlayBackInfo> lastPlaybackInfoSubject;

    /**
     * Latest MusicServiceState produced by the event-folding subscriber in init; it replays the
     * current state to new subscribers such as registered client callbacks.
     */
    private BehaviorSubject<MusicServiceState> stateSubject;
    /**
     * Starts empty, so stateAndPlayoutModeObs and everything built on it stay silent until
     * doStartPlaybackWithStation or doStartPlayQueue sets a mode.
     */
    private BehaviorSubject<PlayoutMode> playoutModeSubject;

    private Handler mHandler = new Handler();
    /**
     * True after a play queue starts and false after a station starts.
     */
    private boolean isPlayingFile = false;
    /**
     * Pairs each distinct state with the current mode; a mode change alone re-emits with the old
     * state.
     */
    private Observable<PlayerStateWithMode> stateAndPlayoutModeObs;

    /**
     * Non-null once the play queue streams are wired; doStartPlayQueue checks it, so those
     * subscriptions are created only once for each service instance.
     */
    private Subscription playQueueWithPlayoutModeObsSubscription;

    /**
     * Artist and track text for the notification, seeded with two empty strings so the combined
     * notification stream can emit as soon as the first image download completes.
     */
    private BehaviorSubject<Tuple2<String,String>> metadataUpdateSubject;
    /**
     * Emits the station passed to doStartPlaybackWithStation; being a PublishSubject, it keeps the
     * song/station pair silent until the first station starts.
     */
    private PublishSubject<Station> onStationUpdatedObs;
    private ServicePlayQueueHelper servicePlayQueueHelper;
    /**
     * Single entry point for all playback commands; it is seeded with CreateEvent, so the state
     * machine subscriber runs its first transition as soon as it subscribes.
     */
    private BehaviorSubject<MusicServiceEvent> eventSubj;
    /**
     * Computation scheduler on which events are folded into states, so handleEvent runs off the
     * main thread.
     */
    private Scheduler eventThread;
    /**
     * Tracks foreground mode as driven by the metadata subscriber, separately from
     * isNotificationStarted, so that startForeground and stopForeground(false) are called only
     * when playback moves between playing and not playing.
     */
    private boolean foregroundStarted = false;

    /**
     * Used by the Android framework; all setup happens in onCreate.
     */
    public RadioactiveMusicService() {
        super();
    }

    /**
     * Wires the service around a caller-supplied player and context without going through
     * onCreate, so mNotificationManager and bassStreamPlayer stay unset on this path.
     */
    public RadioactiveMusicService(MusicPlayer2 stationPlayer, Context context, ImageDownloader imageDownloader){
        init(stationPlayer, context);
        this.context = context;
        this.imageDownloader = imageDownloader;
    }

    /**
     * Read from every start intent that carries extras; when it is false, notifications show no
     * play or pause action.
     */
    private boolean bUseButtonsForNotification;
    /**
     * Set when an error follows a dropped stream and cleared when the stream connects again; while
     * it is set, a stop is not reported as a healthy stream.
     */
    private boolean wasError;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not the service, is what the players and helpers keep.
        this.context = getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification this app already shows before the foreground one is posted.
        mNotificationManager.cancelAll();

        //create the notification builder , show notification in startForeground
        startNotification();

        try {
            // Creating the player may throw StreamPlayer2Exception; init runs only when it
            // succeeds.
            bassStreamPlayer = new BassStreamPlayer2(context);
            stationPlayer = new MusicPlayer2(bassStreamPlayer, getApplicationContext());
            init(stationPlayer, context);
        } catch (StreamPlayer2Exception e) {
            // todo: handle that better
        }
    }

    /**
     * Creates the locks, subjects and subscriptions in order: the subjects come first because the
     * subscriptions below and the binder stub read them.
     */
    private void init(MusicPlayer2 stationPlayer, Context context) {
        //get locks
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadioactiveMusicService WifiLock");
            // Both locks are not reference-counted, so a single release frees them however many
            // times acquire was called, as doStartPlaybackWithStation and doResumePlayback may
            // acquire repeatedly.
            wifiLock.setReferenceCounted(false);
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off so streaming
            // continues.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RadioactiveMusicService WakeLock");
            wakeLock.setReferenceCounted(false);
        }

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        imageDownloader = new ImageDownloader(context);

        this.stationPlayer = stationPlayer;
        metadataUpdateSubject = BehaviorSubject.create(new Tuple2("",""));
        onTaskRemovedSubject = PublishSubject.create();

        servicePlayQueueHelper = new ServicePlayQueueHelper(context);
        playoutModeSubject = BehaviorSubject.create();
        playActionSubject = PublishSubject.create();
        stateSubject = BehaviorSubject.create();
        lastPlaybackInfoSubject = BehaviorSubject.create();
        // distinctUntilChanged drops repeated equal states, so consumers do not redo work for an
        // unchanged state; equality is whatever MusicServiceState's equals defines.
        stateAndPlayoutModeObs = Observable.combineLatest(stateSubject.distinctUntilChanged(), playoutModeSubject, new Func2<MusicServiceState, PlayoutMode, PlayerStateWithMode>() {
            @Override
            public PlayerStateWithMode call(MusicServiceState state, PlayoutMode playoutMode) {
                return new PlayerStateWithMode(state, playoutMode);
            }
        });

        eventThread = Schedulers.computation();
        // BehaviorSubject replays the latest event to each new subscriber, including the
        // health-tracking stream below, which therefore starts from the current event.
        eventSubj = BehaviorSubject.create(new CreateEvent());

        // observeOn moves event handling to the computation scheduler; subscribeOn only affects
        // the thread on which the subscription is made.
        eventSubj.observeOn(eventThread)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber<MusicServiceEvent>() {
                    // todo: compute current state here somehow
                    MusicServiceState state = new CreatedState(stationPlayer, servicePlayQueueHelper);

                    @Override
                    public void onNext(MusicServiceEvent e) {
                        Log.i(SERVICE_LOGTAG, "music service event is " + e);
                        // handleEvent returns the next state, which replaces the current one and
                        // is published even if unchanged; consumers of stateSubject filter repeats
                        // themselves.
                        state = state.handleEvent(e);
                        stateSubject.onNext(state);
                        Log.i(SERVICE_LOGTAG, "music service state is " + state);
                        // todo: add a log subscriber
                        if (e instanceof PlayEvent) {
                            PlayEvent event = (PlayEvent) e;
                            // When a play queue starts, the current item's title and image go
                            // straight to the notification, with an empty artist line.
                            if (event.getPlayQueueWithId() != null) {
                                PlayQueue playQueue = event.getPlayQueueWithId().getPlayQueue();
                                if (playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
                                    PlayQueueItem qi = playQueue.getCurrentPlayingPlayQueueItem().get();
                                    updateNotificationMetadata("", qi.getPlaylistItem().getTitle(), qi.getPlaylistItem().getImageUrlString());
                                }
                            }
                        }
                    }
                });

        // Maps player status to state machine events: DROPPED becomes a disconnect, FINISHED a
        // finish and PLAYING a connect; other statuses are ignored.
        stationPlayer.getMusicPlayerEventObservable()
                .subscribe(new LoggingSubscriber<Player2.StreamPlayerStatus>() {
                    @Override
                    public void onNext(Player2.StreamPlayerStatus ev) {
                        if (ev == Player2.StreamPlayerStatus.DROPPED) {
                            eventSubj.onNext(new StreamDisconnectedEvent());
                        } else if (ev == Player2.StreamPlayerStatus.FINISHED) {
                            eventSubj.onNext(new FinishedEvent());
                        } else if (ev == Player2.StreamPlayerStatus.PLAYING) {
                            eventSubj.onNext(new StreamConnectedEvent());
                        }
                    }
                });

        onStationUpdatedObs = PublishSubject.create();
        // Pairs each song with the current station; nothing is emitted until both a song and a
        // station have arrived.
        Observable<Tuple2<Song, Station>> songAndStationObs =
                Observable.combineLatest(stationPlayer.getSongsObservable(), onStationUpdatedObs, new PairUp<Song, Station>());

        // Station notification text: shows artist and track when both are non-empty, otherwise
        // falls back to the station's name, description and first logo.
        Observable.combineLatest(songAndStationObs, stateAndPlayoutModeObs, new PairUp<Tuple2<Song, Station>, PlayerStateWithMode>())
                .subscribe(new LoggingSubscriber<Tuple2<Tuple2<Song, Station>, PlayerStateWithMode>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<Song, Station>, PlayerStateWithMode> quadruple) {
                        PlayerState state = quadruple.getB().getMusicServiceState().getState();
                        PlayoutMode playoutMode = quadruple.getB().getPlayoutMode();
                        Song song = quadruple.getA().getA();
                        Station station = quadruple.getA().getB();
                        // Acts only in STATION mode while PLAYING; play queue titles are handled
                        // in createAndSubscribeObsForNotifications.
                        if (isNotificationStarted && state == PlayerState.PLAYING && playoutMode == PlayoutMode.STATION) {
                            if ((song.getArtist() != null && !song.getArtist().isEmpty()) && (song.getTrack() != null && !song.getTrack().isEmpty())) {
                                updateNotificationMetadata(song.getArtist(), song.getTrack(), song.getCoverUrl());
                            } else {
                                // Example: a song with an artist but an empty track falls through
                                // to here and shows the station name and description instead; with
                                // no logos there is no image URL.
                                if (station.getLogos().length > 0)
                                    updateNotificationMetadata(station.getName(), station.getDescription(), station.getLogos()[0].getUrlString());
                                else
                                    updateNotificationMetadata(station.getName(), station.getDescription(), null);
                            }
                        }
                    }
                });

        // Stream health reporting from each distinct state paired with the latest distinct event.
        // Example: ERROR with StreamDisconnectedEvent sets wasError and reports unhealthy, so a
        // later STOPPED with StopEvent reports nothing until PLAYING with StreamConnectedEvent
        // clears wasError.
        Observable.combineLatest(stateSubject.distinctUntilChanged(),
                eventSubj.observeOn(eventThread).subscribeOn(AndroidSchedulers.mainThread()).distinctUntilChanged(),
                new PairUp<MusicServiceState, MusicServiceEvent>())
                .subscribe(new LoggingSubscriber<Tuple2<MusicServiceState, MusicServiceEvent>>() {
                    @Override
                    public void onNext(Tuple2<MusicServiceState, MusicServiceEvent> stateAndEvent) {
                        PlayerState currentState = stateAndEvent.getA().getState();
                        MusicServiceEvent currentEvent = stateAndEvent.getB();

                        // A new tracker client is created for every pair, including pairs that
                        // report nothing.
                        StreamHealthTrackerClient streamHealthTrackerClient = new StreamHealthTrackerClient(getApplicationContext());
                        if(currentState == PlayerState.ERROR && currentEvent instanceof StreamDisconnectedEvent){
                            wasError = true;
                            streamHealthTrackerClient.trackUnhealthyStreamEvent();
                        }
                        if (currentState == PlayerState.STOPPED && currentEvent instanceof StopEvent && !wasError) {
                            streamHealthTrackerClient.trackHealthyStreamEvent();
                        }
                        if(currentState == PlayerState.PLAYING && currentEvent instanceof StreamConnectedEvent){
                            wasError = false;
                        }

                        // Reaching RECONNECTING through a disconnect reports a reconnect attempt.
                        if (currentState == PlayerState.RECONNECTING && currentEvent instanceof StreamDisconnectedEvent) {
                            streamHealthTrackerClient.streamReconnect(true );
                        }
                    }
                });

        // Must run after stateAndPlayoutModeObs exists, because the action stream is built on it.
        subscribeNotificationMediaEvent();

        // Notification rebuild: fires when a cover download completes, the artist/track text
        // changes or the distinct state changes, each time using the latest of all three; nothing
        // is shown until imageDownloader has emitted at least once.
        Observable.combineLatest(Observable.combineLatest(imageDownloader.getDownloadCompletedObs(), metadataUpdateSubject, new Func2<Bitmap, Tuple2<String, String>, MetadataInfo>() {
            @Override
            public MetadataInfo call(Bitmap bitmap, Tuple2<String, String> metadataInfo) {
                return new MetadataInfo(metadataInfo.getA(), metadataInfo.getB(), bitmap);
            }
        }), stateSubject.distinctUntilChanged(),
                new PairUp<MetadataInfo, MusicServiceState>()).subscribe(new LoggingSubscriber<Tuple2<MetadataInfo, MusicServiceState>>() {
            @Override
            public void onNext(Tuple2<MetadataInfo, MusicServiceState> metadataInfoMusicServiceState) {
                if (isTaskRemoved) {
                    return;
                }

                // A fresh builder for each rebuild, so actions added for a previous state are
                // never carried over.
                NotificationCompat.Builder builder = createNotificationBuilder();
                if (builder == null) {
                    return;
                }

                // once done , update the notification to build the complete notification.
                builder.setContentTitle(metadataInfoMusicServiceState.getA().getArtist()).setContentText(metadataInfoMusicServiceState.getA().getTrack());
                // Set album art.
                if (metadataInfoMusicServiceState.getA().getAlbumartBitmap() == null) {
                    // Without cover art only the small icon marks the notification; with art, the
                    // bitmap is scaled to 200x200 and used as the large icon.
                    builder.setSmallIcon(R.drawable.ic_radio);
                } else {
                    builder.setLargeIcon(Bitmap.createScaledBitmap(metadataInfoMusicServiceState.getA().getAlbumartBitmap(), 200, 200, false));
                }

                Notification n = null;
                PlayerState state = metadataInfoMusicServiceState.getB().getState();
                // A playing state gets a pause button and stopped-like states get a play button;
                // the compact MediaStyle view shows that single action at index 0.
                if (state == PlayerState.PLAYING) {
                    if (bUseButtonsForNotification) {
                        builder.addAction(createPauseAction());
                        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));
                    }
                } else if (state == PlayerState.PAUSED || state == PlayerState.STOPPED || state == PlayerState.FINISHED) {
                    if (bUseButtonsForNotification) {
                        builder.addAction(createPlayAction());
                        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));
                    }
                }

                // Foreground mode follows playback: PLAYING enters it once, while stopped-like
                // states leave it with stopForeground(false) so the notification stays visible but
                // can be dismissed. Other states such as RECONNECTING or ERROR build nothing and
                // leave the previous notification as it is.
                if (state == PlayerState.PLAYING) {
                    n = builder.build();
                    if (!foregroundStarted) {
                        startForeground(NOTIFICATION_ID, n);
                        foregroundStarted = true;
                    }
                } else if (state == PlayerState.PAUSED || state == PlayerState.STOPPED || state == PlayerState.FINISHED) {
                    n = builder.build();
                    if (foregroundStarted) {
                        stopForeground(false);
                        foregroundStarted = false;
                    }
                }

                if (n != null)
                    mNotificationManager.notify(NOTIFICATION_ID, n);
            }
        });

    }

    /**
     * Builds the pause button as a PendingIntent back to this service; onStartCommand turns it
     * into ACTION_PAUSE on playActionSubject.
     */
    private NotificationCompat.Action createPauseAction() {
        Intent pauseIntent = new Intent(RadioactiveMusicService.ACTION_PAUSE)
                .setClass(getApplicationContext(), RadioactiveMusicService.class);
        PendingIntent pausePendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_PAUSE, pauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action(R.drawable.notification_btn_pause, "pause", pausePendingIntent);
    }

    /**
     * Builds the play button the same way; onStartCommand turns it into ACTION_PLAY.
     */
    private NotificationCompat.Action createPlayAction() {
        Intent playIntent = new Intent(RadioactiveMusicService.ACTION_PLAY)
                .setClass(getApplicationContext(), RadioactiveMusicService.class);
        PendingIntent playPendingIntent = PendingIntent.getService(getApplicationContext(), REQUEST_ACTION_PLAY, playIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action(R.drawable.notification__btn_play, "play", playPendingIntent);
    }

    /**
     * Delete intent: swiping the notification away sends ACTION_CLOSE to this service.
     */
    private PendingIntent createClosePendingIntent() {
        Intent intent = new Intent(getApplicationContext(), RadioactiveMusicService.class);
        intent.setAction(RadioactiveMusicService.ACTION_CLOSE);
        return PendingIntent.getService(getApplicationContext(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Reads configuration extras, then forwards a known action to playActionSubject; actions are
     * dropped while no notification is started. Returns the base class result, so restart
     * behaviour is the Service default.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action;
            if (intent.getExtras() != null) {
                // Only the first intent with extras creates the helper; product id and authority
                // values from later intents are ignored.
                if (selectedItemHelper == null) {
                    selectedItemHelper = new SelectedItemHelper(context, intent.getStringExtra(PRODUCT_ID_KEY), intent.getStringExtra(AUTHORITY_KEY));
                }
                // Overwritten by every intent that carries extras, even when these keys are
                // absent, so such an intent clears the class name and turns the buttons off.
                notificationPendingIntentClassName = intent.getExtras().getString(NOTIFICATION_LAUNCH_ACTIVITY_CLASS);
                bUseButtonsForNotification = intent.getExtras().getBoolean(NOTIFICATION_USE_BUTTONS_FLAG);
            }
            action = intent.getAction();
            // Example: ACTION_PLAY from the notification, arriving after startNotification
            // succeeded, is forwarded; an unknown action string passes this check but matches no
            // branch.
            if (action != null && !action.isEmpty() && isNotificationStarted) {
                if (action.equals(ACTION_PLAY)) {
                    playActionSubject.onNext(ACTION_PLAY);
                } else if (action.equals(ACTION_PAUSE)) {
                    playActionSubject.onNext(ACTION_PAUSE);
                } else if (action.equals(ACTION_CLOSE)) {
                    playActionSubject.onNext(ACTION_CLOSE);
                } else if (action.equals(ACTION_RECEIVE_ALARM_START_PLAY)) {
                    playActionSubject.onNext(ACTION_RECEIVE_ALARM_START_PLAY);
                } else if (action.equals(ACTION_RECEIVE_ALARM_STOP_PLAY)) {
                    playActionSubject.onNext(ACTION_RECEIVE_ALARM_STOP_PLAY);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Interprets notification and alarm actions against the latest state, mode and playback info,
     * translating each one into state machine events.
     */
    private void subscribeNotificationMediaEvent() {
        Observable<PlayerStateAndPlaybackInfo> stateModeObs =
                Observable.combineLatest(stateAndPlayoutModeObs, lastPlaybackInfoSubject,
                        new Func2<PlayerStateWithMode, NotificationPlayBackInfo, PlayerStateAndPlaybackInfo>() {
                            @Override
                            public PlayerStateAndPlaybackInfo call(PlayerStateWithMode playerStateWithMode, NotificationPlayBackInfo notificationPlayBackInfo) {
                                return new PlayerStateAndPlaybackInfo(playerStateWithMode, notificationPlayBackInfo);
                            }
                        });

        ObservableOps.mergeWithLatest(playActionSubject, stateModeObs).subscribe(new LoggingSubscriber<Tuple2<String, PlayerStateAndPlaybackInfo>>() {
            @Override
            public void onNext(Tuple2<String, PlayerStateAndPlaybackInfo> playerStateWithModeTuple2) {
                String action = playerStateWithModeTuple2.getA();
                PlayerStateAndPlaybackInfo playerStateAndPlaybackInfo = playerStateWithModeTuple2.getB();
                PlayerStateWithMode stateAndMode = playerStateAndPlaybackInfo.getPlayerStateWithMode();
                PlayerState state = stateAndMode.getMusicServiceState().getState();
                PlayoutMode playoutMode = stateAndMode.getPlayoutMode();
                // Station and configuration are null when the last playback info came from a play
                // queue, and the queue is null when it came from a station.
                Station station = playerStateAndPlaybackInfo.getNotificationPlayBackInfo().getStation();
                OblenoConfiguration oblenoConfiguration = playerStateAndPlaybackInfo.getNotificationPlayBackInfo().getConfiguration();
                PlayQueueWithId playQueueWithId = playerStateAndPlaybackInfo.getNotificationPlayBackInfo().getPlayQueueWithId();

                RATrackingServiceClient client = new RATrackingServiceClient(getApplicationContext());

                // The play button toggles: a playing station is stopped rather than paused, while
                // a playing queue is paused.
                if (action.equals(ACTION_PLAY) ) {
                    if (state == PlayerState.PLAYING && playoutMode == PlayoutMode.STATION) {
                        eventSubj.onNext(new StopEvent());
                    } else if(state == PlayerState.PLAYING && playoutMode == PlayoutMode.PLAY_QUEUE){
                        eventSubj.onNext(new PauseEvent());
                    } else if(state == PlayerState.STOPPED || state == PlayerState.ERROR || state == PlayerState.INTERRUPTED){
                         if(playoutMode == PlayoutMode.STATION){
                             if (!audioFocusRequested) {
                                 registerAudioFocusChangedListeners(new AudioFocusListeners(station, oblenoConfiguration));
                             }
                             eventSubj.onNext(new PlayEvent(station, oblenoConfiguration)); //we start from beginning of stream here.
                             client.trackPlaybackPlay(station.getId(), station.getName());
                         } else if(playoutMode == PlayoutMode.PLAY_QUEUE){

                             if (!audioFocusRequested) {
                                 registerAudioFocusChangedListeners(new AudioFocusListeners(playQueueWithId));
                             }
                             eventSubj.onNext(new PlayEvent(playQueueWithId)); // stream paused position if updated otherwise start from beginning of playing item.
                             if(playQueueWithId != null && playQueueWithId.getPlayQueue() != null && playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
                                 PlayQueueItem qi = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
                                 client.trackPlaylistItemPlay(qi.getPlaylistParentId(), qi.getPlaylistTitle(),
                                         qi.getPlaylistItem().getTitle(), HashGenerator.generateMD5Hash(qi.getPlaylistItem().getTitle()));
                             }
                         }

                    } else if(state == PlayerState.PAUSED && playoutMode == PlayoutMode.PLAY_QUEUE){
                        // A paused queue resumes in place instead of restarting.
                        eventSubj.onNext(new ResumeEvent());
                    } else if(state == PlayerState.FINISHED){
                        // A finished item restarts the queue from its current item and is tracked
                        // as a fresh play; unlike the branch above, no focus request or mode check
                        // is made.
                        eventSubj.onNext(new PlayEvent(playQueueWithId));
                        if(playQueueWithId != null && playQueueWithId.getPlayQueue() != null && playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
                            PlayQueueItem qi = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get();
                            client.trackPlaylistItemPlay(qi.getPlaylistParentId(), qi.getPlaylistTitle(),
                                    qi.getPlaylistItem().getTitle(), HashGenerator.generateMD5Hash(qi.getPlaylistItem().getTitle()));
                        }
                    }
                }

                // Pause on a playing station stops it, because stations are stopped rather than
                // paused here; pause in any other state does nothing.
                if (action.equals(ACTION_PAUSE) ) {
                    if(state == PlayerState.PLAYING && playoutMode == PlayoutMode.PLAY_QUEUE){
                        eventSubj.onNext(new PauseEvent());
                    } else if(state == PlayerState.PLAYING && playoutMode == PlayoutMode.STATION){
                        eventSubj.onNext(new StopEvent());
                    }
                }

                // Close ends the notification and foreground mode first, then stops playback and
                // the service.
                if (action.equals(ACTION_CLOSE)) {
                    cancelNotification();
                    eventSubj.onNext(new StopEvent());
                    stopSelf();
                }

                // Alarm start acts only on a stopped or interrupted station; any other state, or
                // play queue mode, ignores it.
                if (action.equals(ACTION_RECEIVE_ALARM_START_PLAY)) {
                    if ((state == PlayerState.STOPPED || state == PlayerState.INTERRUPTED) && playoutMode == PlayoutMode.STATION) {
                        eventSubj.onNext(new PlayEvent(station , oblenoConfiguration));
                    }
                }

                if (action.equals(ACTION_RECEIVE_ALARM_STOP_PLAY)) {
                    if (playoutMode == PlayoutMode.STATION) {
                        eventSubj.onNext(new StopEvent());
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new stub, but all stubs share this service's subjects; callback
        // registrations are tracked per stub instance.
        return new MusicServiceStub();
    }

    /**
     * Derives the play queue item to show: only PODCAST selections with a current item produce
     * one; nulls are filtered out and repeats dropped, so the notification updates only when the
     * item changes.
     */
    private void createAndSubscribeObsForNotifications(Observable<PlayQueueWithId> playQueueWithIdObservable) {

        Observable<PlaylistItem> playListItemObservable = Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(),playQueueWithIdObservable, new Func2<SelectedItem, PlayQueueWithId, PlaylistItem>() {
            @Override
            public PlaylistItem call(SelectedItem selectedItem, PlayQueueWithId playQueueWithId) {
                if (selectedItem.getPlaybackType() == PlaybackType.PODCAST &&
                        playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
                    return playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get().getPlaylistItem();
                }
                return null;
            }
        }).filter(new NonNullFilter<PlaylistItem>()).distinctUntilChanged();

        Observable.combineLatest(playListItemObservable, stateAndPlayoutModeObs,  new PairUp<PlaylistItem, PlayerStateWithMode>())
                .subscribe(new LoggingSubscriber<Tuple2<PlaylistItem, PlayerStateWithMode>>() {
                    @Override
                    public void onNext(Tuple2<PlaylistItem,PlayerStateWithMode> tuple) {
                        PlayerState state = tuple.getB().getMusicServiceState().getState();
                        PlayoutMode playoutMode = tuple.getB().getPlayoutMode();
                        PlaylistItem item = tuple.getA();
                        // Acts only while a queue is playing; station text is handled by the
                        // song/station subscriber in init.
                        if (isNotificationStarted && state == PlayerState.PLAYING && playoutMode == PlayoutMode.PLAY_QUEUE) {
                                updateNotificationMetadata("",item.getTitle(), item.getImageUrlString());
                        }
                    }
                });
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isTaskRemoved = true;
        onTaskRemovedSubject.onNext(true);
        eventSubj.onNext(new StopEvent());
        cancelNotification();
        stopSelf();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Before API 21 cookie syncing is stopped; createInstance must be called before
        // getInstance on those versions.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(getApplicationContext());
            CookieSyncManager.getInstance().stopSync();
        }
        // Releases the locks in case playback was never stopped through the binder.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Emits the profile id stored for productId in each user profile map; maps without that
     * product yield null, which is filtered out.
     */
    private Observable<String> createProfileIdObservable (final String productId, final String authority){
        UserProfileObservable userProfileObservable = new UserProfileObservable(authority);
        Observable<Map<String, UserProfile>> userProfileObs = userProfileObservable.create(context.getContentResolver());

        return userProfileObs.map(new Func1<Map<String, UserProfile>, String>() {
            @Override
            public String call(Map<String, UserProfile> userProfileMap) {
                return userProfileMap.containsKey(productId) ? userProfileMap.get(productId).getId() : null;
            }
        }).filter(new NonNullFilter<String>());
    }

    /**
     * Streams the map of play queues published by the content provider under authority.
     */
    private Observable<Map<String, PlayQueue>> createPlayQueueObservable(final String authority) {
        PlayQueueObservable playQueueObservable = new PlayQueueObservable(authority);
        return playQueueObservable.create(context.getContentResolver());

    }

    /**
     * Each distinct queue, paired with the latest selected item, updates the state machine's queue
     * and the notification's playback info; for podcasts the helper's playing item is synced as
     * well.
     */
    private void subscribeToPlayQueueObs(Observable<PlayQueueWithId> playQueueWithIdObservable) {
        ObservableOps.mergeWithLatest(playQueueWithIdObservable.distinctUntilChanged(), selectedItemHelper.getSelectedItemObservable())
                .subscribe(new LoggingSubscriber<Tuple2<PlayQueueWithId, SelectedItem>>() {
                    @Override
                    public void onNext(Tuple2<PlayQueueWithId, SelectedItem> playQueueWithIdSelectedItemPair) {
                        PlayQueueWithId playQueueWithId = playQueueWithIdSelectedItemPair.getA();

                        eventSubj.onNext(new UpdateQueueEvent(playQueueWithId));
                        lastPlaybackInfoSubject.onNext(new NotificationPlayBackInfo(playQueueWithId));

                        if (playQueueWithIdSelectedItemPair.getB().getPlaybackType() == PlaybackType.PODCAST) {
                            updateSelectedItem(playQueueWithId.getPlayQueue());
                        }
                    }
                });
    }

    /**
     * For each emitted pair in PLAY_QUEUE mode the queue is started; station mode is ignored here.
     * When focus is already held, the listener is retargeted by clearing its station, so a later
     * focus gain resumes the queue.
     */
    public void subscribeToPlayQueueWithPlayoutModeObs(Observable<PlayQueueWithId> playQueueWithIdObservable) {
        playQueueWithPlayoutModeObsSubscription = ObservableOps.mergeWithLatest(playoutModeSubject, playQueueWithIdObservable)
                .subscribe(new LoggingSubscriber<Tuple2<PlayoutMode,PlayQueueWithId>>() {
                    @Override
                    public void onNext(Tuple2<PlayoutMode,PlayQueueWithId> pair) {
                        PlayoutMode playoutMode = pair.getA();
                        PlayQueueWithId playQueueWithId = pair.getB();
                        if(playoutMode == PlayoutMode.PLAY_QUEUE) {
                            isPlayingFile = true;
                            if (!audioFocusRequested) {
                                registerAudioFocusChangedListeners(new AudioFocusListeners(playQueueWithId));
                            } else {
                                audioFocusListeners.station = null;
                                audioFocusListeners.playQueueWithId = playQueueWithId;
                            }
                            eventSubj.onNext(new PlayEvent(playQueueWithId));
                            updateSelectedItem(playQueueWithId.getPlayQueue());
                        }
                    }
                });
    }

    /**
     * Enters foreground with a bare notification straight from onCreate; the flag makes repeated
     * calls no-ops.
     */
    private void startNotification(){
        if (!isNotificationStarted) {
            NotificationCompat.Builder builder = createNotificationBuilder();
            if (builder != null) {
                startForeground(NOTIFICATION_ID, builder.build());
                isNotificationStarted = true;
            }
        }
    }

    private NotificationCompat.Builder createNotificationBuilder(){
        // if version is Android-O or higher, then create notification channel
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Delete intent, colour, icon and tap action are shared by every notification;
        // setOnlyAlertOnce keeps rebuilds from alerting again.
        builder.setDeleteIntent(createClosePendingIntent())
                .setColor(getResources().getColor(R.color.MaterialDarkGrey))
                .setSmallIcon(R.drawable.ic_radio).setShowWhen(false)
                .setOnlyAlertOnce(true).setContentIntent(createContentIntent())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }

    /**
     * Returns null when no class name was given or the class cannot be loaded; the notification
     * then has no tap action.
     */
    private PendingIntent createContentIntent() {
        if(notificationPendingIntentClassName != null) {
            Class activityClass;
            try {
                activityClass = Class.forName(notificationPendingIntentClassName);
                Intent pendingIntent = new Intent(getApplicationContext(), activityClass);
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                pendingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                return PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Creates the channel only when it does not exist yet, so an existing channel keeps the
     * settings it was created with.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(){
        //if no channel already exists, create notification channel
        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
        if(mChannel == null){
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(CHANNEL_DESCRIPTION);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Publishes the text immediately and starts the cover download; a null or malformed URL makes
     * the URL constructor throw, and a download of null is requested instead.
     */
    private void updateNotificationMetadata(String artist, String track, String imageUrl){
        metadataUpdateSubject.onNext(new Tuple2<>(artist, track));

        try {
            imageDownloader.downloadImageFile(new URL(imageUrl));
        } catch (Exception e){
            imageDownloader.downloadImageFile(null);
        }
    }

    /**
     * Acts only once per started notification; stopForeground(true) also removes the notification
     * from view.
     */
    private void cancelNotification() {
        if (mNotificationManager != null && isNotificationStarted) {
            isNotificationStarted = false;
            mNotificationManager.cancel(NOTIFICATION_ID);
            stopForeground(true);
        }
    }

    /**
     * Requests music stream focus and stores the listener, so later starts can retarget it instead
     * of requesting focus again.
     */
    private void registerAudioFocusChangedListeners(AudioFocusListeners audioFocusListeners) {
        audioManager.requestAudioFocus(audioFocusListeners, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        audioFocusRequested = true;
        this.audioFocusListeners = audioFocusListeners;
    }

    /**
     * Tells the selected item helper which queue item is playing; with no current item it stores
     * an empty id and a null URL.
     */
    private void updateSelectedItem(PlayQueue playQueue) {
        if(playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
            PlayQueueItem qi = playQueue.getCurrentPlayingPlayQueueItem().get();
            selectedItemHelper.setPlayingPlayQueueItemIdAndURL(qi.getId(), qi.getPlaylistItem().getUrl());
        } else {
            selectedItemHelper.setPlayingPlayQueueItemIdAndURL("", null);
        }
    }

    /**
     * Latest state and mode paired with the latest playback info; this is the input for
     * notification actions.
     */
    private class PlayerStateAndPlaybackInfo {

        private PlayerStateWithMode playerStateWithMode;
        private NotificationPlayBackInfo notificationPlayBackInfo;

        public PlayerStateAndPlaybackInfo(PlayerStateWithMode playerStateWithMode, NotificationPlayBackInfo notificationPlayBackInfo) {
            this.playerStateWithMode = playerStateWithMode;
            this.notificationPlayBackInfo = notificationPlayBackInfo;
        }

        public PlayerStateWithMode getPlayerStateWithMode() {
            return playerStateWithMode;
        }

        public NotificationPlayBackInfo getNotificationPlayBackInfo() {
            return notificationPlayBackInfo;
        }
    }

    /**
     * Holds either a station with its configuration or a play queue, never both, depending on
     * which constructor built it.
     */
    private class NotificationPlayBackInfo {

        private PlayQueueWithId playQueueWithId;
        private Station station;
        private OblenoConfiguration configuration;

        public NotificationPlayBackInfo(Station station, OblenoConfiguration configuration) {
            this.station = station;
            this.configuration = configuration;
        }

        public NotificationPlayBackInfo(PlayQueueWithId playQueueWithId) {
            this.playQueueWithId = playQueueWithId;
        }

        public Station getStation() {
            return station;
        }

        public OblenoConfiguration getConfiguration() {
            return configuration;
        }

        public PlayQueueWithId getPlayQueueWithId() {
            return playQueueWithId;
        }
    }

    /**
     * A distinct state paired with the playout mode current when it was combined.
     */
    private class PlayerStateWithMode {
        private MusicServiceState musicServiceState;
        private PlayoutMode playoutMode;

        public PlayerStateWithMode(MusicServiceState musicServiceState, PlayoutMode playoutMode) {
            this.musicServiceState = musicServiceState;
            this.playoutMode = playoutMode;
        }

        public MusicServiceState getMusicServiceState() {
            return musicServiceState;
        }

        public PlayoutMode getPlayoutMode() {
            return playoutMode;
        }
    }

    /**
     * Turns focus changes into interruption events and remembers what to resume when focus
     * returns.
     */
    private class AudioFocusListeners implements AudioManager.OnAudioFocusChangeListener  {

        private Station station;
        private OblenoConfiguration oblenoConfiguration;

        private PlayQueueWithId playQueueWithId;

        public AudioFocusListeners(Station station, OblenoConfiguration oblenoConfiguration) {
            this.station = station;
            this.oblenoConfiguration = oblenoConfiguration;
        }

        /**
         * The configuration comes from the queue's current item, so it stays null when the queue
         * has none.
         */
        public AudioFocusListeners(PlayQueueWithId playQueueWithId) {
            this.playQueueWithId = playQueueWithId;
            if(playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().isSuccessful()) {
                oblenoConfiguration = playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get().getOblenoConfiguration();
            }
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch(focusChange){
                // Ducking changes nothing; playback continues.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    eventSubj.onNext(new InterruptionStartedEvent());
                    break;
                }
                // Permanent loss gives up focus and clears the flag, so the next start requests
                // focus again with a new listener.
                case AudioManager.AUDIOFOCUS_LOSS:{
                    eventSubj.onNext(new InterruptionStartedEvent());
                    audioFocusRequested = false;
                    audioManager.abandonAudioFocus(this);
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN: {
                    // The station takes priority over the queue; switching to a queue clears the
                    // station so the queue is resumed instead.
                    if(station != null) {
                        eventSubj.onNext(new InterruptionFinishedEvent(station, oblenoConfiguration));
                    } else if (playQueueWithId != null){
                        eventSubj.onNext(new InterruptionFinishedEvent(playQueueWithId));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Artist and track text paired with the cover bitmap, which may be null.
     */
    private class MetadataInfo {
        private String artist;
        private String track;
        private Bitmap albumartBitmap;

        public MetadataInfo(String artist, String track, Bitmap albumartBitmap) {
            this.artist = artist;
            this.track = track;
            this.albumartBitmap = albumartBitmap;
        }

        public String getArtist() {
            return artist;
        }

        public String getTrack() {
            return track;
        }

        public Bitmap getAlbumartBitmap() {
            return albumartBitmap;
        }
    }

    /**
     * Binder interface for clients; each call becomes events or player calls. Callback
     * subscriptions are keyed by the callback's binder, so unregisterCallback can find them
     * through a different proxy object.
     */
    public class MusicServiceStub extends IRadioactiveService.Stub {
        private final Map<IBinder, CompositeSubscription> callbackSubscriptions = new ConcurrentHashMap<>();

        @Override
        public void doStartPlaybackWithStation(final byte[] stationJsonArray, byte[] configurationByteArray) throws RemoteException {

            Station station = null;
            OblenoConfiguration configuration = null;
            try{
                station = (Station) MiscUtils.bytesToObject(stationJsonArray);
                configuration = (OblenoConfiguration) MiscUtils.bytesToObject(configurationByteArray);
            }catch (ClassCastException e){
                Log.e(SERVICE_LOGTAG, e.getMessage());
            }

            if(station != null) {
                if(!audioFocusRequested){
                    registerAudioFocusChangedListeners(new AudioFocusListeners(station, configuration));
                } else {
                    audioFocusListeners.station = station;
                    audioFocusListeners.oblenoConfiguration = configuration;
                }

                // Locks are acquired on every station start; since they are not reference-counted,
                // one release frees them.
                wakeLock.acquire();
                wifiLock.acquire();
                eventSubj.onNext(new PlayEvent(station, configuration));
                // Switching the mode to STATION is ignored by the play queue subscription, which
                // reacts only to PLAY_QUEUE.
                playoutModeSubject.onNext(PlayoutMode.STATION);
                onStationUpdatedObs.onNext(station);
                isPlayingFile = false;
                lastPlaybackInfoSubject.onNext(new NotificationPlayBackInfo(station, configuration));
            }
        }

        @Override
        public void doStartPlayQueue(final String productId, final String authority) throws RemoteException {
            // Rejects the call only when both values are missing; one of them alone may be empty.
            if ((productId == null || productId.isEmpty()) && (authority == null || authority.isEmpty())) {
                throw new IllegalArgumentException("Product Id and Authority cannot be null");
            }

            // todo: this does not work across pause / resume, let's include this in the service
            if (playQueueWithPlayoutModeObsSubscription == null) {
                if (selectedItemHelper == null) {
                    selectedItemHelper = new SelectedItemHelper(context, productId, authority);
                }
                Observable<String> profileIdObs = createProfileIdObservable(productId, authority);
                Observable<PlayQueueWithId> playQueueWithIdObservable =
                        ObservableOps.toPlayQueueWithId(createPlayQueueObservable(authority), profileIdObs);

                // Wiring order: queue start, then notification text, then the authority for
                // writes, then queue updates; all four reuse the same queue observable.
                subscribeToPlayQueueWithPlayoutModeObs(playQueueWithIdObservable);

                //create notifications for Play queue.
                createAndSubscribeObsForNotifications(playQueueWithIdObservable);

                servicePlayQueueHelper.setAuthority(authority);
                subscribeToPlayQueueObs(playQueueWithIdObservable);
            }
            // Emitted on every call, so a later call restarts the queue through the subscription
            // that already exists.
            playoutModeSubject.onNext(PlayoutMode.PLAY_QUEUE);
        }

        @Override
        public void doPausePlayback() throws RemoteException {
            // Locks are released after the pause is queued; a null check guards each lock.
            eventSubj.onNext(new PauseEvent());
            if(wakeLock != null && wakeLock.isHeld()){
                wakeLock.release();
            }

            if(wifiLock != null && wifiLock.isHeld()){
                wifiLock.release();
            }
        }

        @Override
        public void doResumePlayback() throws RemoteException {
            // Locks are taken again before resuming, so streaming continues with the screen off.
            if(wakeLock != null){
                wakeLock.acquire();
            }

            if(wifiLock != null) {
                wifiLock.acquire();
            }
            eventSubj.onNext(new ResumeEvent());

        }

        @Override
        public void doStopPlayback() throws RemoteException {
            eventSubj.onNext(new StopEvent());
            if(wakeLock.isHeld()){
                wakeLock.release();
            }

            if(wifiLock.isHeld()){
                wifiLock.release();
            }
        }

        @Override
        public void doSeekToAudioFilePosition(int position) throws RemoteException {
            // Seeks directly on the player, outside the state machine.
            stationPlayer.seekToFilePosition(position);
        }

        @Override
        public void registerCallback(final IRadioactiveServiceCallback callback) throws RemoteException {
            // All subscriptions for one callback go into one CompositeSubscription, so
            // unregisterCallback can end them together.
            CompositeSubscription subscriptions = new CompositeSubscription();
            callbackSubscriptions.put(callback.asBinder(), subscriptions);

            subscriptions.add(stateSubject.subscribe(new LoggingSubscriber<MusicServiceState>() {
                @Override
                public void onNext(MusicServiceState state) {
                    try {
                        // The state is sent as the PlayerState ordinal, so reordering that enum
                        // changes what clients receive.
                        callback.onMusicStatusUpdated(state.getState().ordinal());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }));

            subscriptions.add(stationPlayer.getSongsObservable().subscribe(new LoggingSubscriber<Song>() {
                @Override
                public void onNext(Song song) {
                    try {
                        callback.onSongUpdated(MiscUtils.objectToBytes(song));
                    } catch (RemoteException e) {
                        // A failed delivery ends only this one subscription; the state, file-end
                        // and network streams only print the error and keep sending.
                        unsubscribe();
                    }
                }
            }));

            subscriptions.add(stationPlayer.getOblenoMetadataObservable().subscribe(new LoggingSubscriber<String>() {
                @Override
                public void onNext(String oblenoInfo) {
                    try {
                        callback.onOblenoInfoAvailable(MiscUtils.objectToBytes(oblenoInfo));
                    } catch (RemoteException e) {
                        unsubscribe();
                    }
                }
            }));

            subscriptions.add(stationPlayer.getFileCurrentPositionObservable().subscribe(new LoggingSubscriber<Long>() {
                @Override
                public void onNext(Long currentFilePosition) {
                    try {
                        callback.onFileCurrentPositionUpdated(currentFilePosition);
                    } catch (RemoteException e) {
                        unsubscribe();
                    }
                }
            }));

            subscriptions.add(stationPlayer.getFileTotalLengthObservable().subscribe(new LoggingSubscriber<Long>() {
                @Override
                public void onNext(Long totalLength) {
                    try {
                        callback.onFileTotalLengthUpdated(totalLength);
                    } catch (RemoteException e) {
                        unsubscribe();
                    }
                }
            }));

            subscriptions.add(stationPlayer.getFileEndObservable().subscribe(new LoggingSubscriber<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    try {
                        callback.onFileEndUpdated();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }));

            subscriptions.add(stationPlayer.getNetworkFileStateObs().subscribe(new LoggingSubscriber<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    try {
                        callback.onNetworkFileStateUpdated(integer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }));

        }

        @Override
        public void unregisterCallback(IRadioactiveServiceCallback callback) throws RemoteException {
            // Removing by binder ends every stream started for that callback; an unknown callback
            // does nothing.
            CompositeSubscription subscriptions = callbackSubscriptions.remove(callback.asBinder());
            if (subscriptions != null) {
                subscriptions.unsubscribe();
            }
        }
    }

    /**
     * Persists queues through the content provider at the authority set by doStartPlayQueue, then
     * syncs the selected item.
     */
    private class ServicePlayQueueHelper implements QueueHelperInterface {

        private Context context;
        private ContentProviderHelper<PlayQueue> contentProviderHelper;
        private String authority;

        public ServicePlayQueueHelper(Context context) {
            this.context = context;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        @Override
        public void writeQueueToDB(String contentProviderAuthority, PlayQueue playQueue) {
            // Fails until setAuthority has been called with a non-empty value.
            if (authority == null || authority.isEmpty()) {
                throw new IllegalArgumentException("Authority cannot be null or empty");
            }

            // The provider helper is built on the first write and then kept, so a later
            // setAuthority does not change its URI.
            if (contentProviderHelper == null) {
                contentProviderHelper = new ContentProviderHelper<>(context.getContentResolver(),
                        RadioactiveContentProvider.getUserPlayQueueUri(authority),
                        new PlayQueueJsonMarshaller());
            }
            // The argument authority is passed to store, while the URI was built from the field
            // authority.
            contentProviderHelper.store(contentProviderAuthority, playQueue);
            updateSelectedItem(playQueue);
        }
    }
}
