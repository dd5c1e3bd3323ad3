/*
 * Runs the app's launch and login screen: it starts background sync and location work, offers a
 * Facebook login or a skip, and may play a splash video ad before opening the next screen.
 * onCreate reads resource values, builds the helpers and views, and subscribes to Facebook login
 * events. onResume wires the reactive streams each time the screen is shown. Skip clicks, whether
 * from the user or triggered by a login, an alarm or disabled Facebook, are paired with the
 * stations and ad configuration, pass through the ad stream, and end in launchNextActivity. The
 * wasAdRequested and wasPlayingVideoAds flags carry ad state from one resume to the next.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.calltoprayer.CallToPrayerActivity;
import sg.vallavio.laylio.calltoprayer.Laylio1PrayerAlarmService;
import sg.vallavio.laylio.common.TupleGetB;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import sg.vallavio.laylio.common.login.LoginScreenBackgroundProcessManager;
import sg.vallavio.laylio.common.ops.SplashAdEventObservableOps;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleLayoutColorSubscriber;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsManager;
import sg.vallavio.laylio.common.splashvideo.SplashVideoAdsPlayer;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.common.subscriber.ProductImageAndPrivacyPolicyReadySubscriber;
import sg.vallavio.laylio.common.subscriber.ProductVersionSupportSubscriber;
import sg.vallavio.laylio.common.utils.AlertDialogUtils;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.SelectedItemHelper;

public class Laylio1LoginScreen extends FragmentActivityWithSubscriptions {

	/**
	 * Request code handed to the Play Services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Built from the app name plus "_android" in initResourcesValues, and passed as the player id
	 * when stations and ad configuration are requested.
	 */
	private String playerId;
	private FacebookHelper facebookHelper;
	private AbstractTracker tracker;
	private SelectedItemHelper selectedItemHelper;
	private ImageView backgroundImage, appLogo;
	private String productId, authority, radioactiveApiBaseUrl, syncAccountName, syncAccountType, orgId;
	private ProgressBar loadingCircle;
	private View fbLoginBtn;
	private LoginScreenBackgroundProcessManager loginScreenBackgroundProcessManager;
	private AdvertisingIdHelper adHelper;
	/**
	 * When useFacebook is false, onResume skips the login step on every resume.
	 * maintainSyncProcess is only forwarded to initSync.
	 */
	private boolean useFacebook, maintainSyncProcess;
	private long syncInterval;
	private TextView privacyPolicyLbl;
	private Observable<View> skipBtnClickObservable;
	private Observable<View> privacyPolicyLblClickObservable;
	private Button skipLoginBtn, splashSkipBtn;
	private TextView fbloginAndOutLbl;
	private RelativeLayout loginLayout, splashVideoFrame;
	private String radioactiveOblenoApiBaseUrl;
	private String radioactiveSongsApiBaseUrl;
	private String[] domainMappings;
	private MaterialRippleLayout loginRippleLayout;
	private MaterialRippleLayout skipRippleLayout;
	/**
	 * True unless the launching intent's action is "manual_login". A missing action also counts as
	 * a splash launch, because equals(null) is false.
	 */
	private boolean isSplash;
	/**
	 * Starts false and is set to true when an alarm launched the app; the onResume subscriber
	 * clicks Skip on true.
	 */
	private BehaviorSubject<Boolean> alarmReceivedSubjec;
	/**
	 * distinctUntilChanged stops an identical prayer map from starting the alarm service again.
	 */
	private Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable;
	private VideoView splashAdVideoView;
	private ProgressBar splashVideoLoadingCircle;
	private SplashVideoAdsPlayer videoAdsPlayer;
	private View loginView;

	/**
	 * Set when an ad reports STARTED. Together with wasPlayingVideoAds it makes a later resume
	 * resume the ad rather than request a new splash ad.
	 */
	private boolean wasAdRequested;
	/**
	 * Set when an ad is clicked, so that the resume after returning from the ad's target continues
	 * playback; cleared once resumed.
	 */
	private boolean wasPlayingVideoAds;
	private Observable<View> splashSkipBtnClickObs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the manager is built, since productId, authority, orgId and the sync
		// settings are read from resources here.
		initResourcesValues();

		loginScreenBackgroundProcessManager = new LoginScreenBackgroundProcessManager(this, productId, authority, orgId, getSupportLoaderManager());
		loginScreenBackgroundProcessManager.initSync(syncAccountName, syncAccountType, radioactiveApiBaseUrl, radioactiveOblenoApiBaseUrl, radioactiveSongsApiBaseUrl, syncInterval, maintainSyncProcess, domainMappings);
		loginScreenBackgroundProcessManager.requestLocationPermission(this, getString(R.string.location_request_explanation));
		loginScreenBackgroundProcessManager.storeCurrentLocationToPref();
		
		// The layout must be set before initViews, because findViewById returns views only from
		// the inflated layout.
		setContentView(R.layout.login_screen_layout);
		
		initViews();
		
		tracker = new TrackerFactory().getTracker(this);
		tracker.trackApplicationStart();
		
		selectedItemHelper = new SelectedItemHelper(getApplicationContext(), productId, authority);
		
		facebookHelper = new FacebookHelper(this);
		facebookHelper.startTrackingFacebookStatus();
		
		adHelper = new AdvertisingIdHelper(this);

		// Needs splashAdVideoView, which initViews assigns.
		videoAdsPlayer = new SplashVideoAdsPlayer(splashAdVideoView);

		if(!"manual_login".equals(getIntent().getAction())){
			isSplash = true;
		}else{
			isSplash = false;
		}
		
		if(facebookHelper.isLoggedInWithFacebook()) {
			fbloginAndOutLbl.setText(getResources().getString(R.string.logout_text));
		} else {
			fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
		}

		// Skip is hidden for manual launches, when Facebook is disabled, or when a Facebook login
		// already exists. It stays visible only on a splash launch that uses Facebook with no
		// login yet.
		if(isSplash){
			if(!useFacebook){
				skipLoginBtn.setVisibility(View.INVISIBLE);
			}else if(facebookHelper.isLoggedInWithFacebook()){
				skipLoginBtn.setVisibility(View.INVISIBLE);
			}
		}else{
			skipLoginBtn.setVisibility(View.INVISIBLE);
		}

		// Created once so that every onResume subscription listens to the same button.
		// Programmatic performClick calls also emit here.
		skipBtnClickObservable = ObservableOps.clicks(skipLoginBtn);
		privacyPolicyLblClickObservable = ObservableOps.clicks(privacyPolicyLbl);
		privacyPolicyLbl.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_label)));
				
		// A BehaviorSubject replays its latest value, so each onResume subscriber learns whether
		// an alarm started the app.
		alarmReceivedSubjec = BehaviorSubject.create(false);

		if(getIntent().getBooleanExtra("action alarm received start app", false)){		// wake the screen and show over the lock screen when started by an alarm
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			// Makes the onResume subscriber click Skip, so an alarm launch proceeds without user
			// input.
			alarmReceivedSubjec.onNext(true);
		}

		prayerInfosObservable = new PrayerInfosObservable(authority)
				.create(getApplicationContext(), getSupportLoaderManager()).distinctUntilChanged();

		// The extras are checked for null before the flag is read. The prayer screen opens on top
		// while this screen keeps loading.
		if(getIntent() != null && getIntent().getExtras() != null &&
				getIntent().getBooleanExtra("to_start_call_to_prayer_activity", false))
			startActivity(new Intent(getApplicationContext(), CallToPrayerActivity.class));

		splashSkipBtnClickObs = ObservableOps.clicks(splashSkipBtn);

		// Subscribed once, not on each resume: a login returns while this screen is paused, and its
		// success must still store the profile.
		facebookHelper.getFacebookLoginSuccessObservable().subscribe(new CrashlyticsLoggingSubscriber<Boolean>(){

			@Override
			public void onNext(Boolean success) {
				if(success){
					tracker.trackLoginWithFacebook();
					// After a successful login, the profile is stored, both buttons are hidden,
					// and Skip is clicked so the skip stream in onResume opens the next screen.
					addSubscription(loginScreenBackgroundProcessManager.updateUserProfile());
					fbLoginBtn.setVisibility(View.INVISIBLE);

					skipLoginBtn.setVisibility(View.INVISIBLE);
					// performClick fires the click listeners even though the button has just been
					// made invisible.
					skipLoginBtn.performClick();
				}
			}
			
		});

		// A token change to logged in also clicks Skip. It can coincide with the success path
		// above, and the take(1) on the skip stream keeps that to one navigation.
		facebookHelper.getAccessTokenChangedObservable().subscribe(new CrashlyticsLoggingSubscriber<Boolean>(){

			@Override
			public void onNext(Boolean isLoggedIn) {
				if(isLoggedIn){
					skipLoginBtn.performClick();
				}
			}

		});
	}

	private void initResourcesValues(){

		productId = getString(R.string.product_id);
		authority = getString(R.string.contentprovider_authority);
		playerId = getString(R.string.app_name) + "_android";
		
		syncAccountName = getString(R.string.sync_account_name);
		syncAccountType = getString(R.string.sync_account_type);
		radioactiveApiBaseUrl = getString(R.string.radioactive_api_base_url);
		radioactiveOblenoApiBaseUrl = getString(R.string.radioactive_obleno_api_base_url);
		radioactiveSongsApiBaseUrl = getString(R.string.radioactive_songs_api_base_url);
		
		// The integer resource is widened to long for initSync.
		syncInterval = getResources().getInteger(R.integer.sync_interval_in_seconds);
		maintainSyncProcess = getResources().getBoolean(R.bool.maintain_sync_process);
		useFacebook = getResources().getBoolean(R.bool.use_facebook);
		domainMappings = getResources().getStringArray(R.array.domain_mapping);
		orgId = getResources().getString(R.string.org_id);
	}
	
	
	private void initViews() {
		loginView = this.findViewById(R.id.login_screen);
		backgroundImage = (ImageView) this.findViewById(R.id.loading_screen__img_bg);
		appLogo = (ImageView) this.findViewById(R.id.img__app_logo);
		loadingCircle = (ProgressBar) this.findViewById(R.id.progressBar);
		// The spinner shows and the login layout stays gone until the product subscriber in
		// onResume, which is given both views, handles them.
		loadingCircle.setVisibility(View.VISIBLE);
		loginLayout = (RelativeLayout) this.findViewById(R.id.layout__fblogin);
		loginLayout.setVisibility(View.GONE);
		fbLoginBtn = this.findViewById(R.id.fblogin_view);
		loginRippleLayout = (MaterialRippleLayout) findViewById(R.id.ripple_fb_layout);
		skipLoginBtn = (Button) this.findViewById(R.id.img__btn_skiplogin);
		skipRippleLayout = (MaterialRippleLayout) findViewById(R.id.skip_login_ripple_layout);
		fbloginAndOutLbl = (TextView) this.findViewById(R.id.login_logout_text);

		privacyPolicyLbl = (TextView) this.findViewById(R.id.privacy_policy_lbl);

		splashVideoFrame = (RelativeLayout) this.findViewById(R.id.splash_video_frame);
		splashAdVideoView = (VideoView) this.findViewById(R.id.splash_video);
		splashVideoLoadingCircle = (ProgressBar) this.findViewById(R.id.splash_video_loading_circle);
		splashSkipBtn = (Button) this.findViewById(R.id.splash_video_skip_btn);
	}

	/**
	 * Returns true only when Play Services report 0. A user-resolvable error shows the resolution
	 * dialog; any other error finishes the activity. Both error cases return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// 0 means Play Services are available
		if (resultCode != 0) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("XXX", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		tracker.trackLoginScreenOpenScreen();

		// distinct lets each value through once per subscription, so the starting false is ignored
		// and a later true clicks Skip once.
		addSubscription(alarmReceivedSubjec.distinct().observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Boolean>(){

			@Override
			public void onNext(Boolean alarmJustGoOff) {
				if(alarmJustGoOff)
					skipLoginBtn.performClick();
			}
			
		}));
		
		createDefaultUserProfileWithAdId();
		
		// The dialog lets the user proceed offline or finish the screen.
		if (!loginScreenBackgroundProcessManager.isConnectedToNetWork()) {
			promptNoNetworkDialog();
		}
		
		facebookHelper.startTrackingFacebookStatus();
		
		// combineLatest emits only after both the selected item and the stations have emitted,
		// then on every later change of either, recolouring the ripple layouts.
		addSubscription(Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), loginScreenBackgroundProcessManager.getStationsObservable(), new PairUp()).subscribe(new SelectedItemRippleLayoutColorSubscriber(getListOfRippleLayout())));

		// The 500 ms delay moves emissions off the main thread, so observeOn brings them back
		// before the subscriber touches the views.
		addSubscription(loginScreenBackgroundProcessManager.getProductObservable().delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProductImageAndPrivacyPolicyReadySubscriber(this, loginLayout, loadingCircle, privacyPolicyLbl, backgroundImage, appLogo)));

		addSubscription(loginScreenBackgroundProcessManager.getProductObservable().subscribe(new ProductVersionSupportSubscriber(this, new AlertDialog.Builder(this), getString(R.string.update_app_message), getString(R.string.update_app_label), this.getPackageName())));

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Coordinates are stored as strings. A missing key yields the string form of NaN, which
		// parses back to Double.NaN, so an unknown location is passed on as NaN.
		double latitude = Double.valueOf(prefs.getString("shared_latitude", String.valueOf(Double.NaN)));
		double longitude = Double.valueOf(prefs.getString("shared_longitude", String.valueOf(Double.NaN)));

		Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>> stationWithOblenoObservable = loginScreenBackgroundProcessManager.getStationWithOblenoObservable(playerId, selectedItemHelper.getSelectedItemObservable(), latitude, longitude, "");
		// Keeps only the second element of each tuple, the ad configuration.
		final Observable<OblenoConfiguration> oblenoConfigurationObservable = stationWithOblenoObservable.map(new TupleGetB<>());

		// The flags are read once here, when this resume builds its streams. For example, after an
		// ad has STARTED, the next resume passes false.
		final Observable<Boolean> shouldShowSplashAds = Observable.just(!wasAdRequested && !wasPlayingVideoAds);

		// The first skip click is paired with the latest stations and ad configuration, once they
		// exist, and opens the next screen once, though a Facebook login clicks Skip more than once.
		addSubscription(ObservableOps.mergeLatestWithClickstream(skipBtnClickObservable, stationWithOblenoObservable).take(1).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>>() {

			@Override
			public void onNext(
					Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration> tupleOfListStationAndSelectedItem) {

				// The first element holds the stations and the selected item; the playing station
				// id decides the next screen.
				final List<Station> stations = tupleOfListStationAndSelectedItem.getA().getA();
				final String selectedStationId = tupleOfListStationAndSelectedItem.getA().getB().getPlayingStationId();


				// Offline, no ad is attempted and the next screen opens at once.
				if (!loginScreenBackgroundProcessManager.isConnectedToNetWork()) {

					launchNextActivity(stations, selectedStationId);

				} else {
					// The factory builds an ad manager from the configuration that arrives.
					// Completion and error both open the next screen, so a failed ad still leads
					// on.
					Observable<AdEvent> adEventObservable = SplashAdEventObservableOps.toAdEventObs(oblenoConfigurationObservable,
							shouldShowSplashAds,
							new Func1<OblenoConfiguration, SplashVideoAdsManager>() {
								@Override
								public SplashVideoAdsManager call(OblenoConfiguration oblenoConfiguration) {
									return new SplashVideoAdsManager(Laylio1LoginScreen.this, oblenoConfiguration, splashVideoFrame, videoAdsPlayer, splashSkipBtn);
								}

							});

					adEventObservable.subscribe(new Subscriber<AdEvent>() {
						@Override
						public void onCompleted() {
							launchNextActivity(stations, selectedStationId);
						}

						@Override
						public void onError(Throwable throwable) {
							throwable.printStackTrace();
							launchNextActivity(stations, selectedStationId);
						}

						@Override
						public void onNext(AdEvent event) {
							// STARTED hides the video spinner, LOADED swaps the login view for the
							// video frame, and CLICKED marks a user visit to the ad. Other event
							// types are ignored.
							switch (event.getType()) {
								case STARTED:
									splashVideoLoadingCircle.setVisibility(View.GONE);
									wasAdRequested = true;
									break;
								case LOADED:
									loginView.setVisibility(View.GONE);
									splashVideoFrame.setVisibility(View.VISIBLE);
									break;
								case CLICKED:
									wasPlayingVideoAds = true;
									break;
							}
						}
					});
				}
			}
		}));

		// Runs on the resume after an ad click. The click flag is cleared so that a later resume
		// does not resume the ad again.
		if (wasPlayingVideoAds && wasAdRequested) {
			videoAdsPlayer.resumeAd();
			wasPlayingVideoAds = false;
		}

		
		// With Facebook disabled, or already logged in on a splash launch, the profile is updated
		// and Skip is clicked without waiting for the user.
		if(!useFacebook){
			
			addSubscription(loginScreenBackgroundProcessManager.updateUserProfile());
			fbLoginBtn.setVisibility(View.INVISIBLE);
			
			skipLoginBtn.setVisibility(View.INVISIBLE);
			skipLoginBtn.performClick();
			
		}else if(facebookHelper.isLoggedInWithFacebook() && isSplash){
			addSubscription(loginScreenBackgroundProcessManager.updateUserProfile());
			fbLoginBtn.setVisibility(View.INVISIBLE);
			
			skipLoginBtn.setVisibility(View.INVISIBLE);
			skipLoginBtn.performClick();
		}
		
		subscribeToFbLoginBtnClick();
		subscribeToPrivacyPolicyLblClick();
		
		// A separate subscriber records every Skip click for tracking, including the programmatic
		// ones.
		addSubscription(skipBtnClickObservable.subscribe(new CrashlyticsLoggingSubscriber<View>(){

			@Override
			public void onNext(View view) {
				tracker.trackLoginScreenButtonClick("Skip for this session");
			}
			
		}));

		// The alarm service starts if any prayer list is non-empty; break limits this to one start
		// per emission. An empty map starts nothing.
		addSubscription(prayerInfosObservable.subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<PrayerInfo>>>() {

			@Override
			public void onNext(Map<String, List<PrayerInfo>> prayerInfoMap) {
				for(Map.Entry<String, List<PrayerInfo>> prayers : prayerInfoMap.entrySet())
					if(!prayers.getValue().isEmpty()){
						startPrayerAlarmService();
						break;
					}
			}
		}));
		// Unlike the Skip stream, this one has no take(1). Each splash-skip click, once stations
		// are known, stops the video and opens the next screen.
		addSubscription(ObservableOps.mergeLatestWithClickstream(splashSkipBtnClickObs, stationWithOblenoObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>>() {

			@Override
			public void onNext(Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration> tupleOfListStationAndSelectedItem) {

				final List<Station> stations = tupleOfListStationAndSelectedItem.getA().getA();
				final String selectedStationId = tupleOfListStationAndSelectedItem.getA().getB().getPlayingStationId();

				splashAdVideoView.stopPlayback();
				launchNextActivity(stations, selectedStationId);
				finish();
			}
		}));
		
	}

	/**
	 * The service receives the product id and content provider authority, so it can read the same
	 * data as this screen.
	 */
	private void startPrayerAlarmService() {
		Intent alarmService = new Intent(this, Laylio1PrayerAlarmService.class);
		alarmService.putExtra("product_id", productId);
		alarmService.putExtra("authority", authority);
		startService(alarmService);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the startTrackingFacebookStatus calls in onCreate and onResume.
		facebookHelper.stopTrackingFacebookStatus();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook helper can complete a login flow that returns through an
		// activity result.
		facebookHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults, as from a cancelled request, skips the dialog, and so does any
		// request code other than 1.
		if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !loginScreenBackgroundProcessManager.isLocationServiceAvailable()) {
			//location service exists, but is disabled. Ask user to enable it.
			AlertDialogUtils.constructAndShowDialog(this, R.string.location_request_alert_title, R.string.alert_check_setting_msg, R.string.alert_check_setting_positive_btn, R.string.alert_dialog_negative_btn, false);
		}
	}
	
	private void subscribeToFbLoginBtnClick() {
		
		addSubscription(ObservableOps.clicks(fbLoginBtn).observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<View>() {

			@Override
			public void onNext(View fbLoginBtnClick) {
				// The label flips straight away, before the login or logout result is known.
				if(facebookHelper.isLoggedInWithFacebook()) {
					fbloginAndOutLbl.setText(getResources().getString(R.string.login_text));
					facebookHelper.facebookLogout();
				} else {
					// The login asks for the user_birthday permission.
					facebookHelper.facebookLogin(Laylio1LoginScreen.this, Arrays.asList("user_birthday"));
					fbloginAndOutLbl.setText(getResources().getString(R.string.logout_text));
				}

			}
			
		}));
	}

	/**
	 * Finishing removes this screen, so Back from the next screen does not return here.
	 */
	private void launchNextActivity(List<Station> stations, String selectedStationId) {
		startActivity(getNextActivityIntent(stations, selectedStationId));
		finish();
	}

	/**
	 * One station opens the stream player with that station, whatever was saved. No stations opens
	 * the podcast file player. Several stations with the saved id among them open the stream
	 * player on it. For example, with stations a and b and saved id c, the station list opens, and
	 * that intent carries no network extra.
	 */
	private Intent getNextActivityIntent(List<Station> stations, String selectedStationId) {

		if(stations.size() == 1) {

			// Stores the only station as both playing and selected, so the stream player starts on
			// it.
			selectedItemHelper.setPlayingAndSelectedStationId(stations.get(0).getId());
			
			Intent intent = new Intent(this, StreamPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
			return intent;
			
		} else if(stations.isEmpty()) {

			// The playback type is switched to podcast before the file player opens.
			selectedItemHelper.setPlaybackType(PlaybackType.PODCAST);
			
			Intent intent = new Intent(this, FilePlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
			return intent;
			
		} else if(selectedStationFound(stations, selectedStationId)) {

			selectedItemHelper.setPlayingAndSelectedStationId(selectedStationId);
			
			Intent intent = new Intent(this, StreamPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("device_has_network", loginScreenBackgroundProcessManager.isConnectedToNetWork());
			return intent;
		}
		//selected station is not found among the stations

		//launch list of station screen
		Intent intent = new Intent(this, StationsListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * A linear scan by id that stops at the first match.
	 */
	private boolean selectedStationFound(List<Station> stations, String selectedStationId) {
		for(Station station : stations) {
			if(station.getId().equals(selectedStationId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores a default profile keyed by productId that holds only the advertising id.
	 * combineLatest waits for both the stored profiles and the ad id.
	 */
	private void createDefaultUserProfileWithAdId() {
		Uri userProfileUri = RadioactiveContentProvider.getUserProfileUri(authority);
		final ContentProviderHelper<UserProfile> helper = new ContentProviderHelper<UserProfile>(getContentResolver(), userProfileUri, new UserProfileJsonMarshaller());

		addSubscription(Observable.combineLatest(loginScreenBackgroundProcessManager.getUserProfileObservable(), adHelper.getAdIdObservable(), new Func2<Map<String, UserProfile>, String, UserProfile>() {

			@Override
			public UserProfile call(Map<String, UserProfile> userProfilesMap, String advertisingId) {
				// An existing profile for this product maps to null, which the NonNullFilter
				// drops, so an existing profile is never overwritten here.
				if (!userProfilesMap.containsKey(productId)) {
					return new UserProfile(advertisingId);
				}
				return null;
			}
		})
		.filter(new NonNullFilter<UserProfile>())
		.subscribe(new CrashlyticsLoggingSubscriber<UserProfile>() {

			@Override
			public void onNext(UserProfile userProfile) {
				helper.store(productId, userProfile);
			}
		}));
	}

	/**
	 * These are the layouts whose ripple colour follows the selected station.
	 */
	private List<MaterialRippleLayout> getListOfRippleLayout(){
		List<MaterialRippleLayout> list = new ArrayList<>();
		list.add(loginRippleLayout);
		list.add(skipRippleLayout);
		return list;
	}

	private void subscribeToPrivacyPolicyLblClick() {
		// Each click is paired with the latest product, so a product update alone opens nothing.
		addSubscription(ObservableOps.mergeLatestWithClickstream(privacyPolicyLblClickObservable, loginScreenBackgroundProcessManager.getProductObservable())
		.subscribe(new CrashlyticsLoggingSubscriber<Product>() {

					@Override
					public void onNext(Product product) {
						// A product with no privacy policy string makes the click do nothing.
						// Otherwise the string goes to the web view under "selected_item".
						if (product.getPrivacyPolicyString() != null) {
							Intent intent = new Intent(Laylio1LoginScreen.this, WebViewActivity.class);
							intent.putExtra("selected_item", product.getPrivacyPolicyString());
							startActivity(intent);
						}
					}

		}));
	}
	
	/**
	 * The dialog cannot be cancelled. Proceed only dismisses it; the negative button also finishes
	 * the screen.
	 */
	private void promptNoNetworkDialog() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
	    .setTitle(R.string.network_connection_alert_title)
	    .setMessage(R.string.network_connection_alert_msg)
	    .setPositiveButton(R.string.network_connection_alert_proceed_btn, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	        }
	    })
	    .setNegativeButton(R.string.alert_dialog_negative_btn, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	dialog.dismiss();
	        	finish();
	        }
	    }).show();
	}
	
}
