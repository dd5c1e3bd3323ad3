/*
 * Plays live streams (HLS or AAC), network files and local files through the BASS library and
 * republishes playback events as RxJava observables. Each play method creates a BASS channel and
 * hands it to setupChannelAndPlay, which registers sync callbacks, starts playback and records the
 * handle in currentChannel; pause, resume, seek, stop and several callbacks later act on that
 * field. Metadata from ICY tags, from HLS segment tags (published after an estimated buffer delay
 * on a scheduled executor) and from per-position AOD items all ends up in rawICYMetadataSubject as
 * "StreamUrl=..." strings. For files, a one-second timer polls position, length and connection
 * state to report drops, to seek back after reconnection and to signal completion. The constructor
 * throws unless BASS initialises.
 */
package sg.vallavio.audio.bass;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.obleno.sdk.c_2;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSHLS;
import com.un4seen.bass.BASS_AAC;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;
import sg.vallavio.NonNullFilter;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.AODMetadataItem;
import sg.vallavio.adwizz.AODProcessor;
import sg.vallavio.audio.StreamAuthentication;
import sg.vallavio.audio.StreamPlayer2Exception;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

/**
 * Implements Player2 over a single BASS output, tracking one playing channel at a time through
 * currentChannel.
 */
public class BassStreamPlayer2 implements Player2 {

    private static final String
            BASS_LOGTAG = "BASSPlayer";

    /**
     * Bare metadata prefix; published alone to clear metadata and used as the prefix for AOD and
     * HLS strings.
     */
    public static final String EMPTY_METADATA = "StreamUrl=";

    // Our threading
    private ScheduledExecutorService hlsMetadataScheduler;

    // Subscriptions
    private Subscription currentPositionSubscription;
    /**
     * Non-null only while file monitoring runs; startFileConnectionMonitoring subscribes only when
     * this is null, and unsubscribeFileConnectionMonitoring sets it back to null.
     */
    private Subscription fileStatusSubscription;
    /**
     * Forwards distinct HLS metadata into rawICYMetadataSubject; replaced on every playStream
     * call.
     */
    private Subscription processedHlsMetadataSubscription;

    // Subjects
    private PublishSubject<String> hlsMetadataSubject;
    /**
     * Single sink for every metadata source (ICY tags, HLS strings, AOD items), exposed through
     * getMetadataObservable.
     */
    private PublishSubject<String> rawICYMetadataSubject;
    private PublishSubject<StreamPlayerStatus> streamPlayerStatusSubject;
    private PublishSubject<Long> currentPositionMillisPublish;
    /**
     * Receives 0 when a network file starts and 1 from PositionSyncCallback.
     */
    private PublishSubject<Integer> networkFileStateSubject;
    /**
     * Pairs a dropped flag with the byte position to resume from; (false, 0) means connected again
     * or finished.
     */
    private PublishSubject<Tuple2<Boolean, Long>> streamDroppedSubject;
    /**
     * Emits 1 each time FileEndSyncCallback fires.
     */
    private PublishSubject<Integer> fileEndSubject;

    // Their Observables
    private final Observable<String> rawICYMetadataObs;
    private final Observable<StreamPlayerStatus> streamPlayerStatusObs;

    /**
     * Holds (length in bytes, length in milliseconds); the initial (0, 0) lets the monitoring
     * combineLatest emit from the first timer tick, before any file length is known.
     */
    private BehaviorSubject<Tuple2<Long, Long>> fileTotalLengthSubject;

    /**
     * Holds (channel handle, BASS_ChannelIsActive result) as last sampled by file monitoring.
     */
    private BehaviorSubject<Tuple2<Integer, Long>> channelStatusSubject;

    // Call backs
    private StreamEndSyncCallback streamEndSyncCallback = new StreamEndSyncCallback();
    private FileEndSyncCallback fileEndSyncCallback = new FileEndSyncCallback();
    /**
     * Shared by the META and OGG_CHANGE syncs, so both paths publish the channel's current ICY
     * tag.
     */
    private MetaSyncCallback metaSyncCallback = new MetaSyncCallback();
    private StreamDownloadCallback streamDownloadCallback = new StreamDownloadCallback();
    private PositionSyncCallback positionSyncCallback = new PositionSyncCallback();

    // Playback state
    private int currentChannel = 0;
    /**
     * Set by pauseFile and cleared only when resumeFile's play call succeeds.
     */
    private boolean isPaused = false;

    // Timer
    private Observable<Long> secondsTimerObs;

    // Callbacks
    private HLSMetaSyncCallback hlsMetaSyncCallback = new HLSMetaSyncCallback();

    // AOD
    private AODProcessor aodProcessor;
    private PublishSubject<AODMetadataItem> aodMetadataSubject;
    private Observable<AODMetadataItem> aodMetadataObs;

    /**
     * initLibrary runs before any subject is created, so a failed BASS init throws and leaves
     * nothing half built.
     */
    public BassStreamPlayer2(Context context) throws StreamPlayer2Exception {

        if (!initLibrary(context)) {
            throw new StreamPlayer2Exception("BASS Init Failed");
        }

        rawICYMetadataSubject = PublishSubject.create();
        rawICYMetadataObs = rawICYMetadataSubject;

        streamPlayerStatusSubject = PublishSubject.create();
        streamPlayerStatusObs = streamPlayerStatusSubject;

        currentPositionMillisPublish = PublishSubject.create();

        networkFileStateSubject = PublishSubject.create();

        aodProcessor = new AODProcessor();

        aodMetadataSubject = PublishSubject.create();

        aodMetadataObs = aodMetadataSubject;

        // Must come after aodMetadataSubject and aodMetadataObs are assigned, since it subscribes
        // to aodMetadataObs.
        subscribeAODMetadataObs();

        // A cold interval: each subscriber gets its own one-second ticker, starting when it
        // subscribes.
        secondsTimerObs = Observable.interval(1, TimeUnit.SECONDS);

        fileTotalLengthSubject = BehaviorSubject.create(new Tuple2<>((long) 0, (long) 0));

        channelStatusSubject = BehaviorSubject.create(new Tuple2<>(0, (long) 0));

        streamDroppedSubject = PublishSubject.create();

        fileEndSubject = PublishSubject.create();
    }

    @Override
    public synchronized void playStream(Uri url, StreamFormat streamFormat) {
        // Playback uses the authenticated form of this URI, while c_2.b at the end receives the
        // decorated one without the token.
        Uri decorated = decorateStreamUriWithObleno(url);

        int channel = 0;

        StreamAuthentication streamAuthentication =
                new StreamAuthentication("YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET");

        Uri authenticatedUrl =
                streamAuthentication.appendTokenForStreamUri(decorated);

        // Runs for both formats, so each call gets a fresh scheduler and HLS subject; stopStream
        // shuts them down.
        setupResourcesForHlsMetadata();

        if (streamFormat == StreamFormat.HLS) {
            channel = BASSHLS.BASS_HLS_StreamCreateURL(authenticatedUrl.toString(), 0,
                    streamDownloadCallback, 0);

            if (isValidChannel(channel)) {
                // Reads the first segment's tags immediately; later segments arrive through
                // HLSMetaSyncCallback.
                processHlsExtinfMetadata(channel, hlsMetadataScheduler);
            }

        } else {
            channel = BASS_AAC.BASS_AAC_StreamCreateURL(authenticatedUrl.toString(), 0,
                    0, streamDownloadCallback, null);

            if (isValidChannel(channel)) {
                // Publishes the current ICY tag at once, so subscribers don't wait for the first
                // META sync.
                Object tags = BASS.BASS_ChannelGetTags(channel,
                        BASS.BASS_TAG_META);
                if (tags instanceof String) {
                    rawICYMetadataSubject.onNext((String) tags);
                }
            }
        }

        // Creation failure is reported as DROPPED, with the BASS error code logged.
        if (!isValidChannel(channel)) {
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.DROPPED);
            Log.e(BASS_LOGTAG,
                    "BASS Error : Error Code " + BASS.BASS_ErrorGetCode());
        }

        // Live streams map stream end to DROPPED through streamEndSyncCallback; the HLS flag adds
        // the segment-change sync.
        setupChannelAndPlay(channel, streamEndSyncCallback,
                streamFormat == StreamFormat.HLS);

        // Stops file polling and position ticks left over from an earlier file playback; live
        // streams use neither.
        unsubscribeFileConnectionMonitoring();
        unsubscribeCurrentFilePositionObs();

        // Restores full volume in case file monitoring muted output on a drop.
        resetVolume();
        c_2.b(decorated.toString());
    }

    /**
     * Uses c_2.a's result when it is non-null and keeps the original URI when it is null.
     */
    private Uri decorateStreamUriWithObleno(Uri url) {
        String updated = c_2.a(url.toString());
        return updated != null ? Uri.parse(c_2.a(url.toString())) : url;
    }

    /**
     * Called on every playStream, so each call creates a new pool and a new subject.
     */
    private void setupResourcesForHlsMetadata() {
        hlsMetadataScheduler = Executors.newScheduledThreadPool(2);

        hlsMetadataSubject = PublishSubject.create();

        // distinctUntilChanged forwards a repeated segment tag only once while it stays the same.
        processedHlsMetadataSubscription = hlsMetadataSubject
                .distinctUntilChanged().subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        rawICYMetadataSubject.onNext(s);
                    }
                });
    }

    private void tearDownResourcesForHlsMetadata() {
        if (hlsMetadataScheduler != null) {
            // shutdownNow also discards delayed metadata tasks not yet run, so segment metadata
            // from a stopped stream is not published later.
            hlsMetadataScheduler.shutdownNow();
        }

        if (processedHlsMetadataSubscription != null) {
            processedHlsMetadataSubscription.unsubscribe();
        }
    }

    /**
     * Example: `x comment="adwData='k=v '"` matches, group 1 is "k=v " and the result is
     * Success("adwData=k=v"). An empty group or any string not ending in `'"` gives Failure. The
     * greedy group runs to the last `'"`.
     */
    public Result<String> extractOblenoInfoFromHLSMetadata(String meta) {
        Pattern pattern = Pattern.compile("^.+comment=\"adwData='(.*)'\"$");
        Matcher matcher = pattern.matcher(meta);

        if (matcher.matches()) {
            String group = matcher.group(1);
            return !group.isEmpty() ? new Success<>("adwData=" +
                    group.trim()) :
                    new Failure<String>();
        } else {
            return new Failure<>();
        }
    }

    /**
     * Example: "a b" becomes "StreamUrl=;metadata=a;b".
     */
    public String formatHlsOblenoString(String meta) {
        return EMPTY_METADATA + ";metadata=" + meta.replace(" ", ";");
    }

    @Override
    public synchronized void playNetworkFile(Uri url) {
        // The redirect is resolved first, and both the companion metadata and the BASS stream use
        // the redirected URI.
        Uri redirectUrl = aodProcessor.getAODRedirect(url);

        AODMetadata companionMetadata =
                aodProcessor.fetchCompanionMetadata(redirectUrl);

        // An item with empty metadata makes the AOD subscriber publish the bare prefix, clearing
        // the previous file's metadata.
        aodMetadataSubject.onNext(new AODMetadataItem(0L, ""));

        // 0 marks a new network file; PositionSyncCallback publishes 1 once the position sync
        // fires.
        networkFileStateSubject.onNext(0);

        // BASS_STREAM_PRESCAN scans the whole file so length and seeking are exact.
        int channel = BASS.BASS_StreamCreateURL(redirectUrl.toString(),
                0, BASS.BASS_STREAM_PRESCAN, streamDownloadCallback, null);

        playAndTrackChannel(companionMetadata, channel);
    }

    @Override
    public synchronized void playLocalFile(Uri uri, AODMetadata metadata) {

        aodMetadataSubject.onNext(new AODMetadataItem(0L, ""));

        // Only the URI's path part is opened; samples are decoded as floats.
        int channel = BASS.BASS_StreamCreateFile(uri.getPath(), 0, 0,
                BASS.BASS_STREAM_PRESCAN | BASS.BASS_SAMPLE_FLOAT);

        playAndTrackChannel(metadata, channel);
    }

    /**
     * Shared tail of both file paths: start playback with the file-end sync, tick the position
     * every second, publish the length, then begin connection polling and the resume-after-drop
     * watcher.
     */
    private void playAndTrackChannel(final AODMetadata metadata, int channel) {
        // BASS returns 0 when stream creation fails; the failure is reported as DROPPED and
        // logged.
        if (channel == 0) {
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.DROPPED);
            Log.e(BASS_LOGTAG,
                    "BASS Error : Error Code " + BASS.BASS_ErrorGetCode());
        }

        Log.i(BASS_LOGTAG, "BASS Play File, channel value " + channel);

        // Files use fileEndSyncCallback, so their end emits on fileEndSubject instead of DROPPED.
        setupChannelAndPlay(channel, fileEndSyncCallback, false);

        subscribeCurrentFilePositionObs(channel, metadata);
        // Pushes the length into fileTotalLengthSubject, which the monitoring combines with the
        // timer.
        getCurrentFileLength(channel);

        // Starts polling only when no monitoring subscription exists.
        startFileConnectionMonitoring(channel);
        subscribeToChannelStatusObs();
    }

    private void startFileConnectionMonitoring(final int channel) {
        if (fileStatusSubscription == null) {
            // combineLatest emits the latest length on every timer tick, and also right away
            // whenever the length changes.
            fileStatusSubscription =
                    Observable.combineLatest(secondsTimerObs, fileTotalLengthSubject,
                            new Func2<Long, Tuple2<Long, Long>, Tuple2<Long, Long>>() {
                                @Override
                                public Tuple2<Long, Long> call(Long aLong,
                                                               Tuple2<Long, Long> longTuple2) {
                                    // The tick value is ignored; the timer only paces the polling.
                                    return longTuple2;
                                }
                            }).subscribe(new LoggingSubscriber<Tuple2<Long, Long>>() {
                        @Override
                        public void onNext(Tuple2<Long, Long> tuple) {
                            long fileTotalLengthBytes = tuple.getA();
                            // Both length and position are rounded to whole seconds before
                            // comparison. Example: a position of 179.6 s and a length of 180.2 s
                            // both round to 180, which counts as completed.
                            double fileTotalLengthSeconds =
                                    BASS.BASS_ChannelBytes2Seconds(channel,
                                            fileTotalLengthBytes);

                            fileTotalLengthSeconds = Math.round(fileTotalLengthSeconds);

                            long currentPosition =
                                    BASS.BASS_ChannelGetPosition(channel,
                                            BASS.BASS_POS_BYTE);

                            double currentPositionSeconds =
                                    BASS.BASS_ChannelBytes2Seconds(channel,
                                            currentPosition);

                            currentPositionSeconds = Math.round(currentPositionSeconds);

                            // Conversion failures yield negative seconds, so a poll with either
                            // value negative does nothing.
                            if (fileTotalLengthSeconds > -1 &&
                                    currentPositionSeconds > -1) {
                                long filePosition =
                                        BASS.BASS_StreamGetFilePosition(channel,
                                                BASS.BASS_FILEPOS_CONNECTED);

                                long isActive =
                                        BASS.BASS_ChannelIsActive(channel);

                                // Published on every tick; the watcher's distinctUntilChanged
                                // drops repeats.
                                channelStatusSubject.onNext(new Tuple2<>(channel,
                                        isActive));

                                if (filePosition == 0) { // Not connected
                                    // Only a stopped channel (active state 0) is judged; a channel
                                    // still stalled or playing from its buffer is left alone.
                                    if (isActive == 0) {
                                        // Ending short of the length counts as a drop. Example:
                                        // stopped at 95 s of 180 s publishes DROPPED, records the
                                        // byte position for the resume watcher and mutes output.
                                        if (currentPositionSeconds <
                                                fileTotalLengthSeconds) {
                                            Log.i(BASS_LOGTAG, "File connection dropped");

                                            streamPlayerStatusSubject.onNext(
                                                    StreamPlayerStatus.DROPPED);

                                            streamDroppedSubject.onNext(
                                                    new Tuple2<>(true, currentPosition));

                                            turnVolumeOff();

                                        } else if (currentPositionSeconds ==
                                                fileTotalLengthSeconds) {
                                            // File completed
                                            firesFileCompletedSignal();
                                        }
                                    }
                                } else {
                                    // While connected, every tick clears the drop record and
                                    // restores volume.
                                    streamDroppedSubject.onNext(new Tuple2<>(false, (long) 0));

                                    resetVolume();
                                }
                            }
                        }

                        // Publishes FINISHED and clears the drop state, then ends monitoring so
                        // completion fires only once per subscription.
                        private void firesFileCompletedSignal() {
                            streamPlayerStatusSubject.onNext(
                                    StreamPlayerStatus.FINISHED);

                            streamDroppedSubject.onNext(new Tuple2<>(false, (long) 0));

                            unsubscribeFileConnectionMonitoring();
                        }
                    });
        }
    }

    /**
     * Emits only after both sources have a value, and streamDroppedSubject starts empty, so
     * nothing happens until monitoring reports connection or a drop.
     */
    private void subscribeToChannelStatusObs() {
        Observable.combineLatest(channelStatusSubject.distinctUntilChanged(),
                streamDroppedSubject,
                new Func2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>,
                        Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>>() {
                    @Override
                    public Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>
                    call(Tuple2<Integer, Long> tuple1,
                         Tuple2<Boolean, Long> tuple2) {
                        return new Tuple2<>(tuple1, tuple2);
                    }
                }).distinctUntilChanged().subscribe(new LoggingSubscriber<Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>>>() {
                    @Override
                    public void onNext(Tuple2<Tuple2<Integer, Long>, Tuple2<Boolean, Long>> tuple) {

                        int channel = tuple.getA().getA();
                        long activeState = tuple.getA().getB();
                        boolean hasDropped = tuple.getB().getA();
                        long resumePosition = tuple.getB().getB();

                        // When the channel plays again (state 1) after a recorded drop with a
                        // positive byte position, it seeks back to that position and restores
                        // volume.
                        if (activeState == 1 && hasDropped && resumePosition >
                                0) {
                            if (!BASS.BASS_ChannelSetPosition(channel,
                                    resumePosition,
                                    1610612736)) {
                                Log.e(BASS_LOGTAG,
                                        "Unable to set position for channel " +
                                                 channel + " Error Code " +
                                                BASS.BASS_ErrorGetCode());
                            }

                            resetVolume();
                        }
                    }
                });
    }

    private void turnVolumeOff() {
        // Writes the volume only when it is above zero, so repeated calls during a drop are cheap
        // no-ops.
        if (BASS.BASS_GetVolume() > 0f) {
            BASS.BASS_SetVolume(0f);
        }

    }

    private void resetVolume() {
        // Writes full volume only when it is below 1.
        if (BASS.BASS_GetVolume() < 1) {
            BASS.BASS_SetVolume(1f);
        }

    }

    /**
     * Publishes (bytes, milliseconds) for the channel; getFileTotalLengthObservable drops negative
     * millisecond values.
     */
    private void getCurrentFileLength(int channel) {
        long fileLengthInBytes =
                BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE);

        long fileLengthInMilliSeconds =
                convertToMillis(channel, fileLengthInBytes);

        fileTotalLengthSubject.onNext(
                new Tuple2<>(fileLengthInBytes, fileLengthInMilliSeconds));
    }

    private void unsubscribeFileConnectionMonitoring() {
        if (fileStatusSubscription != null) {
            fileStatusSubscription.unsubscribe();
            fileStatusSubscription = null;
        }
    }

    private void subscribeAODMetadataObs() {
        // Runs on the main thread and passes on only items that differ from the previous one.
        aodMetadataObs.distinctUntilChanged()
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new LoggingSubscriber<AODMetadataItem>() {
                          @Override
                          public void onNext(AODMetadataItem meta) {

                              // Example: "artist%3DA%20B" decodes to "artist=A B" and is published
                              // as "StreamUrl=artist=A;B"; empty metadata publishes the bare
                              // prefix.
                              String toPublish = !meta.getMetadata().isEmpty() ?
                                      EMPTY_METADATA +
                                      Uri.decode(meta.getMetadata())
                                         .replace(" ", ";") :
                                      EMPTY_METADATA;

                              rawICYMetadataSubject.onNext(toPublish);
                          }
                      });
    }

    @Override
    public synchronized void stopStream() {
        // Stopped before it is freed, then the timers and HLS resources that refer to it are
        // released.
        BASS.BASS_ChannelStop(currentChannel);
        BASS.BASS_StreamFree(currentChannel);

        unsubscribeFileConnectionMonitoring();

        unsubscribeCurrentFilePositionObs();

        tearDownResourcesForHlsMetadata();

        c_2.a();

        Log.i(BASS_LOGTAG, "BASS Stopped, channel value " + currentChannel);
    }

    @Override
    public Observable<String> getMetadataObservable() {
        // Hides null entries from subscribers.
        return rawICYMetadataObs.filter(new NonNullFilter());
    }

    /**
     * Syncs are registered before BASS_ChannelPlay so events at the very start of playback are not
     * missed.
     */
    private synchronized void setupChannelAndPlay(int channel,
                                                  BASS.SYNCPROC streamEndSyncCallback,
                                                  boolean isHLS) {
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_META, 0,
                metaSyncCallback, 0);

        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_OGG_CHANGE, 0,
                metaSyncCallback, 0);

        // HLS segment change sync
        if (isHLS) {
            BASS.BASS_ChannelSetSync(channel, 0x10300, 0,
                    hlsMetaSyncCallback, 0);
        }

        // The end callback comes from the caller: DROPPED for live streams, fileEndSubject for
        // files.
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0,
                streamEndSyncCallback, 0);
        // Fires PositionSyncCallback, which publishes 1 on networkFileStateSubject.
        BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_POS, 0,
                positionSyncCallback, 0);

        // false keeps the current position instead of restarting from the beginning.
        BASS.BASS_ChannelPlay(channel, false);

        // PLAYING is published only if BASS reports the channel active right after the play call.
        if (BASS.BASS_ChannelIsActive(channel) == 1) {
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.PLAYING);
        }

        // Recorded last and unconditionally, so a 0 handle from failed creation is stored too.
        currentChannel = channel;
    }

    @Override
    public void pauseFile() {
        // Set before the pause call, whatever that call returns.
        isPaused = true;

        BASS.BASS_ChannelPause(currentChannel);
    }

    @Override
    public void resumeFile() {
        // Resuming a channel that was never paused does nothing; after a failed play call the
        // player stays paused and the error is logged.
        if (isPaused) {
            boolean isResumed =
                    BASS.BASS_ChannelPlay(currentChannel, false);
            if (isResumed) {
                isPaused = false;
            } else {
                Log.i(BASS_LOGTAG,
                        "Error Resuming.. Error Code " + BASS.BASS_ErrorGetCode());
            }
        }
    }

    @Override
    public Observable<Long> getCurrentPosMillisObs() {
        // Negative positions map to null and are then filtered out, so only non-negative
        // milliseconds reach subscribers.
        return currentPositionMillisPublish.map(new Func1<Long, Long>() {
            @Override
            public Long call(Long value) {
                return value >= 0 ? value : null;
            }
        }).filter(new NonNullFilter());
    }

    @Override
    public Observable<Long> getFileTotalLengthObservable() {
        return fileTotalLengthSubject.map(
                new Func1<Tuple2<Long, Long>, Long>() {
                    @Override
                    public Long call(Tuple2<Long, Long> tuple) {
                        // Emits the millisecond part only when it is above -1, including the
                        // initial 0.
                        return tuple.getB() > -1 ? tuple.getB() : null;
                    }
                }).filter(new NonNullFilter());
    }

    @Override
    public Observable<StreamPlayerStatus> getStreamPlayerStatusObservable() {
        return streamPlayerStatusObs;
    }

    @Override
    public Observable<Integer> getNetworkFileStateObs() {
        return networkFileStateSubject;
    }

    @Override
    public void seekToPosition(int seconds) {
        // Whole seconds are converted to bytes for the current channel; the seek result is not
        // checked.
        long seekInByte = BASS.BASS_ChannelSeconds2Bytes(currentChannel,
                seconds);
        BASS.BASS_ChannelSetPosition(currentChannel, seekInByte,
                BASS.BASS_POS_BYTE);
    }

    @Override
    public Observable<Integer> getFileEndObservable() {
        return fileEndSubject;
    }

    private boolean initLibrary(Context context) {
        // Uses the default device (-1) at 44100 Hz.
        if (!BASS.BASS_Init(-1, 44100, 0)) {
            switch (BASS.BASS_ErrorGetCode()) {
                case BASS.BASS_ERROR_DX:
                    Log.e(BASS_LOGTAG, "Audio > Missing DX or ALSA");
                    break;
                case BASS.BASS_ERROR_DEVICE:
                    Log.e(BASS_LOGTAG, "Audio > Invalid Device");
                    break;
                case BASS.BASS_ERROR_DRIVER:
                    Log.e(BASS_LOGTAG, "Audio > Missing Device Driver");
                    break;
                case BASS.BASS_ERROR_FORMAT:
                    Log.e(BASS_LOGTAG, "Audio > Not Supported Format");
                    break;
                // An already initialised library counts as success and returns without loading
                // plugins or applying config again.
                case BASS.BASS_ERROR_ALREADY:
                    Log.e(BASS_LOGTAG, "Audio > Already Initialized");
                    return true;
                case BASS.BASS_ERROR_MEM:
                    Log.e(BASS_LOGTAG, "Audio > Insufficient Memory");
                    break;
                case BASS.BASS_ERROR_NO3D:
                    Log.e(BASS_LOGTAG, "Audio > Missing 3D Support");
                    break;
                default:
                    Log.e(BASS_LOGTAG, "Audio > Unknown Error");
                    break;
            }
            // Every other init error logs its cause and makes the constructor throw.
            return false;
        }

        // AAC and HLS add-ons are loaded from the app's native library directory; load results are
        // not checked.
        BASS.BASS_PluginLoad(context.getApplicationInfo().nativeLibraryDir +
                "/libbass_aac.so", 0);

        BASS.BASS_PluginLoad(context.getApplicationInfo().nativeLibraryDir +
                "/libbasshls.so", 0);

        // Setup a user agent.
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT,
                System.getProperty("http.agent"));
        // Update period, network pre-buffering, network buffer length and
        // playback buffer length.
        BASS.BASS_SetConfig(1, 100);
        BASS.BASS_SetConfig(15, 0);
        BASS.BASS_SetConfig(12, 7000);
        BASS.BASS_SetConfig(0, 5000);

        return true;
    }

    /**
     * Estimates in seconds how long until audio now arriving reaches the speaker: decoded buffer
     * time plus the file-position count converted at the stream bitrate.
     */
    private Double estimateSegmentDelay(int channel) {
        // With a null buffer and length 0, BASS returns how many bytes of decoded data are
        // buffered.
        int bytesBuffered = BASS.BASS_ChannelGetData(channel, null, 0);

        long connectedPos = BASS.BASS_StreamGetFilePosition(channel,
                5);

        // The call sets the holder's value to the stream's bitrate in kbps.
        BASS.FloatValue fBitrate = new BASS.FloatValue();

        BASS.BASS_ChannelGetAttribute(channel, BASS.BASS_ATTRIB_BITRATE,
                fBitrate);

        double bufferedDelay =
                BASS.BASS_ChannelBytes2Seconds(channel, bytesBuffered);

        // Converts bytes to seconds at bitrate kbps. Example: 64000 bytes at 128 kbps is 64000 /
        // 16000 bytes per second, which is 4 s.
        double downloadedDelay = connectedPos * 1.0 / (fBitrate.value * 1000 / 8);

        double segmentDelay = bufferedDelay + downloadedDelay;

        return segmentDelay;
    }

    private void processHlsExtinfMetadata(final int channel,
                                          ScheduledExecutorService hlsScheduler) {
        Object tags = BASS.BASS_ChannelGetTags(channel, 0x14000);

        if (tags instanceof String) {
            final String rawMetadataString = (String) tags;

            Log.i(BASS_LOGTAG, "Hls " + rawMetadataString);

            // longValue truncates, so an estimate of 4.9 s schedules after 4 s.
            Long segmentDelay = estimateSegmentDelay(channel).longValue();

            // The delay roughly lines up the published metadata with when the segment becomes
            // audible.
            hlsScheduler.schedule(new Callable<Void>() {
                @Override
                public Void call() {
                    Result<String> oblenoInfo =
                            extractOblenoInfoFromHLSMetadata(
                                    rawMetadataString);

                    // An adwData payload is published as is; otherwise the tag is reduced to its
                    // url= part.
                    if (oblenoInfo.isSuccessful()) {
                        String result = oblenoInfo.get();

                        hlsMetadataSubject.onNext(result);
                    } else {
                        hlsMetadataSubject.onNext(
                                formatHLSMetadata(rawMetadataString));
                    }

                    return null;
                }
            }, segmentDelay, TimeUnit.SECONDS);
        }
    }

    public String formatHLSMetadata(String hlsMeta) {
        // Quotes are stripped first, so the extracted substring carries no quote marks.
        String formattedHlsMeta = hlsMeta.replace("\"", "");

        StringBuilder allPossibleMetadata = new StringBuilder();

        if (formattedHlsMeta.contains("url=")) {
            int index = formattedHlsMeta.indexOf("url=");

            // lastIndexOf finds the last "%7D", and +3 keeps those three characters. When none is
            // present this gives 2, substring throws and the catch leaves the bare prefix.
            int lastIndex = formattedHlsMeta.lastIndexOf("%7D") + 3;

            try {
                String urlMeta = formattedHlsMeta.substring(index, lastIndex);

                // Example: `title=x,url=%7Bsong%7D` gives urlMeta "url=%7Bsong%7D" and the result
                // "StreamUrl=%7Bsong%7D".
                allPossibleMetadata.append("StreamUrl=")
                                   .append(extractSongMetadata(urlMeta));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any appended prefix makes this non-empty, so an empty extraction still returns
        // "StreamUrl=".
        if (allPossibleMetadata.length() > 0) {
            return allPossibleMetadata.toString();
        }

        return "StreamUrl=";
    }

    public String extractSongMetadata(String rawSongMetadata) {
        // Element 1 is the text between the first and second '=', so a value with a raw '=' is cut
        // there.
        String[] metaItem = rawSongMetadata.split("=");
        // Only a value starting with "%7B" is kept; anything else yields "".
        if (metaItem.length > 1 && metaItem[1].startsWith("%7B")) {
            return metaItem[1];
        }

        return "";
    }

    private void subscribeCurrentFilePositionObs(final int channel,
                                                 final AODMetadata meta) {
        // Each tick reads the byte position, publishes it in milliseconds and looks up the AOD
        // metadata for that position; aodMetadataObs's distinctUntilChanged passes on only changed
        // items.
        currentPositionSubscription =
                secondsTimerObs.subscribe(new LoggingSubscriber<Long>() {
                    @Override
                    public void onNext(Long seconds) {
                        long currentPosition =
                                BASS.BASS_ChannelGetPosition(channel,
                                        BASS.BASS_POS_BYTE);
                        long data = convertToMillis(channel, currentPosition);
                        currentPositionMillisPublish.onNext(data);

                        aodMetadataSubject.onNext(
                                meta.getMetadataForPosition(data));
                    }
                });
    }

    /**
     * Truncates the fractional part toward zero. Example: 1.2345 s gives 1234.5, then
     * 1234 ms.
     */
    private long convertToMillis(int channel, long currentPosition) {
        Double filePosMillis =
                BASS.BASS_ChannelBytes2Seconds(channel, currentPosition) *
                        1_000;

        Long millis = filePosMillis.longValue();

        return millis;
    }

    private void unsubscribeCurrentFilePositionObs() {
        if (currentPositionSubscription != null) {
            currentPositionSubscription.unsubscribe();
        }
    }

    private boolean isValidChannel(int channel) {
        // BASS returns handle 0 when stream creation fails.
        return channel != 0;
    }

    /* ****************************************************************************************************
     *
     *
     * CALL BACKS
     *
     *
     * **************************************************************************************************** */

    private class StreamEndSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            // Any end of a live stream is reported as DROPPED.
            streamPlayerStatusSubject.onNext(StreamPlayerStatus.DROPPED);
        }
    }

    private class StreamDownloadCallback implements BASS.DOWNLOADPROC {
        /**
         * Receives downloaded data from stream creation and ignores it.
         */
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {

        }
    }

    private class MetaSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            // Reads tags from currentChannel rather than the channel argument.
            Object tags = BASS.BASS_ChannelGetTags(currentChannel,
                    BASS.BASS_TAG_META);

            if (tags instanceof String) {
                Log.i(BASS_LOGTAG, "Icy " + (String) tags);

                rawICYMetadataSubject.onNext((String) tags);
            }
        }
    }

    private class FileEndSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            // Emits the same value 1 on every file end.
            fileEndSubject.onNext(1);
        }
    }

    private class PositionSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            networkFileStateSubject.onNext(1);
        }
    }

    private class HLSMetaSyncCallback implements BASS.SYNCPROC {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object u) {
            // Uses currentChannel and the scheduler from the most recent playStream call.
            processHlsExtinfMetadata(currentChannel,
                    hlsMetadataScheduler);
        }
    }
}
