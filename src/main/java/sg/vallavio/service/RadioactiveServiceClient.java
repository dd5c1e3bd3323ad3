/*
 * Client-side singleton that starts and binds the music service, forwards playback commands to it
 * over a binder interface, and turns the service's callbacks into RxJava streams. Service
 * callbacks push songs, player states, positions, lengths, file ends, network file states and ad
 * metadata into subjects. Each command subscribes to the connection-state subject, fires once the
 * latest state is CONNECTED, and then unsubscribes, so commands issued before binding completes
 * wait for it. Two pipelines built in the constructor pair ad metadata or songs with the latest
 * non-null configuration, fetch a response through the shared OblenoAfrClient on a new thread, and
 * publish the result to companionDisplayObs. Configurations come from play or from the
 * content-provider play queue watched after startPlayQueue.
 */
package sg.vallavio.service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.ExceptionLogger;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoAfrClient;
import sg.vallavio.adwizz.OblenoCompanionDisplay;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.adwizz.OblenoInfo2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.integration.ValidItemFilter;
import sg.vallavio.utils.Base64Coder;
import sg.vallavio.utils.MiscUtils;

public class RadioactiveServiceClient {

    /**
     * These three values mark the info pushed by dismissAdwizzEvent; the display pipeline checks
     * the context and insertion type against them and emits an empty display with duration 0
     * instead of making a request.
     */
    private static final String DUMMY_OBLENO_CONTEXT = "fakeOblenoContext";
    private static final String DUMMY_OBLENO_INSERTIONTYPE = "fakeInsertionType";
    private static final String DUMMY_OBLENO_ADID = "fakeAdId";

    /**
     * Only CONNECTED releases queued commands; UNKNOWN is the initial value of
     * connectionStateSubject until the first bind result arrives.
     */
    public enum ConnectionState {
        CONNECTED, DISCONNECTED, ERROR, UNKNOWN
    }

    /**
     * Created lazily by getInstance, whose class-level lock keeps two threads from creating
     * separate instances.
     */
    private static RadioactiveServiceClient instance = null;

    public static synchronized RadioactiveServiceClient getInstance() {
        if (instance == null) {
            instance = new RadioactiveServiceClient();
        }
        return instance;
    }

    /**
     * Runs after every field initializer and the instance block, so the subjects,
     * oblenoConfigurationObservable, oblenoAfrClient and onMetadataObs used below already exist.
     * The subscription made here is never unsubscribed and lives as long as the singleton.
     */
    protected RadioactiveServiceClient() {

        // Each distinct, valid, non-null info is paired as a Tuple2 with a configuration by
        // ObservableOps.mergeWithLatest; the mapping runs on a new-thread scheduler rather than on
        // the thread that pushed the info.
        Observable<OblenoCompanionDisplay> oblenoDisplays = ObservableOps.mergeWithLatest(oblenoInfo2Subject.distinctUntilChanged().filter(new ValidItemFilter<OblenoInfo2>()).filter(new NonNullFilter()),
                oblenoConfigurationObservable
        ).distinctUntilChanged().observeOn(Schedulers.newThread()).map(new Func1<Tuple2<OblenoInfo2, OblenoConfiguration>, OblenoCompanionDisplay>() {
            @Override
            public OblenoCompanionDisplay call(Tuple2<OblenoInfo2, OblenoConfiguration> tuple) {
                OblenoInfo2 oblenoInfo2 = tuple.getA();

                //check empty string
                if (oblenoInfo2.getInsertionType().isEmpty()) {
                    // Infos parsed from the adwData layout never set an insertion type, so they
                    // take this branch and are shown from their duration and raw metadata without
                    // any request.
                    return new OblenoCompanionDisplay(
                            oblenoInfo2.getAdsDurationMillis(), oblenoInfo2.getRawOblenoMetadata());
                } else {
                    try {

                        //fake adswizzmetadata
                        if (oblenoInfo2.getInsertionType().equals(DUMMY_OBLENO_INSERTIONTYPE) &&
                                oblenoInfo2.getOblenoContext().equals(DUMMY_OBLENO_CONTEXT)) {
                            // Matches what dismissAdwizzEvent pushes: an empty display with
                            // duration 0 is returned before any URL is built.
                            return new OblenoCompanionDisplay("", 0);
                        }

                        // Builds the request from the info and the latest configuration, then
                        // fetches the response through the shared oblenoAfrClient; any exception
                        // on the way is printed and turned into an empty display with duration 0.
                        final String requestUrl = oblenoAfrClient.constructAfrRequestUrl(oblenoInfo2, tuple.getB());

                        final String afrResponse = oblenoAfrClient.getAfrResponse(requestUrl);

                        final OblenoCompanionDisplay display = new OblenoCompanionDisplay(afrResponse, oblenoInfo2.getAdsDurationMillis());

                        return display;

                    } catch (Exception e) {
                        e.printStackTrace();
                        return new OblenoCompanionDisplay("", 0);
                    }

                }
            }
        }).filter(new ValidItemFilter<OblenoCompanionDisplay>());

        // Second path, driven by songs: distinct() drops any song/configuration pair equal to one
        // seen before, not only the previous one, so a pair that repeats after another song yields
        // no new display.
        Observable<OblenoCompanionDisplay> metadataChangeObservable =
                getOnMetadataObs().distinct().observeOn(Schedulers.newThread()).map(new Func1<Tuple2<Song, OblenoConfiguration>, OblenoCompanionDisplay>() {
                    @Override
                    public OblenoCompanionDisplay call(Tuple2<Song, OblenoConfiguration> song) {

                        try {

                            Song s = song.getA();

                            //check empty string
                            if (s.getTrack().isEmpty() || s.getArtist().isEmpty()) {
                                // A song missing either its track or its artist produces an empty
                                // display with duration 0 and no request.
                                return new OblenoCompanionDisplay("", 0);
                            } else {
                                final String resultUrl = oblenoAfrClient.constructAfrRequestUrl(s, song.getB());

                                final String afrResponse = oblenoAfrClient.getAfrResponse(resultUrl);

                                // Unlike the ad path, the display duration here comes from the
                                // configuration's on-metadata 300x250 image duration rather than
                                // from the song.
                                return new OblenoCompanionDisplay(afrResponse,
                                        song.getB().getZones().getOnMetadataDuration().get300x250ImgDuration());
                            }

                        } catch (Exception e) {
                            // Failures here are swallowed without printing or logging and become
                            // an empty display.
                            return new OblenoCompanionDisplay("", 0);
                        }

                    }
                }).filter(new ValidItemFilter<OblenoCompanionDisplay>());

        // Both display paths are merged into companionDisplayObs, which replays the latest display
        // to each new subscriber; errors on the merged stream go to the exception logger.
        Observable.merge(oblenoDisplays.filter(new NonNullFilter()), metadataChangeObservable.filter(new NonNullFilter())).
                subscribe(new LoggingSubscriber<OblenoCompanionDisplay>() {
                    @Override
                    public void onNext(OblenoCompanionDisplay oblenoCompanionDisplay) {
                        companionDisplayObs.onNext(oblenoCompanionDisplay);
                    }
                });

        // These subjects are assigned after the pipelines are built. fileTotalLengthSubject starts
        // at 0, so its subscribers get 0 before the first length update, while
        // currentPositionSubject has no value until the service reports one.
        currentPositionSubject = BehaviorSubject.create();
        fileTotalLengthSubject = BehaviorSubject.create((long)0);
        // A PublishSubject replays nothing, so only subscribers present at the time of a file end
        // see it.
        fileEndSubject = PublishSubject.create();
    }

    /**
     * Logs only the message of a non-null throwable under a fixed tag and ignores a null one;
     * setExceptionLogger replaces it.
     */
    private class DefaultLogger implements ExceptionLogger {
        @Override
        public void log(Throwable throwable) {
            if (throwable != null) {
                Log.e("RadioactivServiceClient", "DefaultLogger : " + throwable.getMessage());
            }
        }
    }

    /**
     * Because a BehaviorSubject hands its latest value to each new subscriber, a command
     * subscribed while the state is CONNECTED runs at once.
     */
    private BehaviorSubject<ConnectionState> connectionStateSubject = BehaviorSubject.create(ConnectionState.UNKNOWN);

    /**
     * No initial value, so getPlayerStateObservable subscribers see nothing until the first status
     * callback.
     */
    private BehaviorSubject<PlayerState> playerStateSubject = BehaviorSubject.create();

    private Observable<OblenoConfiguration> oblenoConfigurationObservable;

    /**
     * Starts with null; oblenoConfigurationObservable filters nulls, so downstream streams see no
     * configuration until play or the play queue pushes a non-null one.
     */
    private BehaviorSubject<OblenoConfiguration> oblenoConfigSubject = BehaviorSubject
            .create((OblenoConfiguration) null);

    /**
     * Starts with null, and getSongObservable returns this subject unfiltered, so its subscribers
     * receive null first when no song has arrived yet; onMetadataObs filters that null out.
     */
    private BehaviorSubject<Song> songSubject = BehaviorSubject.create((Song) null);

    private BehaviorSubject<OblenoCompanionDisplay> companionDisplayObs = BehaviorSubject.create();

    private BehaviorSubject<OblenoInfo2> oblenoInfo2Subject = BehaviorSubject
            .create();

    private BehaviorSubject<Long> currentPositionSubject;

    private BehaviorSubject<Long> fileTotalLengthSubject;

    private PublishSubject<Integer> fileEndSubject;

    /**
     * One instance shared by both display pipelines and exposed by getOblenoAfrClient.
     */
    private OblenoAfrClient oblenoAfrClient;

    /**
     * Read and replaced under the instance lock because binder threads and Rx scheduler threads
     * log through it.
     */
    private ExceptionLogger logger = new DefaultLogger();

    {
        // must run before onMetadataObs is built from oblenoConfigurationObservable
        oblenoConfigurationObservable = oblenoConfigSubject.filter(new NonNullFilter());
        oblenoAfrClient = new OblenoAfrClient();
    }

    /**
     * Emits a Tuple2 of the latest non-null song and latest non-null configuration whenever either
     * changes, only after both have appeared, and skips a pair equal to the previous one.
     */
    private Observable<Tuple2<Song, OblenoConfiguration>> onMetadataObs = Observable.combineLatest(songSubject.
        filter(new NonNullFilter()), oblenoConfigurationObservable, new PairUp()).filter(new NonNullFilter()).distinctUntilChanged();

    /**
     * Starts at -1; play and stop push -1, startPlayQueue pushes 0, and the service callback
     * pushes whatever value it reports.
     */
    private BehaviorSubject<Integer> networkFileStateSubject = BehaviorSubject.create(-1);

    /**
     * Set on the first startPlayQueue call and never cleared, so the play queue is watched with
     * that call's resolver, authority and product id from then on.
     */
    private Subscription playQueueStateSubscription;

    /**
     * Accepts two metadata layouts. The first is "adwData=" followed by comma-separated Base64
     * entries, each decoding to key=value. The second is semicolon-separated key=value pairs that
     * must contain both oblenoContext= and insertionType=. Any other input returns an info with
     * empty strings and a duration of 0.
     */
    private OblenoInfo2 convertOblenoMetadataIntoOblenoInfo(final String oblenoMetadata) {

        // Defaults are returned for any field the metadata does not set, so a duration stays 0
        // when no duration entry appears.
        int adDurationMillis = 0;
        String oblenoContext = "";
        String adId = "";
        String insertionType = "";

        if (oblenoMetadata.contains("adwData=")) {
            // Everything after the first adwData= is taken, so text before the marker is ignored.
            final String substring = oblenoMetadata.substring(oblenoMetadata.indexOf("adwData=") + "adwData=".length(), oblenoMetadata.length());

            final List<String> dataList = Arrays.asList(substring.split(","));

            for (String encodedLine : dataList) {

                // Each entry is decoded and split at its first '=' only, so a value may itself
                // contain '='. Later entries with the same key overwrite earlier ones.
                final String[] split = Base64Coder.decodeString(encodedLine).split("=", 2);

                if (split[0].equals("duration")) {
                    try {
                        // A non-numeric value, or a duration entry with no '=', makes the parse or
                        // the split[1] access throw, and the duration becomes -1.
                        adDurationMillis = Integer.valueOf(split[1]);
                    } catch (Exception e) {
                        adDurationMillis = -1;
                    }
                }
                if (split[0].equals("ctx")) {
                    oblenoContext = split[1];
                }
                if (split[0].equals("adId")) {
                    adId = split[1];
                }
            }

        } else if (oblenoMetadata.contains("oblenoContext=")
                  && oblenoMetadata.contains("insertionType=")) {

            // Example: "oblenoContext=abc;insertionType=midroll;durationMilliseconds=30000" gives
            // the context "abc", the insertion type "midroll" and a duration of 30000.
            final String[] split = oblenoMetadata.split(";");

            // Each segment is checked for every key, so the last segment holding a key wins; the
            // value runs from just after the key to the end of its segment.
            for (String adConfig : split) {

                //ctx data
                if (adConfig.contains("oblenoContext=")) {
                    oblenoContext = adConfig.substring(adConfig.indexOf("oblenoContext=")
                            + "oblenoContext=".length(), adConfig.length());
                }

                //adDuration
                if (adConfig.contains("durationMilliseconds=")) {
                    final String durationMillis = adConfig.substring(adConfig.indexOf("durationMilliseconds=")
                            + "durationMilliseconds=".length(), adConfig.length());
                    // A non-numeric value throws NumberFormatException here.
                    // onOblenoInfoAvailable catches it and passes it to the exception logger.
                    final int parseInt = Integer.parseInt(durationMillis);
                    adDurationMillis = parseInt;
                }

                //adId
                if (adConfig.contains("adId=")) {
                    adId = adConfig.substring(adConfig.indexOf("adId=")
                            + "adId=".length(), adConfig.length());
                }

                //insertiontype
                if (adConfig.contains("insertionType=")) {
                    insertionType = adConfig.substring(adConfig.indexOf("insertionType=")
                            + "insertionType=".length(), adConfig.length());
                }
            }
        }
        // The raw metadata is kept in the info because the display pipeline uses it when the
        // insertion type is empty.
        return new OblenoInfo2(oblenoMetadata, oblenoContext, insertionType, adId, adDurationMillis);
    }

    /**
     * Synchronized with setExceptionLogger so callback threads see the latest logger.
     */
    private synchronized ExceptionLogger getExceptionLogger() {
        return logger;
    }

    public synchronized void setExceptionLogger(ExceptionLogger logger) {
        this.logger = logger;
    }

    /**
     * Internal ServiceConnection that handles binding and unbinding to a service
     * if necessary.
     */
    public class RadioactiveServiceClientServiceConnection implements
            ServiceConnection {
        /**
         * Runs on the main thread when binding succeeds. The service proxy and callback are stored
         * on the outer instance, and pushing CONNECTED afterwards releases every command
         * subscriber waiting on connectionStateSubject.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder svc) {
            try {
                service = binderToService(svc);
                callback = new RadioactiveServiceClientServiceCallbacks();

                service.registerCallback(callback);
            } catch (RemoteException e) {
                connectionStateSubject.onNext(ConnectionState.ERROR);
            }
            connectionStateSubject.onNext(ConnectionState.CONNECTED);
            }

        /**
         * Only the state changes; service and callback keep their values, and new commands wait
         * until CONNECTED is pushed again.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectionStateSubject.onNext(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Internally managed IRadioactiveServiceCallback implementation.
     */
    public class RadioactiveServiceClientServiceCallbacks extends
            IRadioactiveServiceCallback.Stub {

        /**
         * These callbacks run on binder threads and only push into subjects, leaving any thread
         * switch to the subscribers.
         */
        @Override
        public void onSongUpdated(byte[] songBytes) {

            try {

                // The cast fails with ClassCastException for a payload that is not a Song. That
                // error is sent to songSubject as onError. A null song is logged and skipped.
                Song song = (Song)MiscUtils.bytesToObject(songBytes);

                if (song == null) {
                    getExceptionLogger().log(new Exception("null song returned from servcie"));
                }
                else {
                    songSubject.onNext(song);
                }

            } catch (ClassCastException cce) {
                songSubject.onError(cce);
            }
        }

        /**
         * The payload must deserialize to a String; a class-cast or parsing failure is logged and
         * no info is pushed.
         */
        @Override
        public void onOblenoInfoAvailable(byte[] oblenoMetadataBytes) {

            try {
                String oblenoMetadata = (String)MiscUtils.bytesToObject(oblenoMetadataBytes);

                OblenoInfo2 oblenoInfo2 = convertOblenoMetadataIntoOblenoInfo(oblenoMetadata);

                oblenoInfo2Subject.onNext(oblenoInfo2);

            } catch (Exception e) {
                getExceptionLogger().log(e);
            }
        }

        /**
         * Maps the ordinal sent by the service back to a PlayerState by comparing it with each
         * listed constant's ordinal, so both sides must share the enum's order. An int matching
         * none of them, for example -1, becomes UNKNOWN.
         */
        @Override
        public void onMusicStatusUpdated(int playerStateInOrdinal) {

            PlayerState playerState = null;

            if (playerStateInOrdinal == PlayerState.PLAYING.ordinal()) {
                playerState = PlayerState.PLAYING;
            } else if (playerStateInOrdinal == PlayerState.STOPPED.ordinal()) {
                playerState = PlayerState.STOPPED;
            } else if (playerStateInOrdinal == PlayerState.INTERRUPTED.ordinal()) {
                playerState = PlayerState.INTERRUPTED;
            } else if (playerStateInOrdinal == PlayerState.RECONNECTING.ordinal()) {
                playerState = PlayerState.RECONNECTING;
            } else if (playerStateInOrdinal == PlayerState.CREATED.ordinal()) {
                playerState = PlayerState.CREATED;
            } else if (playerStateInOrdinal == PlayerState.PAUSED.ordinal()) {
                playerState = PlayerState.PAUSED;
            } else if (playerStateInOrdinal == PlayerState.ERROR.ordinal()) {
                playerState = PlayerState.ERROR;
            } else if (playerStateInOrdinal == PlayerState.FINISHED.ordinal()) {
                playerState = PlayerState.FINISHED;
            } else {
                playerState = PlayerState.UNKNOWN;
            }

            playerStateSubject.onNext(playerState);
        }

        /**
         * Pushed into a BehaviorSubject, so a late subscriber immediately gets the last reported
         * position.
         */
        @Override
        public void onFileCurrentPositionUpdated(long milliseconds) {
            currentPositionSubject.onNext(milliseconds);
        }

        @Override
        public void onFileTotalLengthUpdated(long milliseconds) {
            fileTotalLengthSubject.onNext(milliseconds);
        }

        @Override
        public void onFileEndUpdated() {
            // The value is always 1.
            fileEndSubject.onNext(1);
        }

        @Override
        public void onNetworkFileStateUpdated(int playQueueState) {
            networkFileStateSubject.onNext(playQueueState);
        }
    };

    /**
     * Read only by connect, so setNotificationAttributes must be called before connect for these
     * values to reach the service intent.
     */
    private boolean bUserPlayStopButtons = false;

    private String fullyQualifiedClassName = null;

    public void setNotificationAttributes(String fullyQualifiedClassName,
                                          boolean bUserPlayStopButtons) {
        this.fullyQualifiedClassName = fullyQualifiedClassName;
        this.bUserPlayStopButtons = bUserPlayStopButtons;
    }

    /**
     * Null until the first onServiceConnected; commands use it only after CONNECTED has been
     * pushed, which happens after it is assigned.
     */
    private IRadioactiveService service;

    private RadioactiveServiceClientServiceCallbacks callback;

    private RadioactiveServiceClientServiceConnection connection;

    /**
     * Used to convert an IBinder object to an IRadioactiveService.
     */
    protected IRadioactiveService binderToService(IBinder binder) {
        // Protected and so overridable; onServiceConnected routes every bound binder through it.
        return IRadioactiveService.Stub.asInterface(binder);
    }

    /**
     * Called to connect to the MusicService: starts it and binds to it.
     *
     * @param context
     */
    public void connect(Context context, String productId, String authority) {
        // Starting the service before binding keeps it running after unbind until it is stopped;
        // the same intent, with its extras, is used for both calls.
        Intent intent = new Intent(context, RadioactiveMusicService.class);

        // The launch class extra is added only when set; the buttons, product id and authority
        // extras are always added.
        if (fullyQualifiedClassName != null)
            intent.putExtra("sg.vallavio.service.notification.launchClass", fullyQualifiedClassName);
        intent.putExtra("sg.vallavio.service.notification.useButtons", bUserPlayStopButtons);
        intent.putExtra("sg.vallavio.service.product.id.key", productId);
        intent.putExtra("sg.vallavio.service.authority.key", authority);

        context.startService(intent);
        // A new connection object is made on each call; disconnect unbinds whichever one was
        // stored last.
        connection = new RadioactiveServiceClientServiceConnection();
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE
                | Context.BIND_IMPORTANT);
    }

    public void disconnect(Context context) {
        // The callback is unregistered only if a proxy was ever obtained; a RemoteException is
        // sent as an error on the connection stream.
        if (service != null) {
            try {
                service.unregisterCallback(callback);
            } catch (RemoteException e) {
                connectionStateSubject.onError(e);
            }
        }

        // Unbinding is skipped when connect was never called.
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    public Observable<ConnectionState> getConnectionObservable() {
        return connectionStateSubject;
    }

    public Observable<PlayerState> getPlayerStateObservable() {
        // Repeated states are collapsed, so subscribers see only changes.
        return playerStateSubject.distinctUntilChanged().filter(new NonNullFilter());
    }

    public Observable<OblenoConfiguration> getOblenoConfigurationObservable() {
        return oblenoConfigurationObservable;
    }


    /**
     * The pushed info carries the marker context and insertion type checked in the constructor
     * pipeline, which emits an empty display for it.
     */
    public void dismissAdwizzEvent() {
        //push dummy oblenoMetadata event
        try {
            final OblenoInfo2 oblenoInfo2 = new OblenoInfo2("dummyOblenoMetadata", DUMMY_OBLENO_CONTEXT, DUMMY_OBLENO_INSERTIONTYPE, DUMMY_OBLENO_ADID, 10);
            oblenoInfo2Subject.onNext(oblenoInfo2);
        } catch (Exception e) {}
    }

    public Observable<Song> getSongObservable() {
        return songSubject;
    }

    public Observable<OblenoCompanionDisplay> getOblenoCompanionDisplayObs() {
        return companionDisplayObs;
    }

    public Observable<OblenoInfo2> getOblenoInfo2Observable() {
        return oblenoInfo2Subject;
    }

    public Observable<Tuple2<Song, OblenoConfiguration>> getOnMetadataObs() {
        return onMetadataObs;
    }

    /**
     * Base for the one-shot command subscribers and the long-lived pipelines: errors go to the
     * current exception logger and are printed, completion is ignored, and subclasses supply only
     * onNext.
     */
    private abstract class LoggingSubscriber<T> extends Subscriber<T> {
        @Override
        public void onError(Throwable throwable) {
            getExceptionLogger().log(throwable);
            throwable.printStackTrace();
        }
        @Override
        public void onCompleted() {}
    }

    public void play(final Station station, final OblenoConfiguration oblenoConfiguration) {
        // Checked before any state changes, so an invalid station leaves the configuration
        // untouched.
        if (station == null || !station.isValid()) {
            throw new IllegalArgumentException("station cannot be null or invalid");
        }

        // The configuration is published before the command is queued, so display streams pair new
        // songs with it. A null value here is filtered out by oblenoConfigurationObservable.
        oblenoConfigSubject.onNext(oblenoConfiguration);

        // Runs the start command as soon as the latest connection state is CONNECTED, immediately
        // if already connected, then unsubscribes in finally so it fires at most once. Station and
        // configuration are serialized to byte arrays for the binder call.
        connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
            @Override
            public void onNext(ConnectionState connectionState) {

                if (connectionState == ConnectionState.CONNECTED) {
                    try {
                        service.doStartPlaybackWithStation(MiscUtils.objectToBytes(station), MiscUtils.objectToBytes(oblenoConfiguration));
                    } catch (RemoteException remoteException) {
                        getExceptionLogger().log(remoteException);
                    } finally {
                        unsubscribe();
                    }
                }
            }
        });

        // Set right away, not when the command reaches the service.
        networkFileStateSubject.onNext(-1);
    }

    public void startPlayQueue(final ContentResolver resolver, final String productId, final String authority) {
        if (productId == null || authority == null) {
            throw new IllegalArgumentException("PlayQueue cannot be null or invalid");
        }

        // Only the first call sets up the play queue watch; later calls reuse it even with
        // different arguments.
        if (playQueueStateSubscription == null) {
            subscribeToPlayQueueObservable(resolver, authority, productId);
        }

        // Same one-shot pattern as play: the queue start is sent once the connection is CONNECTED.
        connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
            @Override
            public void onNext(ConnectionState connectionState) {
                if (connectionState == ConnectionState.CONNECTED) {
                    try {
                        service.doStartPlayQueue(productId, authority);
                    } catch (RemoteException remoteException) {
                        getExceptionLogger().log(remoteException);
                    } finally {
                        unsubscribe();
                    }
                }
            }
        });

        networkFileStateSubject.onNext(0);
    }

    private void subscribeToPlayQueueObservable(ContentResolver resolver, String authority, final String productId) {
        // Each Handler created here binds to the calling thread's Looper, so this must run on a
        // thread that has one. The profile map is reduced to the play queue id for productId,
        // missing ids are dropped, and the result is combined with the play queue stream.
        playQueueStateSubscription =
            ObservableOps.toPlayQueueWithId(
                new PlayQueueObservable(authority).create(resolver, new Handler()),
                new UserProfileObservable(authority).create(resolver, new Handler()).map(new Func1<Map<String, UserProfile>, String>() {
                    @Override
                    public String call(Map<String, UserProfile> profileMap) {
                        //retrieve related playqueueid.
                        if (profileMap.containsKey(productId)) {
                            return profileMap.get(productId).getId();
                        } else {
                            return null;
                        }
                    }
                }).filter(new NonNullFilter())
            )
            .subscribe(new LoggingSubscriber<PlayQueueWithId>() {
                @Override
                public void onNext(PlayQueueWithId playQueueJoinedPair) {
                    final PlayQueue playQueue = playQueueJoinedPair.getPlayQueue();

                    // When there is no current item, null is pushed.
                    // oblenoConfigurationObservable filters it out, so downstream streams keep
                    // the previous configuration.
                    if (playQueue.getCurrentPlayingPlayQueueItem().isSuccessful()) {
                        oblenoConfigSubject.onNext(((PlayQueueItem) playQueue.getCurrentPlayingPlayQueueItem().get()).getOblenoConfiguration());
                    } else {
                        oblenoConfigSubject.onNext(null);
                    }
                }
            });
    }

    /**
     * Pause the audio player.
     */
    public void pause() {
        // Pause, resume, stop and seek each add a one-shot subscriber that waits for CONNECTED;
        // while disconnected these subscribers accumulate, and all of them fire on the next
        // CONNECTED.
        connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
            @Override
            public void onNext(ConnectionState connectionState) {
                if (connectionState == ConnectionState.CONNECTED) {
                    try {
                        service.doPausePlayback();
                    } catch (RemoteException remoteException) {
                        getExceptionLogger().log(remoteException);
                    } finally {
                        unsubscribe();
                    }
                }
            }
        });
    }

    public void resume() {
        connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>() {
            @Override
            public void onNext(ConnectionState connectionState) {
                if (connectionState == ConnectionState.CONNECTED) {
                    try {
                        service.doResumePlayback();
                    } catch (RemoteException remoteException) {
                        getExceptionLogger().log(remoteException);
                    } finally {
                        unsubscribe();
                    }
                }
            }
        });
    }

    public void stop() {
        connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>(){
            @Override
            public void onNext(ConnectionState connectionState) {
                if (connectionState == ConnectionState.CONNECTED) {
                    try {
                        service.doStopPlayback();
                    } catch (RemoteException remoteException) {
                        getExceptionLogger().log(remoteException);
                    } finally {
                        unsubscribe();
                    }
                }
            }
        });

        // Reset immediately, as in play, without waiting for the stop to reach the service.
        networkFileStateSubject.onNext(-1);
    }

    public void doSeekToFilePosition(final int positionInSecs) {
        connectionStateSubject.subscribe(new LoggingSubscriber<ConnectionState>(){
            @Override
            public void onNext(ConnectionState connectionState) {
                if (connectionState == ConnectionState.CONNECTED) {
                    try {
                        // The position is passed through unchanged, with no unit conversion here.
                        service.doSeekToAudioFilePosition(positionInSecs);
                    } catch (RemoteException remoteException) {
                        getExceptionLogger().log(remoteException);
                    } finally {
                        unsubscribe();
                    }
                }
            }
        });
    }

    public Observable<Long> getFileCurrentPositionObs() {
        // Each call builds a new chain; repeats are dropped after the hop to a new thread, so two
        // identical positions in a row reach subscribers once.
        return currentPositionSubject.observeOn(Schedulers.newThread()).distinctUntilChanged();
    }

    public Observable<Long> getFileTotalLengthObs() {
        return fileTotalLengthSubject.observeOn(Schedulers.newThread()).distinctUntilChanged();
    }

    public Observable<Integer> getFileEndObs() {
        return fileEndSubject;
    }

    public OblenoAfrClient getOblenoAfrClient() { return oblenoAfrClient;}

    public Observable<Integer> getNetworkFileStateObs() {return networkFileStateSubject;}

    public void closeMusicServiceNotification(Context context) {
        // Sends a started-service intent with a close action; it works without a binding and does
        // not change the connection state.
        Intent intent = new Intent(context, RadioactiveMusicService.class);
        intent.setAction("notification.ACTION_CLOSE");
        context.startService(intent);
    }
}
