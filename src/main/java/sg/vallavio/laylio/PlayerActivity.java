/*
 * Serves as the shared base for the app's player screens: it wires the play, stop and cast
 * controls to a remote playback service and keeps the buttons, spinners and dialogs in step with
 * the player's state. onCreate sets the layout, finds the views and schedules the no-network
 * notice. onResume rebuilds every stream, creates the queue and cast helpers, connects the service
 * client, and subscribes the combined network-file and player state to the button handlers, which
 * onPause undoes by disconnecting. The views must be found before the streams are built, since the
 * click streams read the buttons. Subclasses supply the layout and read the streams and views
 * through the getters.
 */
package sg.vallavio.laylio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleno.sdk.c_2;
import com.obleno.sdk.companionView.b_2;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.audio.PlayerState;
import sg.vallavio.audio.QueueHelper;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.OblenoObservable;
import sg.vallavio.config.listeners.PlayQueueObservable;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.chromecast.ChromeCastHelper;
import sg.vallavio.laylio.common.ripplecolor.SelectedItemRippleLayoutColorSubscriber;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Subclasses supply only the layout id; everything else reaches them through the protected show
 * methods, the cancellation timeout and the public getters.
 */
public abstract class PlayerActivity
        extends ToolbarWithSideMenuFragmentActivity
{

    /**
     * Comes from the shared getInstance; it is connected in each onResume and disconnected in each
     * onPause, so it is only live between the two.
     */
    private RadioactiveServiceClient serviceClient;
    private Observable<PlayerState> playerStateObservable;
    private Observable< View > stopButtonObservable;
    private Observable< View > playButtonObservable;
    private ImageView albumartImage;
    private TextView trackLabel;
    private TextView artistLabel;
    private TextView activeProgrammeLabel;
    private ProgressBar loadingSpinner;
    private View playerMetadataView;
    protected  AbstractTracker playbackTracker;
    /**
     * Carries request ids into the ten-second timeout; the matching cancellationObservable
     * re-emits each id after the delay.
     */
    private PublishSubject< String > cancellationSubject;
    private Observable< String > cancellationObservable;
    private Observable< View > castPlayBtnObservable;
    private Observable< View > castStopBtnObservable;
    /**
     * Comes from the "device_has_network" extra; it is read by the delayed runnable two seconds
     * after onCreate, not when the extra is parsed.
     */
    private boolean hasNetworkConnection;
    /**
     * Built as a field, so it binds to the looper of the thread that creates the activity, and the
     * delayed no-network check runs there.
     */
    private Handler mHandler = new Handler();
    private CoordinatorLayout noNetworkMsgSnackbarLayout;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ProgressBar castLoadingSpinner;
    private View playerBtnGroup;
    private View castPlayerBtnGroup;
    private ImageButton castPlayBtn;
    private ImageButton castStopBtn;
    private ChromeCastHelper chromeCastHelper;
    /**
     * Holds only the most recent timeout; each startCancellationTimeout replaces it after
     * unsubscribing the previous one.
     */
    private Subscription cancellationSubscription;
    /**
     * Stays null when getSharedInstance threw, and is passed on as it is to ChromeCastHelper.
     */
    private CastContext castContext;
    private Observable< Map< String, OblenoZones > > oblenoZonesObservable;
    private AlertDialog streamDCAlertDialog;
    private Observable< UserProfile > userProfileObservable;
    private AdvertisingIdHelper advertisingIdHelper;
    /**
     * Built as the app name plus "_android"; for example, an app name of "Radio" gives
     * "Radio_android".
     */
    private String playerId;
    private Observable< Map< String, PlayQueue > > playQueueContentProviderObs;
    /**
     * Pairs the content-provider play queue with the advertising id stream; QueueHelper is built
     * from it in onResume.
     */
    private Observable< PlayQueueWithId > currentPlayQueueWithIdObs;
    private QueueHelper playQueueHelper;
    private MaterialRippleLayout playBtnRippleLayout;
    private MaterialRippleLayout stopBtnRippleLayout;


    /**
     * The tracker and the layout come first, because initViews and the delayed snackbar rely on
     * views that exist only after setContentView.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.playbackTracker = new TrackerFactory().getTracker( this );
        setContentView( getLayoutId() );

        // An absent extra defaults to true, so without it the no-network snackbar never appears.
        if ( getIntent() != null )
        {
            this.hasNetworkConnection = getIntent().getBooleanExtra(
                "device_has_network",
                true
            );
        }

        serviceClient = RadioactiveServiceClient.getInstance();

        cancellationSubject = PublishSubject.create();

        // Any exception while fetching the cast context is absorbed, and the screen carries on
        // with no cast context.
        try
        {
            castContext = CastContext.getSharedInstance( getApplicationContext() );
        }
        catch ( Exception e )
        {
            castContext = null;
        }

        this.advertisingIdHelper = new AdvertisingIdHelper(
            getApplicationContext()
        );

        // Must follow setContentView, or findViewById returns null and every later use of these
        // views fails.
        initViews();

        this.playerId = getResources().getString(
            R.string.app_name
        ) + "_android";

        this.noNetworkMsgSnackbarLayout   = ( CoordinatorLayout ) findViewById(
            R.id.snackbar_coordinator_layout
        );

        // Waits two seconds before the network check; the snackbar shows only when
        // hasNetworkConnection is false.
        mHandler.postDelayed(
            new Runnable()
            {
                public void run()
                {
                    displayNoNetworkMessage( hasNetworkConnection );
                }
            },
            2000
        );
    }



    /**
     * Runs on each onResume, so every stream field is rebuilt each time. It needs the buttons from
     * initViews, and it reads the content-provider authority and product id from resources.
     */
    private void initObservables()
    {
        String authority = this.getResources().getString(
            R.string.contentprovider_authority
        );
        String productId = this.getResources().getString(
            R.string.product_id
        );

        // Click streams are moved to the main thread, so subscribers may touch views directly.
        this.stopButtonObservable = ObservableOps
            .clicks( stopButton )
            .observeOn( AndroidSchedulers.mainThread())
        ;

        this.playButtonObservable = ObservableOps
            .clicks( playButton )
            .observeOn( AndroidSchedulers.mainThread() )
        ;

        // distinctUntilChanged drops repeats, so PLAYING, PLAYING, STOPPED reaches subscribers as
        // PLAYING, STOPPED.
        this.playerStateObservable = serviceClient
            .getPlayerStateObservable()
            .observeOn( AndroidSchedulers.mainThread() )
            .distinctUntilChanged()
        ;

        // Each id pushed into the subject arrives here ten seconds later on the main thread;
        // because the source is a PublishSubject, only subscribers present at push time see it.
        this.cancellationObservable = cancellationSubject
            .delay(
                10,
                TimeUnit.SECONDS
            )
            .observeOn( AndroidSchedulers.mainThread() )
        ;

        this.castPlayBtnObservable = ObservableOps.clicks(
            getCastPlayBtn()
        ).observeOn( AndroidSchedulers.mainThread() );

        this.castStopBtnObservable = ObservableOps.clicks(
            getCastStopBtn()
        ).observeOn( AndroidSchedulers.mainThread() );

        // distinct suppresses any zone map equal to one already emitted, not only consecutive
        // ones, so a map that returns to an earlier value is not re-sent.
        this.oblenoZonesObservable = new OblenoObservable(
            authority
        ).create(
            this,
            getSupportLoaderManager()
        ).observeOn(
            AndroidSchedulers.mainThread()
        )
        .distinct()
        ;

        // Picks this product's profile out of the per-product map; the filter drops nulls, so a
        // map without the product id emits nothing.
        this.userProfileObservable = new UserProfileObservable(
            authority
        )
        .create(
            this,
            getSupportLoaderManager()
        )
        .map(
            new Func1<
                Map< String, UserProfile >,
                UserProfile
            >()
            {
                @Override
                public UserProfile call(
                    Map< String, UserProfile > m
                )
                {
                    return m.get( productId );
                }
            }
        )
        .filter(
            new NonNullFilter< UserProfile >()
        )
        ;


        // The Handler is created on the calling thread and handed to the observable factory along
        // with the content resolver.
        this.playQueueContentProviderObs = new PlayQueueObservable(
            authority
        )
        .create(
           getContentResolver(),
           new Handler()
        )
        .observeOn(
            AndroidSchedulers.mainThread()
        )
        ;

        // The advertising id stream is moved to the main thread before being merged with the queue
        // map into PlayQueueWithId values.
        this.currentPlayQueueWithIdObs = ObservableOps.toPlayQueueWithId(
            this.playQueueContentProviderObs,
            this.advertisingIdHelper
                .getAdIdObservable()
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
        );

    }


    /**
     * Finds every player view and wraps the play and stop buttons in ripple layouts with an
     * overlay alpha of 0.26; getListOfRippleLayout later recolours these wrappers.
     */
    private void initViews()
    {
        albumartImage        = ( ImageView    ) findViewById( R.id.player__img_albumart           );
        activeProgrammeLabel = ( TextView     ) findViewById( R.id.player__lbl_active_programme   );
        playerMetadataView   = ( View         ) findViewById( R.id.player__metadata_layout        );
        trackLabel           = ( TextView     ) findViewById( R.id.player__lbl_track              );
        artistLabel          = ( TextView     ) findViewById( R.id.player__lbl_artist             );
        playButton           = ( ImageButton  ) findViewById( R.id.player__btn_play               );
        playBtnRippleLayout  = MaterialRippleLayout
            .on( playButton )
            .rippleOverlay( true )
            .rippleAlpha( 0.26f )
            .create()
        ;
        stopButton           = ( ImageButton  ) findViewById( R.id.player__btn_stop               );
        stopBtnRippleLayout  = MaterialRippleLayout
            .on( stopButton )
            .rippleOverlay( true )
            .rippleAlpha( 0.26f )
            .create()
        ;
        loadingSpinner       = ( ProgressBar  ) findViewById( R.id.player_loading_spinner         );
        // Makes the album art square at the full display width; a 1080 px wide display gives 1080
        // x 1080.
        albumartImage.setLayoutParams(
            new RelativeLayout.LayoutParams(
                getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getWidth()
            )
        );


        /**
         * Selecting the labels lets long text marquee horizontally.
         */

        trackLabel.setSelected( true );
        artistLabel.setSelected( true );

        // The cast button group mirrors the local one, with its own spinner, and the show methods
        // toggle between the two groups.
        castPlayBtn     = ( ImageButton  ) findViewById( R.id.cast_btn_play              );
        castStopBtn     = ( ImageButton  ) findViewById( R.id.cast_btn_stop              );
        castLoadingSpinner   = ( ProgressBar  ) findViewById( R.id.cast_player_loading_spinner        );
        playerBtnGroup = findViewById(
            R.id.player_btn_group
        );
        castPlayerBtnGroup = findViewById(
            R.id.cast_player_btn_group
        );

    }


    /**
     * The station selector subscribes afresh on each tap and opens a screen for every emission of
     * the selected-item-with-stations stream; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(
        MenuItem item
    )
    {
        int id = item.getItemId();


        if ( id == R.id.btn_station_selector)
        {
            Observable<
                Tuple2<
                    SelectedItem,
                    List< Station >
                >
            >
                selectedItemToListOfStations = getSelectedItemWithStationObs();

            addSubscriptions(
                selectedItemToListOfStations
                    .subscribe(
                        new CrashlyticsLoggingSubscriber<
                            Tuple2<
                                SelectedItem,
                                List< Station >
                            >
                        >()
                        {
                            @Override
                            public void onNext( Tuple2< SelectedItem, List< Station > > t)
                            {
                                String stationId = t.getA().getPlayingStationId();

                                Intent intent = null;

                                // A list of zero or one station skips the picker: the playing
                                // station becomes both playing and selected, and the stream player
                                // opens. For example, one station opens StreamPlayerActivity,
                                // while three open StationsListActivity.
                                if ( t.getB().size() <= 1 )
                                {
                                    getSelectedItemHelper().setPlayingAndSelectedStationId(
                                        stationId
                                    );

                                    intent = new Intent(
                                        getApplicationContext(), StreamPlayerActivity.class
                                    );
                                }
                                else
                                {
                                    intent = new Intent(
                                        getApplicationContext(), StationsListActivity.class
                                    );
                                }

                                // NEW_TASK together with CLEAR_TASK clears the current task, so
                                // the opened screen becomes its root and back does not return
                                // here.
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                );

                                startActivity( intent );
                            }
                        }
                    )
            );

            // Returns true to mark the selector tap as handled, so the superclass does not also
            // process it.
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * Read once in onCreate by setContentView; the layout must contain every id that initViews
     * looks up.
     */
    public abstract int getLayoutId();

    /**
     * Order matters: the streams come first, then QueueHelper from the queue stream, then
     * ChromeCastHelper from QueueHelper, then the service connection and the subscriptions.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.initObservables();

        this.playQueueHelper = new QueueHelper(
            getApplicationContext(),
            getString(
                R.string.contentprovider_authority
            ),
            this.currentPlayQueueWithIdObs
        );

        this.chromeCastHelper = new ChromeCastHelper(
            castContext,
            getSelectedItemHelper(),
            playQueueHelper,
            this.advertisingIdHelper.getAdIdObservable(),
            getString(
                R.string.contentprovider_authority
            ),
            getContentResolver()
        );
        // Paired with disconnect in onPause; the product id and authority tell the client which
        // content to bind.
        serviceClient.connect(
            this,
            getString(
                R.string.product_id
            ),
            getString(
                R.string.contentprovider_authority
            )
        );

        Observable<
            Integer
        > networkFileStateObs = serviceClient
            .getNetworkFileStateObs()
            .distinctUntilChanged()
            .observeOn(
                AndroidSchedulers.mainThread()
            )
        ;
        Observable<
            PlayerState
        > playerStateObservable =
            this.playerStateObservable
                .distinctUntilChanged()
                .observeOn(
                    AndroidSchedulers.mainThread()
                );

        // combineLatest emits nothing until both the network-file state and the player state have
        // emitted once, then emits on every change of either.
        addSubscriptions(
            Observable
                .combineLatest(
                    networkFileStateObs,
                    playerStateObservable,
                    new PairUp()
                )
                .subscribe(
                    new CrashlyticsLoggingSubscriber<
                        Tuple2<
                            Integer,
                            PlayerState
                        >
                    >()
                    {
                        @Override
                        public void onNext(
                            Tuple2<
                                Integer,
                                PlayerState
                            > t
                        )
                        {
                            Integer networkFileState = t.getA();
                            PlayerState ps = t.getB();

                            // A network-file state of 0 shows only the cast spinner and skips
                            // every player-state branch below.
                            if (
                                networkFileState == 0
                            )
                            {
                                showCastLoadingSpinner();
                            }
                            else
                            {
                                // UNKNOWN leaves all buttons and dialogs as they are.
                                if (
                                    ps == PlayerState.UNKNOWN
                                )
                                {
                                    return;
                                }

                                if (
                                    ps == PlayerState.PLAYING
                                )
                                {
                                    dismissStreamDCDialog();
                                    showStopButton();
                                }

                                // ERROR also matches the branch further down, so the play button
                                // appears first, then the second message is shown and playback
                                // stops.
                                if (
                                    ps == PlayerState.STOPPED ||
                                    ps == PlayerState.ERROR   ||
                                    ps == PlayerState.INTERRUPTED ||
                                    ps == PlayerState.PAUSED
                                )
                                {
                                    showPlayButton();
                                }

                                // RECONNECTING hides both buttons behind the spinner and shows the
                                // first reconnecting message.
                                if (
                                    ps == PlayerState.RECONNECTING
                                )
                                {
                                    showLoadingSpinner();
                                    displayStreamDroppedMessage(
                                        getResources()
                                            .getString(
                                                R.string.first_reconnecting_msg
                                            )
                                    );
                                }

                                if (
                                    ps == PlayerState.ERROR
                                )
                                {
                                    displayStreamDroppedMessage(
                                        getResources()
                                            .getString(
                                                R.string.second_reconnecting_msg
                                            )
                                    );

                                    getServiceClient().stop();
                                }
                            }
                        }
                    }
                )
        );

        // Recolours the play and stop ripples whenever the selected item or its station list
        // changes.
        this.addSubscriptions(
            this.getSelectedItemWithStationObs()
                .subscribe(
                    new SelectedItemRippleLayoutColorSubscriber(
                        this.getListOfRippleLayout()
                    )
                )
        );

        this.subscribeToOblenoZonesObservable();
    }

    /**
     * Called when playback reaches PLAYING, so a stream-dropped dialog closes once the stream
     * recovers; a null or hidden dialog is left alone.
     */
    private void dismissStreamDCDialog()
    {
        if ( streamDCAlertDialog != null && streamDCAlertDialog.isShowing() )
        {
            streamDCAlertDialog.dismiss();
        }
    }

    /**
     * Keeps at most one stream-dropped dialog referenced, because the previous one is dismissed
     * before the new one is stored.
     */
    private void displayStreamDroppedMessage(
        String msg
    )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( PlayerActivity.this );

        builder.setMessage( msg );
        builder.setCancelable( true );
        builder.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(
                    DialogInterface dialog,
                    int id
                )
                {
                    dialog.dismiss();
                }
            }
        );
        builder.create();

        // Dismissing first stops an earlier dialog from staying on screen once its reference is
        // overwritten.
        if (
            streamDCAlertDialog != null
        )
        {
            streamDCAlertDialog.dismiss();
        }

        streamDCAlertDialog = builder.show();
    }


    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * chromeCastHelper is created in onResume, so this relies on onResume having run first.
     */
    @Override
    public void onPause() {
        super.onPause();
        serviceClient.disconnect( this );
        chromeCastHelper.removeListeners();
    }


    /**
     * Lists play then stop, matching the order in which initViews creates the ripple wrappers.
     */
    private List< MaterialRippleLayout > getListOfRippleLayout()
    {
        List< MaterialRippleLayout > mList = new ArrayList<>();

        mList.add(this.playBtnRippleLayout );
        mList.add( this.stopBtnRippleLayout );

        return mList;

    }


    /**
     * Arms a one-shot timeout: ten seconds after reqId is pushed, the play button comes back. Each
     * call cancels any earlier timeout and replaces the stored subscription, so only the most
     * recent one is pending.
     */
    protected synchronized void startCancellationTimeout(String reqId)
    {
        // Cancelling first means an earlier timeout cannot fire after this one is armed.
        stopCancellationTimeout();
        // The subscription must exist before onNext, because the subject does not replay; pushing
        // first would lose the id.
        this.cancellationSubscription = cancellationObservable.subscribe(
            new CrashlyticsLoggingSubscriber< String >()
            {
                @Override
                public void onNext(String reqId)
                {
                    /**
                     * The cancellation timeout has elapsed; show the play button again.
                     */
                    showPlayButton();
                }
            }
        );

        cancellationSubject.onNext( reqId );
    }


    /**
     * Does nothing when no timeout was ever armed or it was already cancelled, so repeated calls
     * are harmless.
     */
    protected synchronized void stopCancellationTimeout()
    {
        if (
            cancellationSubscription != null &&
            !cancellationSubscription.isUnsubscribed()
        )
        {
            cancellationSubscription.unsubscribe();
        }
    }

    /**
     * The local and cast button groups are mutually exclusive; each of these two methods shows one
     * and removes the other from layout.
     */
    protected synchronized void showMusicServiceButtonGroup()
    {
        playerBtnGroup.setVisibility( View.VISIBLE );
        castPlayerBtnGroup.setVisibility( View.GONE );
    }


    protected synchronized void showChromeCastButtonGroup()
    {
        playerBtnGroup.setVisibility( View.GONE      );
        castPlayerBtnGroup.setVisibility( View.VISIBLE );
    }


    /**
     * Each of the three local show methods leaves exactly one of play, stop and spinner visible,
     * and also disables any hidden button so it cannot receive clicks.
     */
    protected synchronized void showLoadingSpinner()
    {
        playButton.setEnabled( false );
        playButton.setVisibility( View.GONE );
        stopButton.setEnabled( false );
        stopButton.setVisibility( View.GONE );
        loadingSpinner.setVisibility( View.VISIBLE );
    }


    protected synchronized void showPlayButton()
    {
        playButton.setEnabled( true );
        playButton.setVisibility( View.VISIBLE );
        stopButton.setEnabled( false );
        stopButton.setVisibility( View.GONE      );
        loadingSpinner.setVisibility( View.GONE );
    }


    protected synchronized void showStopButton()
    {
        playButton.setEnabled( false );
        playButton.setVisibility( View.GONE );
        stopButton.setEnabled( true );
        stopButton.setVisibility( View.VISIBLE );
        loadingSpinner.setVisibility( View.GONE );
    }


    /**
     * Cast counterpart of showPlayButton, using the same one-visible-control rule on the cast
     * group.
     */
    protected synchronized void showCastPlayButton()
    {
        castPlayBtn.setVisibility( View.VISIBLE );
        castPlayBtn.setEnabled( true );
        castStopBtn.setVisibility( View.GONE      );
        castStopBtn.setEnabled( false     );
        castLoadingSpinner.setVisibility( View.GONE );
    }


    protected synchronized void showCastStopButton()
    {
        castPlayBtn.setVisibility( View.GONE );
        castPlayBtn.setEnabled( false );
        castStopBtn.setVisibility( View.VISIBLE );
        castStopBtn.setEnabled( true );
        castLoadingSpinner.setVisibility( View.GONE );
    }


    /**
     * Called when the network-file state is 0; the cast buttons stay disabled until a later state
     * shows one of them.
     */
    protected synchronized void showCastLoadingSpinner()
    {
        castPlayBtn.setVisibility( View.GONE );
        castPlayBtn.setEnabled( false );
        castStopBtn.setVisibility( View.GONE );
        castStopBtn.setEnabled( false );
        castLoadingSpinner.setVisibility( View.VISIBLE );
    }

    /**
     * Does nothing when a network connection was reported. Otherwise it shows an indefinite
     * snackbar whose first sentence is red and bold and whose second part is plain.
     */
    private void displayNoNetworkMessage(
        boolean hasNetworkConnection
    )
    {
        if ( !hasNetworkConnection )
        {
            SpannableStringBuilder snackbarTextSpan = new SpannableStringBuilder();
            snackbarTextSpan.append(
                getString(
                    R.string.no_network_detected_message
                )
            );
            // The spans are set before the second part is appended, so they cover only the first
            // string; EXCLUSIVE_EXCLUSIVE stops the appended text from inheriting them.
            snackbarTextSpan.setSpan(
                new ForegroundColorSpan(
                    getResources().getColor(
                        R.color.Red
                    )
                ),
                0,
                snackbarTextSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            snackbarTextSpan.setSpan(
                new StyleSpan(
                    Typeface.BOLD
                ),
                0,
                snackbarTextSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            snackbarTextSpan.append(" ");
            snackbarTextSpan.append(
                getString(
                    R.string.no_network_detected_message_part_two
                )
            );
            // LENGTH_INDEFINITE keeps the message up until its action button dismisses it.
            final Snackbar snackbar = Snackbar.make(
                noNetworkMsgSnackbarLayout,
                snackbarTextSpan,
                Snackbar.LENGTH_INDEFINITE
            );

            snackbar.setAction(
                getString(
                    R.string.content_unavailable_alert_btn
                ),
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                        View view
                    )
                    {
                        snackbar.dismiss();
                    }
                }
            );
            snackbar.show();
        }
    }


    /**
     * Fills fields a and b of a b_2 with the two zone strings and c with false, then hands it to
     * c_2.a.
     */
    private void setOblenoZonesToCompanionView(
        String prerollZone,
        String fallbackZone
    )
    {
        b_2 config = new b_2();
        config.a = prerollZone;
        config.b = fallbackZone;
        config.c = false;
        c_2.a( config );
    }


    /**
     * Pairs the selected item with the zone map; each time either changes, it looks up the zones
     * for the playing station and passes its 300x250 image zones on.
     */
    private void subscribeToOblenoZonesObservable()
    {
        Observable<
            Tuple2<
                SelectedItem,
                Map< String, OblenoZones >
            >
        > selectedItemWithZonesObs = Observable.combineLatest(
            this
                .getSelectedItemHelper()
                .getSelectedItemObservable(),
            getOblenoZonesObservable(),
            new PairUp< SelectedItem, Map< String, OblenoZones > >()
        ).observeOn(
            AndroidSchedulers.mainThread()
        );

        this.addSubscriptions(
            selectedItemWithZonesObs
                .subscribe(
                    new CrashlyticsLoggingSubscriber<
                        Tuple2<
                            SelectedItem,
                            Map< String, OblenoZones >
                        >
                    >()
                    {
                        @Override
                        public void onNext(
                            Tuple2<
                                SelectedItem,
                                Map< String, OblenoZones >
                            > t
                        )
                        {
                            SelectedItem si = t.getA();
                            Map< String, OblenoZones > zones = t.getB();


                            for (
                                Map.Entry< String, OblenoZones > e :
                                zones.entrySet()
                            )
                            {
                                // Only the entry whose key equals the playing station id is used;
                                // if none matches, no zones are set for this emission.
                                if (
                                    si.getPlayingStationId().equals(
                                        e.getKey()
                                    )
                                )
                                {
                                    // Both zone values are turned into strings with String.valueOf
                                    // before being passed on.
                                    String prerollZone = String.valueOf(
                                        e.getValue().getPrerollZone().get300x250ImgZone()
                                    );
                                    String fallbackZone = String.valueOf(
                                        e.getValue().getFallbackZone().get300x250ImgZone()
                                    );

                                    setOblenoZonesToCompanionView(
                                        prerollZone,
                                        fallbackZone
                                    );
                                }
                            }
                        }
                    }
                )
        );
    }


    public RadioactiveServiceClient getServiceClient() {
        return this.serviceClient;
    }


    /**
     * This getter and the stream getters below return fields built in initObservables, so they are
     * null before the first onResume.
     */
    public Observable< PlayerState > getPlayerStateObservable() {
        return this.playerStateObservable;
    }


    public Observable< View > getPlayButtonObservable() {
        return this.playButtonObservable;
    }


    public Observable< View > getStopButtonObservable() {
        return this.stopButtonObservable;
    }


    public Observable< View > getCastPlayBtnObservable() {
        return this.castPlayBtnObservable;
    }


    public Observable< View > getCastStopBtnObservable() {
        return this.castStopBtnObservable;
    }


    public ImageView getAlbumartImage() {
        return this.albumartImage;
    }


    public TextView getTrackLabel() {
        return this.trackLabel;
    }


    public TextView getArtistLabel() {
        return this.artistLabel;
    }


    public TextView getActiveProgrammeLabel() {
        return this.activeProgrammeLabel;
    }


    public ProgressBar getLoadingSpinner() {
        return this.loadingSpinner;
    }


    public View getPlayerMetadataView() {
        return this.playerMetadataView;
    }


    /**
     * Null until the first onResume creates the helper.
     */
    public ChromeCastHelper getChromeCastHelper() {
        return this.chromeCastHelper;
    }


    public ImageButton getCastPlayBtn() {
        return this.castPlayBtn;
    }


    public ImageButton getCastStopBtn() {
        return this.castStopBtn;
    }


    public Observable< Map< String, OblenoZones > > getOblenoZonesObservable() {
        return this.oblenoZonesObservable;
    }


    public Observable< UserProfile > getUserProfileObservable() {
        return this.userProfileObservable;
    }


    public String getPlayerId() {
        return playerId;
    }


    public Observable< PlayQueueWithId > getCurrentPlayQueueWithIdObs() {
        return this.currentPlayQueueWithIdObs;
    }
}
