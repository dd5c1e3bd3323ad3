/*
 * Drives the live-stream player screen by joining stations, Obleno zones, player state, user
 * profile, product and the selected item into StreamPlayerState snapshots and acting on them.
 * onCreate binds the buttons and services. Each onResume rebuilds every observable and subscribes
 * the shortcut visibility and colour logic, the share, DJ, programme, prayer, phone and queue
 * shortcuts, the play and stop buttons, song metadata, Cast state and the active programme label.
 * Every subscription except the Obleno one goes through addSubscriptions; the Obleno subscription
 * lives in its own field and onStop ends it. The nested classes carry combined values between
 * stages.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.FacebookSdk;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.cast.MediaStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func6;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoCompanionDisplay;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.adwizz.OblenoParams;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.DJsObservable;
import sg.vallavio.config.listeners.PlaylistsObservable;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.listeners.ProgrammesObservable;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.programmes.Showtime;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.common.obleno.OblenoWindowSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.utils.ShowtimeUtils;
import sg.vallavio.laylio.playqueue.PlayQueueListActivity;
import sg.vallavio.utils.ImageFinder;

public class StreamPlayerActivity extends PlayerActivity {

	/**
	 * Shortcut buttons inside the floating menu, bound in initViews. Their visibility follows the
	 * content streams built in onResume, and their pressed colour follows the station's primary
	 * colour.
	 */
	private FloatingActionButton djsShortcut;
	private FloatingActionButton programmesShortcut;
	private FloatingActionButton callToPrayerShortcut;
	private FloatingActionButton callStationShortcut;
	private FloatingActionButton playQueueShortcut;

	/**
	 * Holds the shortcuts. It is hidden, and shareActionButton shown instead, when the playing
	 * station has no DJs, programmes, prayer infos, playlists or phone number.
	 */
	private FloatingActionMenu floatingActionsMenu;

	/**
	 * Clicks from either share button, each turned into a StreamPlayerState so the share text can
	 * name the station.
	 */
	private Observable<StreamPlayerState> shareShortcutObservable;
	private Observable<View> djsShortcutObservable;
	private Observable<View> programmesShortcutObservable;
	/**
	 * Programme lists looked up by the playing station id when choosing the active programme
	 * label.
	 */
	private Observable<Map<String, List<Programme>>> programObservable;
	private Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable;
	private Observable<Map<String, List<Playlist>>> playlistsObservable;
	/**
	 * Built by toHasContentObservable. The map holds at most one entry, the playing station's DJ
	 * ids, and is empty when DJs are not enabled or not present for that station.
	 */
	private Observable<Map<String, List<String>>> hasDJsObservable;
	private PowerManager powerManager;
	/**
	 * Loaded from preferences on every resume, so once the battery dialog has been shown it never
	 * shows again, even after a restart.
	 */
	private boolean isBatteryOptimizationAlertDisplayed;
	private SharedPreferences sharedPreferences;
	private Observable<Map<String, List<String>>> djsObservable;
	private Observable<Map<String, List<String>>> hasProgrammesObservable;
	private Observable<Map<String, List<String>>> programmesObservable;
	/**
	 * True only when the selected item is a station and that station has a non-empty prayer info
	 * list.
	 */
	private Observable<Boolean> hasCallToPrayerObservable;
	/**
	 * Phone number of the playing station, or an empty string when it has none. An empty value
	 * hides the call shortcut and counts as no content for the menu.
	 */
	private Observable<String> hasStationTelObservable;
	/**
	 * Result of toHasPlaylistsObservable; drives the play queue shortcut and the menu's
	 * visibility.
	 */
	private Observable<Boolean> hasPlaylistsObservable;
	private FloatingActionButton shareActionButton;
	private FloatingActionButton shareShortcut;
	private Observable<View> callToPrayerShortcutClickObservable;
	private Observable<View> callStationShortcutClickObservable;
	private Observable<View> playQueueShortClickObservable;
	private Observable<OblenoCompanionDisplay> oblenoInfoObservable;
	/**
	 * Kept apart from the shared subscription set so that onStop can end it and onResume can tell
	 * whether it is still live.
	 */
	private Subscription oblenoDisplaySubscription;
	/**
	 * Defaults to true. A false "device_has_network" extra stops subscribeToInitialState from
	 * starting playback on its own.
	 */
	private boolean hasNetwork = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// A missing extra keeps the default of true.
			hasNetwork = getIntent().getBooleanExtra("device_has_network", true);
		}
		FacebookSdk.sdkInitialize(this);
		// The buttons must be bound before onResume, because initObservables builds click streams
		// from these fields and the setup methods change their visibility and colours.
		initViews();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Tells the service client which activity the notification belongs to and whether the
		// notification shows buttons, taken from a boolean resource.
		getServiceClient().setNotificationAttributes(getLocalClassName(), getResources().getBoolean(R.bool.use_notification_buttons));
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

	}

	/**
	 * findViewById returns null for an id missing from the layout, and the later setVisibility and
	 * colour calls would then fail, so each id must exist in R.layout.player_layout.
	 */
	private void initViews() {
		djsShortcut = (FloatingActionButton) findViewById(R.id.djs_fab);
		programmesShortcut = (FloatingActionButton) findViewById(R.id.shows_fab);
		floatingActionsMenu = (FloatingActionMenu) findViewById(R.id.menu2);
		shareActionButton = (FloatingActionButton) findViewById(R.id.share_fab_big);
		shareShortcut = (FloatingActionButton) findViewById(R.id.share_fab);
		callToPrayerShortcut = (FloatingActionButton) findViewById(R.id.call_to_prayer_fab);
		callStationShortcut = (FloatingActionButton) findViewById(R.id.phone_fab);
		playQueueShortcut = (FloatingActionButton) findViewById(R.id.playqueue_fab);
	}

	/**
	 * Rebuilt on every resume, so each field points to fresh streams before onResume combines
	 * them. Click and id streams move to the main thread because their subscribers touch views.
	 */
	private void initObservables() {
		String authority = getResources().getString(R.string.contentprovider_authority);
		oblenoInfoObservable = getServiceClient().getOblenoCompanionDisplayObs()
		                                          .observeOn(AndroidSchedulers.mainThread());
		// selectAllIds yields maps from a key to a list of ids; consumers look up the playing
		// station id in them.
		djsObservable = new DJsObservable(authority).selectAllIds(this, getSupportLoaderManager()).observeOn(AndroidSchedulers.mainThread());
		programmesObservable = new ProgrammesObservable(authority).selectAllIds(this, getSupportLoaderManager()).observeOn
				(AndroidSchedulers.mainThread());
		djsShortcutObservable = ObservableOps.clicks(djsShortcut).observeOn(AndroidSchedulers.mainThread());
		programmesShortcutObservable = ObservableOps.clicks(programmesShortcut).observeOn(AndroidSchedulers.mainThread());
		callToPrayerShortcutClickObservable = ObservableOps.clicks(callToPrayerShortcut).observeOn(AndroidSchedulers.mainThread());
		callStationShortcutClickObservable = ObservableOps.clicks(callStationShortcut).observeOn(AndroidSchedulers.mainThread());
		playQueueShortClickObservable = ObservableOps.clicks(playQueueShortcut).observeOn(AndroidSchedulers.mainThread());
		// No observeOn here; the label stream that consumes it moves to the main thread after
		// combining.
		programObservable = new ProgrammesObservable(authority).create(this, getSupportLoaderManager());
		// distinctUntilChanged drops a reload that produces an equal map, so the prayer and
		// playlist flags are not recomputed for unchanged data.
		prayerInfosObservable = new PrayerInfosObservable(authority).create(getApplicationContext(), getSupportLoaderManager())
				.distinctUntilChanged();
		playlistsObservable = new PlaylistsObservable(authority).create(getApplicationContext(), getSupportLoaderManager()).distinctUntilChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must come first: every observable used below is read from the fields this call assigns.
		initObservables();
		// Recorded on every resume, not only the first.
		playbackTracker.trackStreamPlayerView();
		// The strings "djs" and "programmes" must match the names in the enabled-content sets, or
		// the shortcut stays hidden.
		hasDJsObservable = toHasContentObservable("djs", djsObservable, getSelectedItemHelper().getSelectedItemObservable())
				.observeOn(AndroidSchedulers.mainThread());
		hasProgrammesObservable = toHasContentObservable("programmes", programmesObservable, getSelectedItemHelper().getSelectedItemObservable())
				.observeOn(AndroidSchedulers.mainThread());
		hasCallToPrayerObservable = mapPrayerInfosWithSelectedStationIdToObs(prayerInfosObservable, getSelectedItemHelper()
				.getSelectedItemObservable());
		// "audioplaylists" is checked in the enabled set stored under the product id, not under
		// the station id.
		hasPlaylistsObservable = toHasPlaylistsObservable("audioplaylists", playlistsObservable, getSelectedItemHelper().getSelectedItemObservable());
		// Coordinates are stored as strings. When a key is absent the default is the string form
		// of NaN, which Double.valueOf parses back to NaN, so the Obleno params then carry NaN
		// coordinates.
		double latitude = Double.valueOf(sharedPreferences.getString("shared_latitude", String.valueOf(Double.NaN)));
		double longitude = Double.valueOf(sharedPreferences.getString("shared_longitude", String.valueOf(Double.NaN)));
		// Reread each resume so a flag written by checkBatteryOptimizationAndDisplayAlert in an
		// earlier session is honoured.
		isBatteryOptimizationAlertDisplayed = sharedPreferences.getBoolean("is_battery_optimization_dialog_displayed", false);

		// Walks the stations for the playing id and returns the first matching station's tel when
		// its contact and tel are both present and non-empty. For example, playing "s1" whose
		// contact tel is "555" gives "555"; no matching station, a null contact or a blank tel
		// gives "".
		hasStationTelObservable = getSelectedItemWithStationObs().map(new Func1<Tuple2<SelectedItem, List<Station>>, String>() {
			@Override
			public String call(Tuple2<SelectedItem, List<Station>> item2) {
				String stationId = item2.getA().getPlayingStationId();
				for (Station station : item2.getB()) {
					if (station.getId().equals(stationId)) {
						if (station.getContact() != null && !station.getContact().isEmpty()) {
							String tel = station.getContact().getTel();
							if (tel != null && !tel.isEmpty()) {
								return tel;
							}
						}
					}
				}

				return "";
			}
		});

		// Must run after all five has* fields above are assigned, since it combines them;
		// combineLatest stays silent until every one of them has emitted.
		setupFloatingMenuVisibility(getSelectedItemHelper().getSelectedItemObservable());
		// Colours come from productWithStationsObs, which does not depend on the observables built
		// here.
		setupFloatingMenuColors();
		// Each map is a new HashMap, and map equality compares entries, so distinctUntilChanged
		// suppresses repeats with the same ids and the visibility is only reset on a real change.
		addSubscriptions(hasDJsObservable.distinctUntilChanged().subscribe(new SetVisibilityFromAssociatedContentSubscriber(djsShortcut)));
		addSubscriptions(hasProgrammesObservable.distinctUntilChanged().subscribe(new SetVisibilityFromAssociatedContentSubscriber(programmesShortcut)));
		setupCallStationShortcutVisibility();
		setupCallToPrayerShortcutVisibility();
		setupPlayQueueButtonShortcutVisibility();
		// A DJ click opens DJsDetailActivity when the station has exactly one DJ and DJsActivity
		// when it has several.
		subscribeToOptionMenuClicks(hasDJsObservable, djsShortcutObservable, getSelectedItemHelper().getSelectedItemObservable(), DJsDetailActivity.class,
				DJsActivity.class);
		// The same rule for programmes: one programme opens its detail, several open the list.
		subscribeToOptionMenuClicks(hasProgrammesObservable, programmesShortcutObservable, getSelectedItemHelper().getSelectedItemObservable(),
				ProgrammesDetailActivity.class, ProgrammesFragmentsActivity.class);
		subscribeToCallToPrayerShortcutClick();

		// The central stream. It emits a StreamPlayerState whenever stations, Obleno zones,
		// player state, profile, product or selection change, and only after all six have emitted
		// at least once. The share, play, stop, song, initial-state and programme-label streams
		// all hang off it.
		Observable<StreamPlayerState> stationIdoObservable = Observable.combineLatest(getStationsObservable(), getOblenoZonesObservable

				(), getPlayerStateObservable(), getUserProfileObservable(), getProductObservable(), getSelectedItemHelper()
				.getSelectedItemObservable(), new Func6<List<Station>, Map<String, OblenoZones>, PlayerState, UserProfile, Product, SelectedItem,
				StreamPlayerState>
				() {
			@Override
			public StreamPlayerState call(

					List<Station> stations, Map<String, OblenoZones> stringOblenoZonesMap, PlayerState
					state, UserProfile profile, Product product, SelectedItem put) {
				// Returns null when the playing station id matches none of the stations.
				// Such nulls are filtered out below, since subscribers dereference getStation().
				String id = put.getPlayingStationId();
				// The first station whose id equals the playing id wins; the Obleno params are
				// built only for that station.
				for (Station station : stations) {
					if (station.getId().equals(id)) {
						// Combines the profile's id, gender and date of birth, the product tags,
						// the station's languages, the player id and the coordinates read above.
						OblenoParams params = new OblenoParams(profile.getId(), id, profile.getGender(), profile.getDob(), product
								.getTags(), station.getLanguages(), true, getPlayerId(), latitude, longitude, null, "");

						// A station with no entry in the zones map gets null passed into its
						// OblenoConfiguration.
						return new StreamPlayerState(station, new OblenoConfiguration(stringOblenoZonesMap.get(id), params), state);
					}
				}

				return null;
			}
		}).filter(new NonNullFilter()).observeOn(AndroidSchedulers.mainThread());

		// The share subscription is built from the same combined stream so shared text always
		// names the current station.
		subscribeToShareShortcutClick(stationIdoObservable);
		// Play clicks are merged with the latest snapshot, so the play subscriber receives a
		// StreamPlayerState rather than a view.
		Observable<StreamPlayerState> streamPlayerStateObservable = ObservableOps.mergeLatestWithClickstream(getPlayButtonObservable(),
				stationIdoObservable)
		                                                                         .observeOn(AndroidSchedulers.mainThread());
		// distinctUntilChanged keeps the same song from redrawing; because of combineLatest a new
		// snapshot still re-emits with the last song, so the metadata refreshes when the station
		// changes.
		Observable<SongWithPlayerState> songObservable = Observable.combineLatest(getServiceClient().getSongObservable().distinctUntilChanged(),
				stationIdoObservable, new
								Func2<Song, StreamPlayerState, SongWithPlayerState>() {
									@Override
									public SongWithPlayerState call(Song song, StreamPlayerState station) {
										return new SongWithPlayerState(song, station);
									}
								})
		                                                           .observeOn(AndroidSchedulers.mainThread());
		// Stop clicks are merged with the latest snapshot in the same way, so the stop tracker
		// knows which station was playing.
		Observable<StreamPlayerState> stopButtonObservable = ObservableOps.mergeLatestWithClickstream(getStopButtonObservable(), stationIdoObservable)
		                                                                  .observeOn(AndroidSchedulers.mainThread());

		// Only distinct player states pass, but a change of selection or stations also re-emits,
		// so the PLAYING branch below can run again for the same state.
		Observable<Tuple2<PlayerState, Tuple2<SelectedItem, List<Station>>>> stateObservable = Observable.combineLatest(getPlayerStateObservable()
		                                                                                                                       .distinctUntilChanged(),
				getSelectedItemWithStationObs
						(),
				new PairUp<PlayerState, Tuple2<SelectedItem, List<Station>>>());

		addSubscriptions(stateObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, Tuple2<SelectedItem, List<Station>>>>() {
			@Override
			public void onNext(Tuple2<PlayerState, Tuple2<SelectedItem, List<Station>>> result) {
				PlayerState state = result.getA();
				// Every station whose id matches the playing id is tracked, both as a start and
				// for the periodic tracking that polls through the service client.
				if (state == PlayerState.PLAYING) {
					for (Station station : result.getB().getB()) {
						if (station.getId().equals(result.getB().getA().getPlayingStationId())) {
							playbackTracker.trackPlaybackStart(station.getId(), station.getName());
							playbackTracker.trackStreamPlayerAtFixedPeriod(station.getId(), station.getName(), getServiceClient());
						}
					}
				}
			}
		}));

		// Resolves the playing Station for the Cast subscribers. Unmatched ids give null, which
		// the filter drops, and distinctUntilChanged keeps the same station from restarting Cast
		// playback.
		Observable<Station> playingStationObservable = getSelectedItemWithStationObs().map(new Func1<Tuple2<SelectedItem, List<Station>>, Station>() {
			@Override
			public Station call(Tuple2<SelectedItem, List<Station>> result) {
				String id = result.getA().getPlayingStationId();
				for (Station station : result.getB()) {
					if (station.getId().equals(id)) {
						return station;
					}
				}
				return null;
			}
		}).filter(new NonNullFilter()).distinctUntilChanged();
		// From here on the order only decides the order in which the subscriptions are added; each
		// reacts to its own streams.
		subscribeToCastStateChanged(getChromeCastHelper().getCastStateObservable(), playingStationObservable);
		subscribeToCastPlayBtnClick(playingStationObservable);
		subscribeToCastStopBtnClick();
		subscribeToRemoteMediaClientStateChanged();
		subscribeToPlayButtonClicks(streamPlayerStateObservable);
		subscribeToStopButtonClicks(stopButtonObservable);
		subscribeToSongChanges(songObservable);
		subscribeToInitialState(stationIdoObservable);
		setupUpActiveProgrammeLabel(getSelectedItemHelper().getSelectedItemObservable(), stationIdoObservable);
		subscribeToCallStationShortcutClick(hasStationTelObservable);
		// The Obleno subscription is not held in the shared subscription set. It is guarded here
		// so that a resume without a preceding stop does not subscribe twice, and onStop is what
		// ends it.
		if (oblenoDisplaySubscription == null || oblenoDisplaySubscription.isUnsubscribed()) {
			subscribeToObleno();
		}
		// Runs last among the UI setup, so the dialog appears over a screen that has already been
		// wired.
		checkBatteryOptimizationAndDisplayAlert();
		subscribeToPlayQueueShortcutClick();
	}

	@Override
	protected void onStop() {
		// Only the Obleno subscription is released here. The others were added through
		// addSubscriptions.
		super.onStop();
		// Null until the first onResume has subscribed.
		if (oblenoDisplaySubscription != null) {
			oblenoDisplaySubscription.unsubscribe();
		}
	}

	/**
	 * Order is track stop, show spinner, then ask the service to stop, so the stop is tracked even
	 * if the service call fails.
	 */
	private void subscribeToStopButtonClicks(Observable<StreamPlayerState> stopButtonObservable) {
		addSubscriptions(stopButtonObservable.subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
			@Override
			public void onNext(StreamPlayerState streamPlayerState) {
				playbackTracker.trackPlaybackStop(streamPlayerState.getStation().getId(), streamPlayerState.getStation().getName());
				showLoadingSpinner();
				getServiceClient().stop();
			}
		}));
	}

	/**
	 * isIgnoringBatteryOptimizations exists only from API 23, hence the version check. The dialog
	 * shows only while the app is still optimized and the stored flag is false.
	 */
	private void checkBatteryOptimizationAndDisplayAlert() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !powerManager.isIgnoringBatteryOptimizations(getPackageName()) &&
				!isBatteryOptimizationAlertDisplayed) {
			// Opens the system settings list for battery optimization, not a request for this
			// package.
			final Intent batteryOptimizationIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			new AlertDialog.Builder(StreamPlayerActivity.this)
					.setTitle(getResources().getString(R.string.battery_optimization_alert_title))
					.setMessage(getResources().getString(R.string.battery_optimization_alert_msg, getResources().getString(R.string.app_name)))
					.setPositiveButton(R.string.alert_check_setting_positive_btn,

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Launches settings, then dismisses; either button closes the
									// dialog.
									StreamPlayerActivity.this.startActivity(batteryOptimizationIntent);
									dialogInterface.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).show();
			// Written as soon as the dialog is shown, whichever button is pressed or if it is
			// dismissed, so the prompt is never shown again.
			sharedPreferences.edit().putBoolean("is_battery_optimization_dialog_displayed", true).apply();
		}
	}

	/**
	 * The label is the name of the first programme, in list order, that has a showtime active now,
	 * else the station name. For example, with programmes Morning (06:00–10:00) and Drive
	 * (16:00–19:00) at 17:00 the label is "Drive"; at 12:00 it is the station name.
	 */
	private void setupUpActiveProgrammeLabel(Observable<SelectedItem> selectedItemObservable, Observable<StreamPlayerState> stationIdoObservable) {
		Observable<String> activeProgrammeLabelObservable = Observable.combineLatest(stationIdoObservable, programObservable, selectedItemObservable,
				new Func3<StreamPlayerState, Map<String, List<Programme>>, SelectedItem, String>() {
					@Override
					public String call(StreamPlayerState station, Map<String, List<Programme>> result, SelectedItem currentPlayingStationId) {
						// The playing id comes from the selected item rather than from the
						// snapshot's station, although both refer to the playing station.
						String id = currentPlayingStationId.getPlayingStationId();
						if (result.containsKey(id)) {
							for (Programme program : result.get(id)) {
								for (Showtime showtime : program.getShowtimes()) {
									// The current time is taken when the combined stream emits, so
									// the result only changes when one of the three inputs emits.
									if (ShowtimeUtils.isActiveShowtime(new DateTime(), showtime)) {
										return program.getName();
									}
								}
							}
						}
						// Also reached when the programme map has no entry for the station.
						return station.getStation().getName();
					}
				}).observeOn(AndroidSchedulers.mainThread());
		// The label also feeds the minute tick set up next.
		addSubscriptions(activeProgrammeLabelObservable.subscribe(new ActiveProgrammeLabelUpdateSubscription()));
		subscribeToPeriodicCheckForActiveProgramme(activeProgrammeLabelObservable);
	}

	/**
	 * The number is placed in the data of an ACTION_DIAL intent as a tel: URI. The shortcut is hidden
	 * while the number is empty, so clicks normally carry a non-empty value.
	 */
	private void subscribeToCallStationShortcutClick(Observable<String> hasStationTelObservable) {
		// Click values are replaced by the latest number, so onNext receives the tel string.
		addSubscriptions(ObservableOps.mergeLatestWithClickstream(callStationShortcutClickObservable, hasStationTelObservable).subscribe(new
				CrashlyticsLoggingSubscriber<String>() {
			@Override
			public void onNext(String tel) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tel));
				StreamPlayerActivity.this.startActivity(intent);
			}
		}));
	}

	/**
	 * Once a minute, and first after one minute, the tick re-emits the latest label string
	 * unchanged through the same label subscriber; the label itself is recomputed only when its
	 * own inputs emit.
	 */
	private void subscribeToPeriodicCheckForActiveProgramme(Observable<String> activeProgrammeLabelObservable) {
		addSubscriptions(Observable.combineLatest(Observable.interval(1, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()),
				activeProgrammeLabelObservable, new Func2<Long, String, String>() {
					@Override
					public String call(Long refire, String data) {
						return data;
					}
				}).subscribe(new ActiveProgrammeLabelUpdateSubscription()));
	}

	/**
	 * Pairs the Cast state with the playing station and acts only when the pair changes. Any state
	 * other than the two below brings back the local music-service buttons.
	 */
	private void subscribeToCastStateChanged(Observable<Integer> castStateObservable, Observable<Station> playingStationObservable) {
		addSubscriptions(Observable.combineLatest(castStateObservable, playingStationObservable, new PairUp<Integer, Station>())
		                           .subscribeOn(AndroidSchedulers.mainThread())
		                           .distinctUntilChanged()
		                           .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Station>>() {
			                           @Override
			                           public void onNext(Tuple2<Integer, Station> castStateAndPlayingStation) {
				                           int castState = castStateAndPlayingStation.getA();
				                           Station playingStation = castStateAndPlayingStation.getB();
				                           // 4: cast session connected, 3: cast session connecting
				                           if (castState == 4) {
					                           // Starting Cast playback of the current station
					                           // happens only once a session is connected; a
					                           // connecting session just shows the Cast controls
					                           // with a spinner.
					                           getChromeCastHelper().play(playingStation);
					                           showChromeCastButtonGroup();
					                           showCastLoadingSpinner();
				                           } else if (castState == 3) {
					                           showChromeCastButtonGroup();
					                           showCastLoadingSpinner();
				                           } else {
					                           showMusicServiceButtonGroup();
				                           }
			                           }
		                           }));
	}

	/**
	 * Because this uses combineLatest, a later change of playing station after a click re-emits
	 * with the last click and sends the new station to Cast as well.
	 */
	private void subscribeToCastPlayBtnClick(Observable<Station> playingStationObservable) {
		addSubscriptions(Observable.combineLatest(this.getCastPlayBtnObservable(), playingStationObservable, new PairUp<View, Station>())
		                           .subscribeOn(AndroidSchedulers.mainThread())
		                           .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<View, Station>>() {
			                           @Override
			                           public void onNext(Tuple2<View, Station> viewAndPlayingStation) {
				                           getChromeCastHelper().play(viewAndPlayingStation.getB());
				                           showCastLoadingSpinner();
			                           }
		                           }));
	}

	private void subscribeToCastStopBtnClick() {
		addSubscriptions(getCastStopBtnObservable().subscribe(new CrashlyticsLoggingSubscriber<View>() {
			@Override
			public void onNext(View view) {
				// The Cast stop button pauses the Cast session rather than stopping it, and shows
				// the spinner until the remote state changes.
				getChromeCastHelper().pause();
				showCastLoadingSpinner();
			}
		}));
	}

	/**
	 * Combines the local player state with the Cast remote client state so the buttons follow the
	 * Cast player while a session is active.
	 */
	private void subscribeToRemoteMediaClientStateChanged() {
		addSubscriptions(Observable.combineLatest(getPlayerStateObservable(), getChromeCastHelper().getRemoteMediaClientStateObservable(),
				new PairUp<PlayerState, Integer>())
		                           .observeOn(AndroidSchedulers.mainThread())
		                           .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PlayerState, Integer>>() {
			                           @Override
			                           public void onNext(Tuple2<PlayerState, Integer> playerStateAndStreamPlayerState) {
				                           PlayerState musicServiceState = playerStateAndStreamPlayerState.getA();
				                           int castPlayerState = playerStateAndStreamPlayerState.getB();
				                           // While Cast is playing, the local notification is
				                           // closed if the local service is PLAYING or CREATED,
				                           // and the Cast stop button is shown.
				                           if (castPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
					                           if (musicServiceState == PlayerState.PLAYING || musicServiceState == PlayerState.CREATED) {
						                           getServiceClient().closeMusicServiceNotification(StreamPlayerActivity.this);
					                           }
					                           showChromeCastButtonGroup();
					                           showCastStopButton();
				                           } else if (castPlayerState == MediaStatus.PLAYER_STATE_IDLE || castPlayerState == MediaStatus.PLAYER_STATE_PAUSED) {
					                           showCastPlayButton();
				                           } else if (castPlayerState == -999) {
					                           showMusicServiceButtonGroup();
				                           } else {
					                           // Every other Cast player state shows the spinner.
					                           showCastLoadingSpinner();
				                           }
			                           }
		                           }));
	}

	/**
	 * True means there is nothing to list in the menu. For example, no DJs, programmes ["p1"], no
	 * prayer, no playlists and "" as tel give false: the menu is shown and the large share button
	 * hidden. With all five empty, only the large share button shows.
	 */
	private void setupFloatingMenuVisibility(Observable<SelectedItem> currentPlayingStationIdObservable) {
		addSubscriptions(Observable.combineLatest(hasDJsObservable, hasProgrammesObservable, hasCallToPrayerObservable, hasPlaylistsObservable,
				hasStationTelObservable, currentPlayingStationIdObservable,
				new Func6<Map<String, List<String>>, Map<String, List<String>>, Boolean, Boolean, String, SelectedItem, Boolean>() {
					@Override
					public Boolean call(Map<String, List<String>> hasDJs, Map<String, List<String>> hasProgrammes, Boolean hasCallToPrayer,
							Boolean hasPlaylists, String stationTel,
							SelectedItem currentPlayingStationId) {
						String playingStationId = currentPlayingStationId.getPlayingStationId();
						// The DJ and programme maps hold only the playing station's entry or
						// nothing, so a missing entry counts as an empty list.
						List<String> djIds = hasDJs.get(playingStationId) == null ? new ArrayList<String>() : hasDJs.get(playingStationId);
						List<String> proIds = hasProgrammes.get(playingStationId) == null ? new
								ArrayList<String>() : hasProgrammes.get(playingStationId);
						return djIds.isEmpty() && proIds.isEmpty() && !hasCallToPrayer && !hasPlaylists && stationTel.isEmpty();
					}
				}).subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
			@Override
			public void onNext(Boolean hasNoAssociatedContent) {
				if (hasNoAssociatedContent) {
					floatingActionsMenu.setVisibility(View.GONE);
					shareActionButton.setVisibility(View.VISIBLE);
				} else {
					floatingActionsMenu.setVisibility(View.VISIBLE);
					shareActionButton.setVisibility(View.GONE);
				}
			}
		}));
	}

	private void setupCallToPrayerShortcutVisibility() {
		addSubscriptions(hasCallToPrayerObservable.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
			@Override
			public void onNext(Boolean hasCallToPrayer) {
				if (hasCallToPrayer) {
					callToPrayerShortcut.setVisibility(View.VISIBLE);
				} else {
					callToPrayerShortcut.setVisibility(View.GONE);
				}
			}
		}));
	}

	private void setupPlayQueueButtonShortcutVisibility() {
		addSubscriptions(hasPlaylistsObservable.distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
			@Override
			public void onNext(Boolean hasPlaylists) {
				if (hasPlaylists) {
					playQueueShortcut.setVisibility(View.VISIBLE);
				} else {
					playQueueShortcut.setVisibility(View.GONE);
				}
			}
		}));
	}

	private void setupCallStationShortcutVisibility() {
		addSubscriptions(hasStationTelObservable.distinctUntilChanged().subscribe(new CrashlyticsLoggingSubscriber<String>() {
			@Override
			public void onNext(String stationTel) {
				if (!stationTel.isEmpty()) {
					callStationShortcut.setVisibility(View.VISIBLE);
				} else {
					callStationShortcut.setVisibility(View.GONE);
				}
			}
		}));
	}

	/**
	 * Colours every button with the primary colour chosen for the product and station. Color.rgb
	 * sets full alpha, so each component must be in 0..255.
	 */
	private void setupFloatingMenuColors() {
		addSubscriptions(productWithStationsObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
			@Override
			public void onNext(Tuple2<Product, Station> productAndStation) {
				Colour colour = getPrimaryColor(productAndStation.getA(), productAndStation.getB());
				int actualColor = Color.rgb(colour.getR(), colour.getG(), colour.getB());
				shareActionButton.setColorNormal(actualColor);
				floatingActionsMenu.setMenuButtonColorNormal(actualColor);
				// Turns off the menu icon's rotation animation when the colours are applied.
				floatingActionsMenu.setIconAnimated(false);
				floatingActionsMenu.setMenuButtonColorPressed(actualColor);
				shareActionButton.setColorPressed(actualColor);
				djsShortcut.setColorPressed(actualColor);
				shareShortcut.setColorPressed(actualColor);
				programmesShortcut.setColorPressed(actualColor);
				callToPrayerShortcut.setColorPressed(actualColor);
				callStationShortcut.setColorPressed(actualColor);
				playQueueShortcut.setColorPressed(actualColor);

				// The pressed colours are set by name above; this loop sets the normal colour on
				// every FloatingActionButton child of the menu, so shortcuts added to the layout
				// later are coloured too.
				for (int i = 0; i < floatingActionsMenu.getChildCount(); i++) {
					View view = floatingActionsMenu.getChildAt(i);
					if (view != null && view instanceof FloatingActionButton) {
						((FloatingActionButton) view).setColorNormal(actualColor);
					}
				}
			}
		}));
	}

	private void subscribeToShareShortcutClick(Observable<StreamPlayerState>
			                                           stationObservable) {
		// Both share buttons feed one stream, so whichever is visible produces the same share.
		shareShortcutObservable = ObservableOps.mergeLatestWithClickstream(Observable.merge(ObservableOps.clicks(shareShortcut)
		                                                                                                 .observeOn(AndroidSchedulers
				                                                                                                 .mainThread()),
				ObservableOps
						.clicks(shareActionButton).observeOn(AndroidSchedulers.mainThread())), stationObservable);
		addSubscriptions(shareShortcutObservable.subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
			@Override
			public void onNext(StreamPlayerState stationColourep) {
				String shareTitle = getResources().getString(R.string.sharing_msg_title);
				Station station = stationColourep.getStation();
				String stationName = station.getName().trim();
				String trackName = getTrackLabel().getText().toString().trim();
				String artistName = getArtistLabel().getText().toString().trim();
				String programName = getActiveProgrammeLabel().getText().toString().trim();
				// When no song metadata is known, subscribeToSongChanges puts the station name in
				// the artist label, and the programme label falls back to " " plus the station
				// name, which trim turns into the station name. So an artist equal to the station
				// name means no song, and the same test on the programme label means no active
				// programme.
				boolean hasArtist = !artistName.equals(stationName);
				boolean hasProgamme = !programName.equals(stationName);
				// Song text wins over programme text, which wins over station text. For example,
				// artist "Artist A" on station "Radio One" gives the song message; artist and
				// programme both "Radio One" give the station message.
				String shareInfo = hasArtist ?
						getResources().getString(R.string.sharing_song_msg_detail, trackName, artistName, stationColourep.getStation().getName()) :
						hasProgamme ? getResources().getString(R.string.sharing_show_msg_detail, programName, station.getName()) :
								getResources().getString(R.string
										.sharing_station_msg_detail, station.getName());

				String downloadLink = getResources().getString(R.string.sharing_msg_download_link);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
				// The download link follows the message after a single space.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareInfo + " " + downloadLink);
				// The chooser lets the user pick the app; "Share via" is its title.
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		}));
	}

	/**
	 * A click is merged with the latest pair of content map and selected item, and the number of
	 * ids decides the screen. For example, {"s1": ["d7"]} while playing "s1" opens the detail
	 * activity with selected_item "d7" and selected_item_parent_id "s1".
	 */
	private void subscribeToOptionMenuClicks(Observable<Map<String, List<String>>> hasContentObservable, Observable<View> menuShortcutObservable,
			Observable<SelectedItem> currentlyPlayingStationIdObservable, final Class<? extends FragmentActivity>
																									 containerActivityClass, final Class<?
			extends
			FragmentActivity> listActivityClass) {
		addSubscriptions(ObservableOps.mergeLatestWithClickstream(menuShortcutObservable, Observable.combineLatest(hasContentObservable,
				currentlyPlayingStationIdObservable, new
								PairUp<Map<String, List<String>>, SelectedItem>()))
		                              .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Map<String, List<String>>, SelectedItem>>() {
			                              @Override
			                              public void onNext(Tuple2<Map<String, List<String>>, SelectedItem> menuChoiceResult) {
				                              String stationId = menuChoiceResult.getB().getPlayingStationId();
				                              Map<String, List<String>> stationIdToContentIds = menuChoiceResult.getA();
				                              // A missing key or an empty list does nothing,
				                              // though the shortcut should already be hidden then.
				                              if (stationIdToContentIds.containsKey(stationId)) {
					                              List<String> contentIds = stationIdToContentIds.get(stationId);
					                              if (!contentIds.isEmpty()) {
						                              if (contentIds.size() > 1) {
							                              // With several ids the list activity gets the
							                              // station id in both extras.
							                              Intent launchIntent =
									                              getLaunchIntent(listActivityClass, stationId, stationId);
							                              startActivity(launchIntent);
						                              } else {
							                              Intent launchIntent = getLaunchIntent(containerActivityClass, contentIds.get(0), stationId);
							                              startActivity(launchIntent);
						                              }
					                              }
				                              }
			                              }

			                              private Intent getLaunchIntent(Class<? extends FragmentActivity> menuActivity, String selectedItem,
					                              String currentStationId) {
				                              Intent intent = new Intent(StreamPlayerActivity.this, menuActivity);
				                              intent.putExtra("selected_item", selectedItem);
				                              intent.putExtra("selected_item_parent_id", currentStationId);
				                              return intent;
			                              }
		                              }));
	}

	/**
	 * Keeps the playing station's ids only when contentId is enabled for that station. For
	 * example, enabled {"s1": {"djs"}}, content {"s1": ["d1", "d2"]} and playing "s1" give {"s1":
	 * ["d1", "d2"]}; playing "s2" gives {}.
	 */
	@NonNull
	private Observable<Map<String, List<String>>> toHasContentObservable(final String contentId, Observable<Map<String, List<String>>>
			                                                                                             contentObservable,
			Observable<SelectedItem> currentlyPlayingStationId) {
		return Observable.combineLatest(getEnabledContentObservable(), contentObservable, currentlyPlayingStationId, new
				Func3<Map<String, Set<String>>, Map<String, List<String>>, SelectedItem, Map<String, List<String>>>() {
					@Override
					public Map<String, List<String>> call(Map<String, Set<String>> enableResults, Map<String, List<String>> results, SelectedItem
							currentPlayingStationId) {
						// A new map each emission, so the result never exposes other stations'
						// entries.
						Map<String, List<String>> finalResult = new HashMap<>();
						String playingStationId = currentPlayingStationId.getPlayingStationId();
						if (enableResults.containsKey(playingStationId) && enableResults.get(playingStationId).contains(contentId) && results
								.containsKey(playingStationId)) {
							finalResult.put(playingStationId, results.get(playingStationId));
						}
						return finalResult;
					}
				});
	}

	/**
	 * Tracks a start, shows the spinner, asks the service to play with the Obleno configuration,
	 * then tracks the play.
	 */
	private void subscribeToPlayButtonClicks(Observable<StreamPlayerState> streamPlayerObservable) {
		addSubscriptions(streamPlayerObservable.subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
			@Override
			public void onNext(StreamPlayerState stationAndConfig) {
				playbackTracker.trackPlaybackStart(stationAndConfig.getStation().getId(), stationAndConfig.getStation().getName());
				showLoadingSpinner();
				getServiceClient().play(stationAndConfig.getStation(), stationAndConfig.getConfiguration());
				playbackTracker.trackPlaybackPlay(stationAndConfig.getStation().getId(), stationAndConfig.getStation().getName());
			}
		}));
	}

	/**
	 * A song with a cover URL shows that cover, loaded by Picasso with a placeholder. A song
	 * without one, or no song at all, shows the station logo and the station name and description,
	 * overwriting the artist and track just set.
	 */
	private void subscribeToSongChanges(Observable<SongWithPlayerState> currentSongAndStationIdObservable) {
		addSubscriptions(currentSongAndStationIdObservable.subscribeOn(AndroidSchedulers.mainThread())
		                                                  .subscribe(new
				                                                             CrashlyticsLoggingSubscriber<SongWithPlayerState>() {
					                                                             @Override
					                                                             public void onNext(SongWithPlayerState songAndStation) {
						                                                             Song song = songAndStation.getSong();
						                                                             StreamPlayerState station = songAndStation.getState();
						                                                             if (song != null) {
							                                                             // Any received song, with or without a cover, stops
							                                                             // the cancellation timeout.
							                                                             stopCancellationTimeout();
							                                                             setSongMetadataText(song.getArtist(), song.getTrack());
							                                                             if ((song.getCoverUrl() == null || song.getCoverUrl()
							                                                                                                    .isEmpty())) {
								                                                             setAlbumartUsingStationLogo(station.getStation());
								                                                             setSongMetadataText(station.getStation().getName(),
										                                                             station.getStation().getDescription());
							                                                             } else {
								                                                             Picasso.get()
								                                                                    .load(song.getCoverUrl())
								                                                                    .placeholder(R.drawable.generic_img_albumart)
								                                                                    .into(getAlbumartImage());
							                                                             }
						                                                             } else {
							                                                             setAlbumartUsingStationLogo(station.getStation());
							                                                             setSongMetadataText(station.getStation().getName(),
									                                                             station.getStation().getDescription());
						                                                             }
					                                                             }
				                                                             }));

	}

	/**
	 * The subscriber is given the application context and the activity class it uses to show
	 * Obleno companion content.
	 */
	private void subscribeToObleno() {
		oblenoDisplaySubscription = oblenoInfoObservable.subscribe(new OblenoWindowSubscriber(getApplicationContext(),
				OblenoCompanionDialogActivity.class));
	}

	/**
	 * On the first StreamPlayerState it tints the spinner and the metadata bar with the station's
	 * primary colour. It also starts playback when the player was created, playing, finished or
	 * paused and the launching intent did not report a missing network. The alpha for the bar
	 * comes from R.integer.titlebar_opacity and is expected in 0..255.
	 */
	private void subscribeToInitialState(Observable<StreamPlayerState> stationIdoObservable) {
		// first() takes only the first resolved snapshot and then completes, so colours and the
		// automatic start happen once per resume, not on each later change.
		addSubscriptions(stationIdoObservable.first().subscribe(new CrashlyticsLoggingSubscriber<StreamPlayerState>() {
			@Override
			public void onNext(StreamPlayerState songAndStation) {
				PlayerState playerState = songAndStation.getCurrentState();
				Station station = songAndStation.getStation();
				OblenoConfiguration oblenoZones = songAndStation.getConfiguration();
				Colour colour = station.getColours().getPrimary();
				getLoadingSpinner().getIndeterminateDrawable()
				                   .setColorFilter(Color.rgb(colour.getR(), colour.getG(), colour.getB()),
						                   PorterDuff.Mode.SRC_ATOP);
				getPlayerMetadataView().setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity),
						colour.getR(), colour.getG(),
						colour.getB()));
				// Any other player state leaves playback to the user, as does a false hasNetwork.
				if ((playerState == PlayerState.CREATED || playerState == PlayerState.PLAYING || playerState == PlayerState.FINISHED || playerState
						== PlayerState.PAUSED) && hasNetwork) {
					getServiceClient().play(station, oblenoZones);
				}
			}
		}));
	}

	/**
	 * The click is replaced by the latest selected item. The prayer screen opens, with no extras,
	 * only when the playing station id is non-null and non-empty.
	 */
	private void subscribeToCallToPrayerShortcutClick() {
		addSubscriptions(ObservableOps.mergeLatestWithClickstream(callToPrayerShortcutClickObservable, getSelectedItemHelper()
				.getSelectedItemObservable())
		                              .subscribe(new CrashlyticsLoggingSubscriber<SelectedItem>() {
			                              @Override
			                              public void onNext(SelectedItem item) {
				                              if (item.getPlayingStationId() != null && !item.getPlayingStationId().isEmpty()) {
					                              Intent intent = new Intent(getApplicationContext(), CallToPrayerActivity.class);
					                              startActivity(intent);
				                              }
			                              }
		                              }));
	}

	private void subscribeToPlayQueueShortcutClick() {
		// Opens the play queue list with no extras.
		addSubscriptions(playQueueShortClickObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
			@Override
			public void onNext(View
					                   view) {
				Intent launchIntent = new Intent(getApplicationContext(), PlayQueueListActivity
						.class);
				startActivity(launchIntent);
			}
		}));
	}

	private void setAlbumartUsingStationLogo(Station station) {
		if (station != null) {
			// ImageFinder picks from the station's logos using the album art view's current size.
			// When it finds none, the album art keeps whatever it showed before.
			ImageFinder finder = new ImageFinder(station.getLogos());
			Image image = finder.findImage(getAlbumartImage().getWidth(), getAlbumartImage().getHeight());
			if (image != null) {
				Picasso.get().load(image.getUrl().toString()).placeholder(R.drawable.generic_img_albumart).into(getAlbumartImage());
			}
		}
	}

	/**
	 * True only for STATION playback with a non-empty prayer info list for the playing id; any
	 * other playback type gives false even when prayer data exists.
	 */
	private Observable<Boolean> mapPrayerInfosWithSelectedStationIdToObs(Observable<Map<String, List<PrayerInfo>>> prayerInfosObs, Observable<SelectedItem>
			currentlyPlayingStationIdObs) {
		return Observable.combineLatest(prayerInfosObs, currentlyPlayingStationIdObs, new Func2<Map<String, List<PrayerInfo>>, SelectedItem, Boolean>
				() {
					@Override
					public Boolean call(Map<String, List<PrayerInfo>> prayerResult, SelectedItem currentSelectedItem) {
						if (currentSelectedItem.getPlaybackType() == PlaybackType.STATION) {
							String playingStationId = currentSelectedItem.getPlayingStationId();
							if (prayerResult.containsKey(playingStationId) && !prayerResult.get(playingStationId).isEmpty()) {
								return true;
							}
						}
						return false;
					}
				});
	}

	/**
	 * Keyed by the product id from R.string.product_id rather than the station. It is false when
	 * the product has no enabled set, when that set lacks contentId, or when results hold the
	 * station's key but not the product's. Otherwise it depends on the first entry of results, and
	 * an empty results map gives false.
	 */
	private Observable<Boolean> toHasPlaylistsObservable(final String contentId, Observable<Map<String, List<sg.vallavio.config.playlists
			.Playlist>>> playlistObservable,
			Observable<SelectedItem> currentlyPlayingStationId) {
		return Observable.combineLatest(getEnabledContentObservable(), playlistObservable, currentlyPlayingStationId, new
				Func3<Map<String, Set<String>>, Map<String, List<sg.vallavio.config.playlists.Playlist>>, SelectedItem, Boolean>
				() {
					@Override
					public Boolean call(Map<String, Set<String>> enableResults, Map<String, List<sg.vallavio.config.playlists.Playlist>> results,
							SelectedItem currentPlayingStationId) {
						// Read on each emission, since the resource does not change while the app
						// runs.
						String productId = getString(R.string.product_id);
						String playingStationId = currentPlayingStationId.getPlayingStationId();
						if (enableResults.get(productId) != null) {
							if (!enableResults.get(productId).contains(contentId)) {
								return false;
							}
							if (!results.containsKey(productId) && results.containsKey(playingStationId)) {
								return false;
							}
							// only the first entry of the playlists map is inspected
							Iterator<Map.Entry<String, List<sg.vallavio.config.playlists.Playlist>>> iterator = results.entrySet().iterator();
							// Which entry comes first follows the map's own iteration order.
							if (iterator.hasNext()) {
								Map.Entry<String, List<sg.vallavio.config.playlists.Playlist>> stringListEntry = iterator.next();
								// For example, results {"prod": []} give false and {"prod": [p1]}
								// give true.
								if (stringListEntry.getKey().equals(productId) && stringListEntry.getValue().isEmpty()) {
									return false;
								}
								// A first entry for the playing station is true only when its list
								// is non-empty; a first entry under any other key gives true.
								return !stringListEntry.getKey().equals(playingStationId) || !stringListEntry.getValue().isEmpty();
							}
						}

						return false;
					}
				});
	}

	/**
	 * Artist goes to the artist label and track to the track label; the fallback callers pass the
	 * station name and description in that order.
	 */
	private void setSongMetadataText(String artist, String track) {
		getArtistLabel().setText(artist);
		getTrackLabel().setText(track);
	}


	/**
	 * Resource ids that the PlayerActivity base class uses to build this screen.
	 */
	@Override
	public int getBackgroundImageViewId() {
		return R.id.player__img_bg;
	}

	@Override
	public int getLayoutId() {
		return R.layout.player_layout;
	}

	@Override
	public int getTitleTextViewId() {
		// Returns -1 rather than a view id.
		return -1;
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	/**
	 * Snapshot of the playing station, its Obleno configuration and the player state at the time
	 * of emission. The fields are final and set once in the constructor.
	 */
	public class StreamPlayerState {

		private final Station station;
		private final OblenoConfiguration configuration;
		private final PlayerState currentState;

		/**
		 * The configuration may hold null zones when the station had no entry in the zones map.
		 */
		public StreamPlayerState(Station station, OblenoConfiguration configuration, PlayerState currentState) {
			this.station = station;
			this.configuration = configuration;
			this.currentState = currentState;
		}

		public Station getStation() {
			return station;
		}

		public OblenoConfiguration getConfiguration() {
			return configuration;
		}

		public PlayerState getCurrentState() {
			return currentState;
		}
	}

	/**
	 * Shared by the label stream and the minute tick. The leading space is what the share logic
	 * trims off before it compares the label with the station name.
	 */
	private class ActiveProgrammeLabelUpdateSubscription extends CrashlyticsLoggingSubscriber<String> {
		@Override
		public void onNext(String currentActiveProgrammeText) {
			getActiveProgrammeLabel().setText(" " + currentActiveProgrammeText);
		}
	}

	/**
	 * Pairs the latest song, which may be null, with the latest snapshot so the song handler can
	 * fall back to station details.
	 */
	private class SongWithPlayerState {
		private Song song;
		private StreamPlayerState station;


		public SongWithPlayerState(Song song, StreamPlayerState station) {
			this.song = song;
			this.station = station;
		}

		public Song getSong() {
			return song;
		}

		public StreamPlayerState getState() {
			return station;
		}
	}
}
