/*
 * Drives a Player2 engine for two kinds of audio, live station streams and on-demand files, and
 * remembers the last requested action in lastEvent so that repeated or resumed requests do not
 * restart playback. Public play, pause and stop calls wrap their input in a PlayerEvent whose URI
 * has already been rewritten through the ad configuration's params. Each transition compares the
 * new event with lastEvent, calls the engine, reports start or stop to the tracking client, and
 * then stores the new event. Files are taken from the download manager by UUID when a local copy
 * exists, and otherwise from the remote URL. The engine's raw metadata stream is also parsed here
 * into ad metadata strings and Song objects.
 */
package sg.vallavio.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.AODStorage;
import sg.vallavio.AodStorageException;
import sg.vallavio.DownloadManagerOps;
import sg.vallavio.NonNullFilter;
import sg.vallavio.adwizz.AODMetadata;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.bass.Player2;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.StreamFormat;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.integration.ValidItemFilter;
import sg.vallavio.tracking.RATrackingServiceClient;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.HashGenerator;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.StringUtils;
import sg.vallavio.utils.Success;

public class MusicPlayer2 {


    /**
     * Key of the metadata segment whose URL-encoded JSON value holds the current song; see
     * getSongsObservable.
     */
    private static final String STREAM_URL_PREFIX = "StreamUrl=";


    /**
     * Compared with Uri.getScheme() in streamPlayerPlayFile to choose between network and local
     * playback.
     */
    private static final String HTTP_PREFIX = "http";
    private static final String HTTPS_PREFIX = "https";
    private static final String FILE_PREFIX = "file";

    private Context context;

    private final Player2 streamPlayer;

    private final DownloadManagerOps ops;
    /**
     * Holds the most recent download lookup; both play(PlayQueueItem, OblenoConfiguration) and
     * pause overwrite it and read it straight back.
     */
    private Result<String> result;

    private RATrackingServiceClient trackingServiceClient;

    /**
     * Starts as a stop event, so the first play call always reaches the engine; every play, pause
     * and stop call replaces it.
     */
    private PlayerEvent lastEvent;

    public MusicPlayer2(Player2 streamPlayer, Context context) {
        this.streamPlayer = streamPlayer;
        this.context = context;
        this.ops = new DownloadManagerOps(context);
        this.trackingServiceClient = new RATrackingServiceClient(context);
        this.lastEvent = new PlayerStopEvent();
    }

    public PlayerEvent getLastEvent() {
        return lastEvent;
    }

    public void play(Station station, OblenoConfiguration oblenoConfiguration) {
        play(new PlayStationEvent(station, oblenoConfiguration));
    }

    public void play(Station station) {
        play(new PlayStationEvent(station));
    }

    /**
     * Prefers a downloaded copy: if the download lookup for the item's UUID succeeds, the local
     * URI is played together with stored AOD metadata (empty when none is stored); otherwise the
     * remote URL is streamed.
     */
    public void play(PlayQueueItem playQueueItem, OblenoConfiguration oblenoConfiguration) {
        // Lookup is keyed by the item's URL UUID; on success result.get() is a local URI string.
        result = ops.getLocalUriByUUID(playQueueItem.getPlaylistItem().getUrlStringUUID());

        if (result.isSuccessful()) {
            try {

            play(new PlayFileEvent(playQueueItem,
                    Uri.parse(result.get()), oblenoConfiguration), new AODStorage(context).readAODMetadata(playQueueItem.getPlaylistItem().getUrlStringUUID()));
            } catch (AodStorageException e) {
                play(new PlayFileEvent(playQueueItem, Uri.parse(result.get()), oblenoConfiguration));
            }
        } else {
            play(new PlayFileEvent(playQueueItem,
                    Uri.parse(playQueueItem.getPlaylistItem().getUrlString()), oblenoConfiguration));
        }
    }

    /**
     * Always streams getUrl() directly, with no download lookup, no ad configuration and empty AOD
     * metadata.
     */
    public void play(PlayQueueItem playQueueItem) {
        play(new PlayFileEvent(playQueueItem,
                Uri.parse(playQueueItem.getPlaylistItem().getUrl().toString())));
    }

    private void play(PlayFileEvent playFileEvent) {
        play(playFileEvent, new AODMetadata(new ArrayList<>()));
    }


    /**
     * Decides between resume, restart and no-op. Example: lastEvent is a file event for A and the
     * new event is for B, so stop() runs, lastEvent becomes a stop event and the second block
     * plays B. Example: lastEvent is a pause for A and the new event is for A, so the engine
     * resumes.
     */
    private void play(PlayFileEvent playFileEvent, AODMetadata metadata) {

        // A pause is excluded so that the paused file can be resumed instead of being torn down;
        // stop() also sets lastEvent to a stop event, which the check below relies on.
        if (!playFileEvent.equals(lastEvent) && !(lastEvent instanceof PlayerPauseEvent)) {
            stop();
        }
        // Equality covers only the class and the rewritten URI, so asking again for the URI
        // already playing changes nothing, even for another queue item.
        if (!playFileEvent.equals(lastEvent)) {
            if (lastEvent instanceof PlayerPauseEvent) {
                // Matches only when the pause and the play were built from the same base URI with
                // equivalent ad params, because both are rewritten the same way.
                if (playFileEvent.getUri().equals(lastEvent.getUri())) {
                    streamPlayer.resumeFile();
                } else {

                    // A different file after a pause stops the paused one directly here, since
                    // stop() was skipped above.
                    streamPlayer.stopStream();
                    streamPlayerPlayFile(playFileEvent, metadata);
                    PlayQueueItem pq = playFileEvent.getPlayQueueItem();
                    trackingServiceClient.trackPlaylistItemStart(
                            pq.getPlaylistParentId(),
                            pq.getPlaylistTitle(),
                            pq.getPlaylistItem().getTitle(),
                            HashGenerator.generateMD5Hash(pq.getPlaylistItem().getTitle()));
                }
            }
            // Reached on a fresh start or right after the stop() call above, because that call
            // replaced lastEvent.
            if (lastEvent instanceof PlayerStopEvent) {
                streamPlayerPlayFile(playFileEvent, metadata);
                PlayQueueItem pq = playFileEvent.getPlayQueueItem();
                trackingServiceClient.trackPlaylistItemStart(
                        pq.getPlaylistParentId(),
                        pq.getPlaylistTitle(),
                        pq.getPlaylistItem().getTitle(),
                        HashGenerator.generateMD5Hash(pq.getPlaylistItem().getTitle()));
            }
        }
        // Stored even when nothing changed, so a repeated request still refreshes the stored
        // event.
        lastEvent = playFileEvent;

    }

    private void play(PlayStationEvent playStationEvent) {


        // Same pause rule as for files: after a pause the engine is not stopped before the new
        // stream.
        if (!playStationEvent.equals(lastEvent) && !(lastEvent instanceof PlayerPauseEvent)) {


            stop();

        }
        // Unlike files, a pause is never resumed for a station; any different event starts the
        // stream again.
        if (!playStationEvent.equals(lastEvent)) {

            streamPlayer.playStream(playStationEvent.getUri(),
                    playStationEvent.getStreamFormat());

            if (trackingServiceClient != null && playStationEvent.getStation() != null)
                trackingServiceClient.trackPlaybackStart(
                        playStationEvent.getStation().getId(), playStationEvent.getStation().getName());
        }

        // A station event replaces any pause, so a later file request with the paused URI will not
        // resume it.
        lastEvent = playStationEvent;

    }

    /**
     * The scheme decides the engine call; only local files receive the AOD metadata, and any other
     * scheme starts nothing.
     */
    private void streamPlayerPlayFile(PlayerEvent event, AODMetadata metadata) {

        if (event.getUri().getScheme().equals(HTTP_PREFIX) ||
                event.getUri().getScheme().equals(HTTPS_PREFIX)) {

            streamPlayer.playNetworkFile(event.getUri());

        } else if (event.getUri().getScheme().equals(FILE_PREFIX)) {
            streamPlayer.playLocalFile(event.getUri(), metadata);
        }
    }

    /**
     * These observables and the seek call pass straight to the engine and keep no state here.
     */
    public Observable<Player2.StreamPlayerStatus> getMusicPlayerEventObservable() {
        return streamPlayer.getStreamPlayerStatusObservable();
    }

    public Observable<Integer> getFileEndObservable() {
        return streamPlayer.getFileEndObservable();
    }

    public Observable<Long> getFileCurrentPositionObservable() {
        return streamPlayer.getCurrentPosMillisObs();
    }

    public Observable<Long> getFileTotalLengthObservable() {
        return streamPlayer.getFileTotalLengthObservable();
    }

    public Observable<Integer> getNetworkFileStateObs() {
        return streamPlayer.getNetworkFileStateObs();
    }

    public void seekToFilePosition(int position) {
        streamPlayer.seekToPosition(position);
    }

    /**
     * Does nothing except reset lastEvent when already stopped, because all stop events compare
     * equal through their null URI.
     */
    public void stop() {
        PlayerEvent stop = new PlayerStopEvent();
        if (!stop.equals(lastEvent)) {
            streamPlayer.stopStream();


            // Only station and file events report a stop; stopping from a paused state reports
            // nothing.
            if (lastEvent instanceof PlayStationEvent) {
                PlayStationEvent se = (PlayStationEvent) lastEvent;
                if (se.getStation() != null) {
                    trackingServiceClient.trackPlaybackStop(
                            se.getStation().getId(), se.getStation().getName());
                }
            }

            if (lastEvent instanceof PlayFileEvent) {
                PlayFileEvent pfe = (PlayFileEvent) lastEvent;
                if (pfe.getPlayQueueItem().getPlaylistItem() != null) {
                    trackingServiceClient.trackPlaylistItemStop(pfe.getPlayQueueItem().getPlaylistItem().getTitle());
                }
            }
        }
        lastEvent = stop;

    }

    /**
     * The pause URI is built the same way as a PlayFileEvent URI so that a later play of the same
     * item can match it and resume.
     */
    public void pause(PlaylistItem playlistItem, OblenoConfiguration adConfig) {
        PlayerEvent pause;
        Uri uri = Uri.parse(playlistItem.getUrlString());
        result = ops.getLocalUriByUUID(playlistItem.getUrlStringUUID());

        // Prefers the downloaded copy, the same choice play(PlayQueueItem, OblenoConfiguration)
        // makes, so that both produce the same URI.
        if (result.isSuccessful()) {
            if (adConfig != null) {
                pause = new PlayerPauseEvent(Uri.parse(result.get()), adConfig);

            } else {
                pause = new PlayerPauseEvent(Uri.parse(result.get()));
            }
        } else {
            if (adConfig != null) {
                pause = new PlayerPauseEvent(uri, adConfig);
            } else {
                pause = new PlayerPauseEvent(uri);
            }
        }
        // A pause event never equals a file event, because the classes differ, so the engine is
        // paused whenever the last event was a file.
        if ((!pause.equals(lastEvent)) && lastEvent instanceof PlayFileEvent) {
            streamPlayer.pauseFile();
        }
        // Recorded even when a station is playing, which is why later play calls treat the player
        // as paused.
        lastEvent = pause;
    }

    public void pause(PlaylistItem playlistItem) {
        pause(playlistItem, null);
    }

    /**
     * Duplicate raw strings in a row are dropped first. Ad-context strings pass through whole,
     * adwData strings are cut down to that segment, and all others map to null before the non-null
     * filter.
     */
    public Observable<String> getOblenoMetadataObservable() {
        return streamPlayer.getMetadataObservable().distinctUntilChanged()
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        Result<String> result = null;
                        // The ad-context check takes precedence, so a string with both forms is
                        // passed through unchanged.
                        if (s.contains("oblenoContext=") && s.contains("insertionType=")) {
                            result = getAODMetadataFromRawMetadata(s);
                        } else if (s.contains("adwData=")) {
                            result = getOblenoMetadataFromRawMetadata(s);
                        }

                        if (result != null && result.isSuccessful()) {
                            Log.i("meta", result.get());
                            return result.get();
                        }


                        return null;
                    }
                }).filter(new NonNullFilter<String>());
    }

    /**
     * Example: the input a='1';adwData="x";b=2 loses its quotes, is split into a=1, adwData=x and
     * b=2, and the result is Success("adwData=x").
     */
    private Result<String> getOblenoMetadataFromRawMetadata(String s) {

        String[] split = s.replace("'", "").replace("\"", "").split(";");
        for (String s1 : split) {


            if (s1.contains("adwData=")) {

                // The substring starts at the key, so any text before it in the segment is
                // dropped.
                int start = s1.indexOf("adwData=");
                return new Success<>(s1.substring(start, s1.length()));
            }

        }
        return new Failure<String>();
    }

    /**
     * Performs the same checks as the caller, plus null and empty guards.
     */
    private Result<String> getAODMetadataFromRawMetadata(String s) {
        if (s != null
                && !s.isEmpty()
                && s.contains("oblenoContext=")
                && s.contains("insertionType=")) {
            return new Success<>(s);
        } else {
            return new Failure<>();
        }
    }

    /**
     * Uses the first segment that begins with StreamUrl= and has a value; it is URL-decoded, the
     * key is stripped and the rest is parsed as JSON whose current_song object becomes the Song.
     */
    public Observable<Song> getSongsObservable() {
        return streamPlayer.getMetadataObservable().distinctUntilChanged()
                .map(new Func1<String, Song>() {
                    @Override
                    public Song call(String s) {

                        try {
                            for (String split : s.replace("'", "").split(";")) {

                                // The length check skips a bare key with no value, so parsing
                                // starts only on a non-empty payload.
                                if (split.startsWith(STREAM_URL_PREFIX) && split.length() > STREAM_URL_PREFIX.length()) {
                                    try {


                                        // Decoding happens before the key is removed, and replace
                                        // removes every occurrence of the key, not only the
                                        // leading one.
                                        JSONObject jo = new JSONObject(
                                                StringUtils.URLDecode(split)
                                                        .replace(STREAM_URL_PREFIX, ""));

                                        Song song = new Song(jo.optJSONObject("current_song"));
                                        return song;
                                    } catch (Exception e) {
                                        // Malformed JSON or a Song constructor failure returns a
                                        // placeholder Song instead of ending the stream.
                                        return new Song("empty.song.id", "", "");
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when no segment qualifies; the placeholder then goes through the
                        // same filters as real songs.
                        return new Song("empty.song.id", "", "");
                    }
                }).filter(new NonNullFilter<Song>()).filter(new ValidItemFilter<Song>());
    }

    /**
     * Base type for the player state machine; only the URI is part of its identity.
     */
    public abstract class PlayerEvent {
        private Uri uri;

        public PlayerEvent(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        /**
         * Two events are equal only when they share a concrete class and a URI, so a pause and a
         * play of the same URI never compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlayerEvent that = (PlayerEvent) o;

            return uri != null ? uri.equals(that.uri) : that.uri == null;

        }

        @Override
        public int hashCode() {
            return uri != null ? uri.hashCode() : 0;
        }
    }

    /**
     * The station and its configuration are held for tracking and the stream format but do not
     * affect equality.
     */
    public class PlayStationEvent extends PlayerEvent {
        private Station station;
        private OblenoConfiguration oblenoConfiguration;

        public PlayStationEvent(Station station,
                                OblenoConfiguration oblenoConfiguration) {
            // The station must have a stream, because its URI string is read while the event is
            // built.
            super(constructStreamUriWithOblenoConfig(
                    station, oblenoConfiguration));
            this.station = station;
            this.oblenoConfiguration = oblenoConfiguration;
        }

        public PlayStationEvent(Station station) {
            super(constructStreamUriWithOblenoConfig(station, null));
            this.station = station;
        }

        public Station getStation() {
            return station;
        }

        public OblenoConfiguration getOblenoConfiguration() {
            return oblenoConfiguration;
        }

        public StreamFormat getStreamFormat() {
            return station.getStream().getFormat();
        }
    }

    /**
     * The queue item is kept for tracking only; equality comes from the rewritten URI.
     */
    public class PlayFileEvent extends PlayerEvent {
        private PlayQueueItem playQueueItem;

        public PlayFileEvent(PlayQueueItem playQueueItem, Uri uri) {
            super(constructAODUriWithOblenoConfig(uri, null));
            this.playQueueItem = playQueueItem;
        }

        public PlayFileEvent(PlayQueueItem playQueueItem, Uri uri,
                             OblenoConfiguration param) {
            super(constructAODUriWithOblenoConfig(uri, param));
            this.playQueueItem = playQueueItem;
        }

        public PlayQueueItem getPlayQueueItem() {
            return playQueueItem;
        }
    }

    public class PlayerPauseEvent extends PlayerEvent {
        public PlayerPauseEvent(Uri uri, OblenoConfiguration adConfig) {
            super(constructAODUriWithOblenoConfig(uri, adConfig));
        }

        public PlayerPauseEvent(Uri uri) {
            super(constructAODUriWithOblenoConfig(uri, null));
        }
    }

    /**
     * All stop events carry a null URI, so any two of them are equal.
     */
    public class PlayerStopEvent extends PlayerEvent {
        public PlayerStopEvent() {
            super(null);
        }
    }

    public Uri constructStreamUriWithOblenoConfig(Station station,
                                                   OblenoConfiguration oblenoConfiguration) {


        Uri uri = Uri.parse(station.getStream().getUriString());

        // Without a configuration or params, the station's stream URI is used unchanged.
        if (oblenoConfiguration != null && oblenoConfiguration.getParams() != null) {

            return
                    oblenoConfiguration.getParams().prepareStreamUri(Uri.parse(station.getStream().getUriString()));
        }
        return uri;
    }

    public Uri constructAODUriWithOblenoConfig(Uri uri,
                                                OblenoConfiguration oblenoConfiguration) {


        // Params rewrite the URI with PodcastAction.STREAM, whether the source is local or remote.
        if ((oblenoConfiguration != null)
                && (oblenoConfiguration.getParams() != null)) {


            return oblenoConfiguration.getParams().prepareAodFileUri(uri, PodcastAction.STREAM);
        }
        return uri;
    }
}
