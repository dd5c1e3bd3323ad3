/*
 * Drives a podcast-style file player screen: a seconds-based scrubber, 10-second rewind and
 * forward, play, pause and stop, casting controls, sharing, a play-queue shortcut and an Obleno
 * companion window, all built as RxJava streams. onCreate finds the views; onResume calls
 * initObservables and then subscribes each stream through addSubscriptions, so the streams are
 * rebuilt on every resume. Service position and length updates feed the labels and scrubber, while
 * scrubber drags and button clicks flow back to the service client or the cast helper. The latest
 * play queue, player state and Obleno configuration are combined into FilePlayerState snapshots,
 * which the play and stop handlers and the analytics tracker read when a click arrives.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastState;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoCompanionDisplay;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.obleno.OblenoWindowSubscriber;
import sg.vallavio.laylio.common.share.ShareItem;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.SharingUtils;
import sg.vallavio.laylio.common.utils.TimeDisplayUtils;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;
import sg.vallavio.utils.URLShortenerHelper;

public class FilePlayerActivity extends PlayerActivity {
  /**
   * Step, in seconds, used by both rewind and forward; it matches the scrubber's unit, because its
   * max and progress are set in whole seconds.
   */
  private static final int PODCAST_SKIP_SECONDS = 10;
  private View scrubberLayout;
  private SeekBar podcastScrubber;
  private TextView lbl_current_position;
  private TextView lbl_user_dragged_position;
  private TextView lbl_end_position;
  private ImageButton rewindButton;
  private ImageButton forwardButton;
  private ImageButton pauseButton;
  private ImageButton castPauseBtn;
  private FloatingActionMenu floatingActionsMenu;
  private FloatingActionButton shareActionButton;
  private FloatingActionButton playQueueButton;
  /**
   * Content provider authority read once in onCreate and handed to PlaylistsObservable when the
   * playlist stream is built.
   */
  private String authority;
  private Observable<View> pauseButtonObservable;
  private Observable<View> castPauseBtnObservable;
  private Observable<Map<String, List<Playlist>>> playlistsObs;
  private Observable<Tuple2<Playlist, PlaylistItem>> playlistObservable;
  private Observable<View> shareActionButtonObs;
  /**
   * Entry point of the share pipeline: subscribeSharingButtonClicks pushes the clicked playlist
   * and item here, and playlistItemShareObs turns each one into a ShareItem.
   */
  private PublishSubject<Tuple2<Playlist, PlaylistItem>> sharePlaylistItemSubject;
  private Observable<ShareItem> playlistItemShareObs;
  private URLShortenerHelper urlShortenerHelper;
  private SharingUtils sharingUtils;
  /**
   * Holds whether the user's finger is on the scrubber; it starts at false and gives its latest
   * value to each new subscriber, which the position and seek streams rely on.
   */
  private BehaviorSubject<Boolean> isScrubberDraggingSubject;
  private PublishSubject<Integer> scrubberDraggedPositionSubject;
  private Observable<Tuple2<Boolean, Integer>> scrubberDragCompletedObservable;
  private Observable<View> playQueueButtonObs;
  private Observable<OblenoCompanionDisplay> oblenoInfoObs;
  private Subscription oblenoDisplaySubscription;
  private Observable<View> rewindButtonObs;
  private Observable<View> forwardButtonObs;
  private Observable<OblenoConfiguration> oblenoConfigurationObservable;
  /**
   * Emits a FilePlayerState only while the play queue has a current item; the play, stop and
   * tracking handlers all read from it.
   */
  private Observable<FilePlayerState> playerStateObservable;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The views must be found here before onResume runs, because initObservables sets a listener
    // on podcastScrubber and builds click streams from the buttons.
    super.onCreate(savedInstanceState);

    authority = getResources().getString(R.string.contentprovider_authority);

    urlShortenerHelper = new URLShortenerHelper(
        Uri.parse(getString(R.string.google_url_shortener_api_base_url)),
        getString(R.string.google_url_shortener_api_key));

    sharingUtils =
        new SharingUtils(getString(R.string.radioactive_web_podcast_player_url_endpoint));

    // Only looks up views; no stream or subscription is created until onResume.
    initViews();
  }

  private void initViews() {
    scrubberLayout = findViewById(R.id.player_scrubber_layout);
    podcastScrubber = (SeekBar) findViewById(R.id.player__scrubber);
    lbl_current_position = (TextView) findViewById(R.id.player__progress_start_lbl);
    lbl_user_dragged_position =
        (TextView) findViewById(R.id.player__progress_user_drag_start_lbl);
    lbl_end_position = (TextView) findViewById(R.id.player__progress_end_lbl);
    rewindButton = (ImageButton) findViewById(R.id.player__btn_rewind);
    forwardButton = (ImageButton) findViewById(R.id.player__btn_forward);
    pauseButton = (ImageButton) findViewById(R.id.player__btn_pause);
    castPauseBtn = (ImageButton) findViewById(R.id.cast_btn_pause);
    floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.menu_fab);
    shareActionButton = (FloatingActionButton) findViewById(R.id.share_fab);
    playQueueButton = (FloatingActionButton) findViewById(R.id.playqueue_fab);
  }

  /**
   * Rebuilds every subject and derived stream; onResume calls it before subscribing, so each
   * resume gets fresh subjects rather than reusing earlier ones.
   */
  private void initObservables() {
    sharePlaylistItemSubject = PublishSubject.create();
    // Runs on a new thread because it calls the URL shortener twice: first on the item's own URL,
    // then on the sharing URL built from that short link, the title and the image URL, and the
    // second short link goes into the ShareItem.
    playlistItemShareObs = sharePlaylistItemSubject.observeOn(Schedulers.newThread()).map(
        new Func1<Tuple2<Playlist, PlaylistItem>, ShareItem>() {
          @Override public ShareItem call(Tuple2<Playlist, PlaylistItem> tuple) {
            Uri generatedUri =
                urlShortenerHelper.generateShortUrl(Uri.parse(tuple.getB().getUrlString()));

            Uri sharingUri = sharingUtils.preparePodcastSharingUrl(generatedUri,
                tuple.getB().getTitle(), tuple.getB().getImageUrlString());
            Uri sharingShortUrl = urlShortenerHelper.generateShortUrl(sharingUri);

            return new ShareItem(tuple.getA(), tuple.getB(), sharingShortUrl);
          }
        }).filter(new NonNullFilter());

    isScrubberDraggingSubject = BehaviorSubject.create(false);
    scrubberDraggedPositionSubject = PublishSubject.create();
    // Pairs the drag flag with the last dragged position in seconds; it cannot emit until the user
    // has moved the thumb at least once, because the position subject replays nothing.
    scrubberDragCompletedObservable =
        Observable.combineLatest(isScrubberDraggingSubject, scrubberDraggedPositionSubject,
            new PairUp<Boolean, Integer>());
    podcastScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls also fire this callback, so only touches move the drag
        // label and feed the seek stream.
        if (fromUser) {
          updateUserDraggedPositionDisplay(seekBar.getProgress());
          scrubberDraggedPositionSubject.onNext(progress);
        }
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        // Together with onStopTrackingTouch this brackets a drag: true pauses position updates
        // from the service, and false makes the combined stream issue the seek.
        isScrubberDraggingSubject.onNext(true);
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {
        isScrubberDraggingSubject.onNext(false);
      }
    });
    oblenoInfoObs =
        getServiceClient().getOblenoCompanionDisplayObs().observeOn(AndroidSchedulers.mainThread());

    pauseButtonObservable =
        ObservableOps.clicks(pauseButton).observeOn(AndroidSchedulers.mainThread());

    castPauseBtnObservable =
        ObservableOps.clicks(castPauseBtn).observeOn(AndroidSchedulers.mainThread());

    shareActionButtonObs =
        ObservableOps.clicks(shareActionButton).observeOn(AndroidSchedulers.mainThread());

    playQueueButtonObs =
        ObservableOps.clicks(playQueueButton).observeOn(AndroidSchedulers.mainThread());

    rewindButtonObs =
        ObservableOps.clicks(rewindButton).observeOn(AndroidSchedulers.mainThread());
    forwardButtonObs =
        ObservableOps.clicks(forwardButton).observeOn(AndroidSchedulers.mainThread());

    playlistsObs = (new PlaylistsObservable(authority)).create(getApplicationContext(),
        getSupportLoaderManager());

    // Maps each play queue to the current item's Obleno configuration, or to null when the queue
    // has no current item.
    oblenoConfigurationObservable =
        getCurrentPlayQueueWithIdObs().map(new Func1<PlayQueueWithId, OblenoConfiguration>() {
          @Override public OblenoConfiguration call(PlayQueueWithId playQueueWithId) {
            if (playQueueWithId.getPlayQueue()
                .getCurrentPlayingPlayQueueItem()
                .isSuccessful()) {
              return playQueueWithId.getPlayQueue()
                  .getCurrentPlayingPlayQueueItem()
                  .get()
                  .getOblenoConfiguration();
            } else {
              return null;
            }
          }
        });

    // combineLatest waits until all three sources have emitted once; it must be built after
    // oblenoConfigurationObservable is assigned, otherwise a null field would be passed in.
    playerStateObservable = Observable.combineLatest(getCurrentPlayQueueWithIdObs(),
        getPlayerStateObservable(), oblenoConfigurationObservable,
        new Func3<PlayQueueWithId, PlayerState, OblenoConfiguration, FilePlayerState>() {
          @Override
          public FilePlayerState call(PlayQueueWithId playQueueWithId, PlayerState playerState,
              OblenoConfiguration oblenoConfiguration) {
            if (playQueueWithId.getPlayQueue()
                .getCurrentPlayingPlayQueueItem()
                .isSuccessful()) {
              return new FilePlayerState(playQueueWithId.getPlayQueue()
                  .getCurrentPlayingPlayQueueItem()
                  .get()
                  .getPlaylistItem(), playerState, oblenoConfiguration);
            } else {
              return null;
            }
          }
        }).filter(new NonNullFilter());
  }

  @Override public void onResume() {
    super.onResume();
    initObservables();

    // The drag flag suppresses service position updates while the user drags, so the thumb and
    // label are not pulled back under the finger; for example (12000 ms, true) is ignored and
    // (12000 ms, false) updates.
    addSubscriptions(Observable.combineLatest(
        getServiceClient().getFileCurrentPositionObs().observeOn(AndroidSchedulers.mainThread()),
        isScrubberDraggingSubject, new PairUp<Long, Boolean>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Long, Boolean>>() {
          @Override public void onNext(Tuple2<Long, Boolean> tuple) {
            if (!tuple.getB()) {
              updateCurrentPosition(tuple.getA());
            }
          }
        }));

    // Sets the end label and the scrubber max from the file length, so progress values line up
    // with the seconds used for seeking.
    addSubscriptions(
        getServiceClient().getFileTotalLengthObs().observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CrashlyticsLoggingSubscriber<Long>() {
              @Override public void onNext(Long length) {
                updateFileTotalLength(length);
              }
            }));

    // Seeks once the drag flag drops back to false, using the last dragged second; setting
    // progress right away keeps the thumb on the chosen spot until the next service position
    // arrives.
    addSubscriptions(scrubberDragCompletedObservable.observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, Integer>>() {
          @Override public void onNext(Tuple2<Boolean, Integer> tuple) {
            boolean isDragging = tuple.getA();
            int seconds = tuple.getB();
            if (!isDragging) {
              getServiceClient().doSeekToFilePosition(seconds);
              podcastScrubber.setProgress(seconds);
            }
          }
        }));

    // Each click is paired with the latest service position, which the conversion below treats as
    // milliseconds.
    addSubscriptions(ObservableOps.mergeLatestWithClickstream(rewindButtonObs,
        getServiceClient().getFileCurrentPositionObs())
        .subscribe(new CrashlyticsLoggingSubscriber<Long>() {
          @Override public void onNext(Long time) {
            int seconds = convertMillisToSeconds(time) - PODCAST_SKIP_SECONDS;
            // A target before the start seeks to the start instead: from 18 s the target of 8 is
            // kept, from 5 s the target of -5 becomes 0.
            if (seconds < 0) {
              getServiceClient().doSeekToFilePosition(0);
              podcastScrubber.setProgress(0);
            } else {
              getServiceClient().doSeekToFilePosition(seconds);
              podcastScrubber.setProgress(seconds);
            }
          }
        }));

    // Forward is skipped when the target passes the scrubber max: with a max of 100 s, a click at
    // 85 s seeks to 95, while a click at 95 s gives 105 and does nothing.
    addSubscriptions(ObservableOps.mergeLatestWithClickstream(forwardButtonObs,
        getServiceClient().getFileCurrentPositionObs())
        .subscribe(new CrashlyticsLoggingSubscriber<Long>() {
          @Override public void onNext(Long time) {
            int seconds = convertMillisToSeconds(time) + PODCAST_SKIP_SECONDS;
            if (seconds <= podcastScrubber.getMax()) {
              getServiceClient().doSeekToFilePosition(seconds);
              podcastScrubber.setProgress(seconds);
            }
          }
        }));

    // Must run after initObservables, because it subscribes to playerStateObservable.
    trackFilePlayerState();

    // Shows the current item's artwork and title whenever the play queue changes; Picasso keeps
    // the generic album art placeholder in place until the image loads.
    addSubscriptions(getCurrentPlayQueueWithIdObs().subscribe(new CrashlyticsLoggingSubscriber<PlayQueueWithId>() {
      @Override public void onNext(PlayQueueWithId playQueueWithId) {
        if (playQueueWithId.getPlayQueue()
            .getCurrentPlayingPlayQueueItem()
            .isSuccessful()) {
          PlaylistItem item =
              playQueueWithId.getPlayQueue().getCurrentPlayingPlayQueueItem().get().getPlaylistItem();
          if (item != null) {
            Picasso.get().load(item.getImageUrlString())
                .placeholder(R.drawable.generic_img_albumart)
                .into(getAlbumartImage());
            getActiveProgrammeLabel().setText(item.getTitle());
          }
        }
      }
    }));

    // A play click acts on the latest file player state: from STOPPED, FINISHED or CREATED the queue is
    // started again, from PAUSED playback resumes, and other states only show the spinner.
    addSubscriptions(ObservableOps.mergeLatestWithClickstream(getPlayButtonObservable(), playerStateObservable)
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<FilePlayerState>() {
          @Override public void onNext(FilePlayerState filePlayerState) {
            PlayerState state = filePlayerState.getStatus();
            PlaylistItem playlistItem = filePlayerState.getItem();
            OblenoConfiguration oblenoConfiguration = filePlayerState.getOblenoConfiguration();
            // The spinner is shown on every click, before the state is checked, so a later state
            // change from getPlayerStateObservable replaces it.
            showLoadingSpinner();

            switch (state) {
              case STOPPED:
              case FINISHED:
              case CREATED:
                getServiceClient().startPlayQueue(getContentResolver(), getString(R.string.product_id),
                    getString(R.string.contentprovider_authority));
                playbackTracker.trackPodcastPlayed(playlistItem.getTitle());
                break;
              case PAUSED:
                getServiceClient().resume();
                break;
            }
          }
        }));

    // This handler only records the stop for analytics, using the latest item title; the separate
    // stop subscription below does the actual stopping.
    addSubscriptions(ObservableOps.mergeLatestWithClickstream(getStopButtonObservable(), playerStateObservable)
        .subscribe(new CrashlyticsLoggingSubscriber<FilePlayerState>() {
          @Override public void onNext(FilePlayerState filePlayerState) {
            playbackTracker.trackPlaylistItemStop(filePlayerState.getItem().getTitle());
          }
        }));

    addSubscriptions(getStopButtonObservable()
        .subscribe(new CrashlyticsLoggingSubscriber<View>() {
          @Override public void onNext(View o) {
            showLoadingSpinner();
            getServiceClient().stop();
          }
        }));

    addSubscriptions(pauseButtonObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
      @Override public void onNext(View o) {
        getServiceClient().pause();
      }
    }));

    // Keeps the pause button and main control in step with the local player: PLAYING enables
    // pause, the four idle states disable it and show the play button, and any other state
    // disables it and shows the spinner.
    addSubscriptions(getPlayerStateObservable().subscribe(
        new CrashlyticsLoggingSubscriber<PlayerState>() {
          @Override public void onNext(PlayerState playerState) {
            switch (playerState) {
              case PLAYING:
                pauseButton.setEnabled(true);
                break;
              case PAUSED:
              case STOPPED:
              case FINISHED:
              case CREATED:
                pauseButton.setEnabled(false);
                showPlayButton();
                break;
              default:
                pauseButton.setEnabled(false);
                showLoadingSpinner();
                break;
            }
          }
        }));

    addSubscriptions(playQueueButtonObs.subscribe(new CrashlyticsLoggingSubscriber<View>() {
      @Override public void onNext(View view) {
        Intent intent = new Intent(getApplicationContext(), PlayQueueListActivity.class);
        startActivity(intent);
      }
    }));

    // Finds the playlist that holds the current item by scanning every group and playlist in map
    // order and returning the first whose items contain it, using the items' equals; with no
    // current item or no match the result is null and is filtered out.
    playlistObservable = Observable.combineLatest(playlistsObs, getCurrentPlayQueueWithIdObs(),
        new PairUp<Map<String, List<Playlist>>, PlayQueueWithId>()).map(
        new Func1<Tuple2<Map<String, List<Playlist>>, PlayQueueWithId>, Tuple2<Playlist, PlaylistItem>>() {
          @Override public Tuple2<Playlist, PlaylistItem> call(
              Tuple2<Map<String, List<Playlist>>, PlayQueueWithId> tuple) {
            Map<String, List<Playlist>> playlistGroupMap = tuple.getA();
            PlayQueueWithId playQueueWithId = tuple.getB();
            if (playQueueWithId.getPlayQueue()
                .getCurrentPlayingPlayQueueItem()
                .isSuccessful()) {
              PlaylistItem currentItem = playQueueWithId.getPlayQueue()
                  .getCurrentPlayingPlayQueueItem()
                  .get()
                  .getPlaylistItem();
              for (Map.Entry<String, List<Playlist>> entry : playlistGroupMap.entrySet()) {
                for (Playlist playlist : entry.getValue()) {
                  if (playlist.getItems().contains(currentItem)) {
                    return new Tuple2<>(playlist, currentItem);
                  }
                }
              }
            }
            return null;
          }
        }).filter(new NonNullFilter());

    // These cast, colour and sharing subscriptions all use fields and streams built by
    // initObservables earlier in this method.
    subscribeToCastStateChanged();
    subscribeToCastPlayBtnClick();
    subscribeToCastStopBtnClick();
    subscribeToCastPauseBtnClick();
    subscribeToRemoteMediaClientStateChanged();
    setUpFloatingSharingButtonColor();
    subscribeSharingButtonClicks(playlistObservable);

    // onStop ends this subscription while other subscriptions stay registered, so it is recreated
    // only when absent or already ended, and never twice over.
    if (oblenoDisplaySubscription == null || oblenoDisplaySubscription.isUnsubscribed()) {
      subscribeToObleno();
    }

    subscribeToSelectedItemObs();

    // Builds a plain-text share intent whose body is the formatted detail string with item title,
    // playlist title and app name, then ". " and the shortened sharing link, and offers it through
    // a chooser.
    addSubscriptions(playlistItemShareObs.subscribe(new CrashlyticsLoggingSubscriber<ShareItem>() {
      @Override public void onNext(ShareItem shareItem) {
        Playlist playlist = shareItem.getPlaylist();
        PlaylistItem playlistItem = shareItem.getPlaylistItem();
        String title = getResources().getString(R.string.sharing_msg_title);
        String appName = getResources().getString(R.string.app_name);
        String itemTitle = playlistItem.getTitle();
        String playlistTitle = playlist.getTitle();

        String message = getResources().getString(R.string.sharing_podcast_msg_detail,
            itemTitle, playlistTitle, appName) + ". " + shareItem.getSharingUri().toString();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(intent, "Share via"));
      }
    }));
  }

  /**
   * Clears the scrubber display when the selected item reports NOT_INITIALISED; other playback
   * types are ignored here.
   */
  private void subscribeToSelectedItemObs() {
    addSubscriptions(getSelectedItemHelper().getSelectedItemObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<SelectedItem>() {
          @Override public void onNext(SelectedItem selectedItem) {
            if (selectedItem.getPlaybackType() == PlaybackType.NOT_INITIALISED) {
              resetScrubber();
            }
          }
        }));
  }

  @Override protected void onStop() {
    super.onStop();
    // Only this subscription is ended here; onResume checks it before subscribing again.
    if (oblenoDisplaySubscription != null) {
      oblenoDisplaySubscription.unsubscribe();
    }
  }

  /**
   * Reports playback analytics from each FilePlayerState: a PLAYING state records a start with
   * only the title filled in, plus fixed-period tracking through the service client, and FINISHED
   * records completion; other states are not tracked.
   */
  private void trackFilePlayerState() {
    addSubscriptions(
        playerStateObservable.subscribe(new CrashlyticsLoggingSubscriber<FilePlayerState>() {
          @Override public void onNext(FilePlayerState filePlayerState) {
            PlayerState state = filePlayerState.getStatus();
            switch (state) {
              case PLAYING:
                playbackTracker.trackPlaylistItemStart("", "",
                    filePlayerState.getItem().getTitle(), "");
                playbackTracker.trackPlaylistItemAtFixedPeriod(filePlayerState.getItem().getTitle(),
                    getServiceClient());
                break;
              case FINISHED:
                playbackTracker.trackPlaylistItemComplete(filePlayerState.getItem().getTitle());
                break;
            }
          }
        }));
  }

  /**
   * Swaps the visible label from the playback position to the dragged position, so only one of the
   * two is shown while the user drags.
   */
  private void updateUserDraggedPositionDisplay(int seconds) {
    if (lbl_current_position.getVisibility() == View.VISIBLE) {
      lbl_current_position.setVisibility(View.GONE);
    }
    if (lbl_user_dragged_position.getVisibility() == View.GONE) {
      lbl_user_dragged_position.setVisibility(View.VISIBLE);
    }
    lbl_user_dragged_position.setText(TimeDisplayUtils.getFormattedDisplayBySeconds(seconds));
  }

  /**
   * Reverses the label swap made during a drag, then shows the position and moves the thumb to the
   * same time in whole seconds.
   */
  private void updateCurrentPosition(Long currentPos) {
    if (lbl_user_dragged_position.getVisibility() == View.VISIBLE) {
      lbl_user_dragged_position.setVisibility(View.GONE);
    }
    if (lbl_current_position.getVisibility() == View.GONE) {
      lbl_current_position.setVisibility(View.VISIBLE);
    }

    lbl_current_position.setText(TimeDisplayUtils.getFormattedDisplayByMillis(currentPos));
    podcastScrubber.setProgress(convertMillisToSeconds(currentPos));
  }

  private void updateFileTotalLength(Long length) {
    lbl_end_position.setText(TimeDisplayUtils.getFormattedDisplayByMillis(length));
    // The max is in whole seconds: a length of 125999 ms gives 125.
    podcastScrubber.setMax(convertMillisToSeconds(length));
  }

  /**
   * Resets both labels and the progress to zero; the scrubber max is left as it was.
   */
  private void resetScrubber() {
    lbl_current_position.setText(
        TimeDisplayUtils.getFormattedDisplayByMillis(0L));
    lbl_end_position.setText(
        TimeDisplayUtils.getFormattedDisplayByMillis(0L));
    podcastScrubber.setProgress(0);
  }

  /**
   * Integer division truncates toward zero, so 125999 ms becomes 125 s; the cast to int keeps only
   * positions that fit in an int.
   */
  private int convertMillisToSeconds(Long millis) {
    return (int) (millis / 1000L);
  }

  /**
   * Reacts to each cast state together with the latest play queue: CONNECTED sends that queue to
   * the cast device and shows the cast controls with a spinner and pause button, CONNECTING shows
   * the controls and spinner but hides pause, and any other state returns to the local controls.
   */
  private void subscribeToCastStateChanged() {
    addSubscriptions(ObservableOps.mergeWithLatest(getChromeCastHelper().getCastStateObservable(),
        getCurrentPlayQueueWithIdObs())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, PlayQueueWithId>>() {
          @Override public void onNext(Tuple2<Integer, PlayQueueWithId> tuple) {
            int castState = tuple.getA();
            if (castState == CastState.CONNECTED) {
              getChromeCastHelper().play(tuple.getB().getPlayQueue());
              showChromeCastButtonGroup();
              showCastLoadingSpinner();
              castPauseBtn.setVisibility(View.VISIBLE);
            } else if (castState == CastState.CONNECTING) {
              showChromeCastButtonGroup();
              showCastLoadingSpinner();
              castPauseBtn.setVisibility(View.GONE);
            } else {
              showMusicServiceButtonGroup();
            }
          }
        }));
  }

  /**
   * A cast play click resumes when the remote player reports paused; in every other remote state
   * it sends the current play queue to play from the start.
   */
  private void subscribeToCastPlayBtnClick() {
    Observable<Tuple2<Integer, PlayQueueWithId>> castRemoteMediaClientAndPlaylistItemObservable =
        Observable.combineLatest(getChromeCastHelper().getRemoteMediaClientStateObservable(),
            getCurrentPlayQueueWithIdObs(), new PairUp<Integer, PlayQueueWithId>());

    addSubscriptions(
        ObservableOps.mergeLatestWithClickstream(getCastPlayBtnObservable(),
            castRemoteMediaClientAndPlaylistItemObservable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, PlayQueueWithId>>() {
              @Override public void onNext(Tuple2<Integer, PlayQueueWithId> castStatusAndItemTuple) {
                int mediaStatus = castStatusAndItemTuple.getA();
                if (mediaStatus == MediaStatus.PLAYER_STATE_PAUSED) {
                  getChromeCastHelper().resume();
                } else {
                  getChromeCastHelper().play(castStatusAndItemTuple.getB().getPlayQueue());
                }
              }
            }));
  }

  private void subscribeToCastStopBtnClick() {
    // The spinner is shown before the stop request, so remote state updates decide what replaces
    // it.
    addSubscriptions(getCastStopBtnObservable().subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new CrashlyticsLoggingSubscriber<View>() {
          @Override public void onNext(View view) {
            showCastLoadingSpinner();
            getChromeCastHelper().stop();
          }
        }));
  }

  private void subscribeToCastPauseBtnClick() {
    addSubscriptions(castPauseBtnObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
      @Override public void onNext(View view) {
        getChromeCastHelper().pause();
        showCastLoadingSpinner();
      }
    }));
  }

  /**
   * Chooses the visible controls from the remote media state, using the local player state only to
   * close the local notification when both are playing; the scrubber is hidden for every remote
   * state except the one that brings back the local controls.
   */
  private void subscribeToRemoteMediaClientStateChanged() {
    addSubscriptions(
        Observable.combineLatest(getPlayerStateObservable(), getChromeCastHelper()
            .getRemoteMediaClientStateObservable(), new PairUp<PlayerState, Integer>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, Integer>>() {
              @Override public void onNext(Tuple2<PlayerState, Integer> tuple) {
                PlayerState musicServicePlayerState = tuple.getA();
                int remoteMediaState = tuple.getB();

                switch (remoteMediaState) {
                  case MediaStatus.PLAYER_STATE_PLAYING:
                    if (musicServicePlayerState == PlayerState.PLAYING) {
                      getServiceClient().closeMusicServiceNotification(FilePlayerActivity.this);
                    }
                    showChromeCastButtonGroup();
                    showCastStopButton();
                    toggleScrubber(false);
                    castPauseBtn.setVisibility(View.VISIBLE);
                    break;
                  case MediaStatus.PLAYER_STATE_PAUSED:
                  case MediaStatus.PLAYER_STATE_IDLE:
                    showCastPlayButton();
                    toggleScrubber(false);
                    break;
                  case -999:
                    // Back to the local player controls
                    showMusicServiceButtonGroup();
                    toggleScrubber(true);
                    break;
                  default:
                    showCastLoadingSpinner();
                    toggleScrubber(false);
                    break;
                }
              }
            }));
  }

  /**
   * INVISIBLE keeps the scrubber's layout space reserved, unlike GONE, so the hidden case does not
   * change the layout size.
   */
  private void toggleScrubber(boolean shouldShow) {
    if (shouldShow) {
      scrubberLayout.setVisibility(View.VISIBLE);
    } else {
      scrubberLayout.setVisibility(View.INVISIBLE);
    }
  }

  private void setUpFloatingSharingButtonColor() {
    // Tints the menu and both action buttons with the primary colour of the current product and
    // station; Color.rgb builds an opaque colour, and pressed uses the same value as normal, so
    // presses give no colour change.
    addSubscriptions(getProductWithStationsObs().subscribe(
        new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
          @Override public void onNext(Tuple2<Product, Station> tuple) {
            Colour colour = getPrimaryColor(tuple.getA(), tuple.getB());
            int colorNormal = Color.rgb(colour.getR(), colour.getG(), colour.getB());
            floatingActionsMenu.setMenuButtonColorNormal(colorNormal);
            floatingActionsMenu.setIconAnimated(false);
            floatingActionsMenu.setMenuButtonColorPressed(colorNormal);
            shareActionButton.setColorNormal((colorNormal));
            shareActionButton.setColorPressed(colorNormal);
            playQueueButton.setColorNormal((colorNormal));
            playQueueButton.setColorPressed(colorNormal);
          }
        }));
  }

  /**
   * Pairs each share click with the latest playlist and item and passes it to the share subject,
   * which feeds the background URL-building pipeline.
   */
  private void subscribeSharingButtonClicks(
      Observable<Tuple2<Playlist, PlaylistItem>> shareButtonObservable) {
    addSubscriptions(
        ObservableOps.mergeLatestWithClickstream(shareActionButtonObs, shareButtonObservable)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Playlist, PlaylistItem>>() {
              @Override public void onNext(Tuple2<Playlist, PlaylistItem> tuple) {
                sharePlaylistItemSubject.onNext(tuple);
              }
            }));
  }

  private void subscribeToObleno() {
    // distinct drops any display equal to one already emitted during this subscription, so the
    // same companion window is not opened again until the subscription is rebuilt.
    oblenoDisplaySubscription = oblenoInfoObs.distinct()
        .subscribe(new OblenoWindowSubscriber(this, OblenoCompanionDialogActivity.class));
  }

  @Override
  public int getBackgroundImageViewId() {
    return R.id.player__img_bg;
  }

  @Override
  public int getLayoutId() {
    return R.layout.file_player_layout;
  }

  @Override
  public int getToolbarId() {
    return R.id.toolbar;
  }

  @Override
  public int getTitleTextViewId() {
    return -1;
  }

  /**
   * Snapshot of the current item, local player state and Obleno configuration taken together from
   * playerStateObservable; the item is read from a successful current queue item, and the
   * configuration may be null.
   */
  private class FilePlayerState {
    PlaylistItem item;
    PlayerState status;
    OblenoConfiguration configuration;

    public FilePlayerState(PlaylistItem item, PlayerState status,
        OblenoConfiguration configuration) {
      this.item = item;
      this.status = status;
      this.configuration = configuration;
    }

    public PlaylistItem getItem() {
      return item;
    }

    public PlayerState getStatus() {
      return status;
    }

    public OblenoConfiguration getOblenoConfiguration() {
      return configuration;
    }
  }
}
