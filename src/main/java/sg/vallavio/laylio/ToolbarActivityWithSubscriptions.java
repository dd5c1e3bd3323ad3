package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import sg.vallavio.AppCompatActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Image;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.ImageFinder;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Base activity that builds the toolbar, the product and station streams, and the login and logout
 * buttons. Subclasses give the view ids.
 */
public abstract class ToolbarActivityWithSubscriptions extends AppCompatActivityWithSubscriptions {

    private Toolbar toolbar;

    private ImageButton loginBtn;
    private ImageButton logoutBtn;
    private ImageButton backBtn;

    private ImageView mainLogoImg;

    // The background image of the current activity.
    private ImageView backgroundImage;

    // The title of the activity
    private TextView titleTextView;

    private Observable<Product> productObservable;

    private Observable<List<Station>> stationsObservable;

    private SelectedItemHelper selectedItemHelper;

    private FacebookHelper helper;

    // A pair of the product and the playing station, which may be null.
    protected Observable<Tuple2<Product, Station>> productWithStationsObs;

    private View toolbarButtonsLayout;
    private Observable<View> backBtnObservable;
    private Observable<Tuple2<SelectedItem, List<Station>>> selectedItemWithStationsObs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Views and observables are set up in onStart, before onResume uses them. If this runs again,
     * the same fields are simply replaced.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // setup the toolbar and the title header on the top of the screen.
        this.toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportActionBar(this.toolbar);
        initViews();

        // Setup our observables for streams of data that we need:
        // - Product
        // - List of stations
        initObservables();

        helper = new FacebookHelper(this);

    }


    /**
     * This is called at onStart. It is used to initialise our views.
     */
    private void initViews() {

        loginBtn = (ImageButton)toolbar.findViewById(R.id.btn__login);
        logoutBtn = (ImageButton)toolbar.findViewById(R.id.btn__logout);
        mainLogoImg = (ImageView)toolbar.findViewById(R.id.img__main_logo);

        backBtn = (ImageButton) this.toolbar.findViewById(R.id.btn_navigation_back);

        backgroundImage = (ImageView) findViewById(getBackgroundImageViewId());
        titleTextView = (TextView) findViewById(getTitleTextViewId());

        toolbarButtonsLayout = this.toolbar.findViewById(R.id.toolbar_buttons_layout);

    }


    /**
     * This is called at onStart. It is used to initialise the observable streams of data that this app uses. At the moment
     * we have an observable stream of data for:
     * <p/>
     * Product
     * List of stations
     */
    private void initObservables() {
        String contentAuthority = getResources().getString(R.string.contentprovider_authority);
        String assetId = getResources().getString(R.string.product_id);

        productObservable = new ProductObservable(contentAuthority)
                .selectByParentId(assetId, this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        stationsObservable = new StationsObservable(contentAuthority)
                .selectByParentId(assetId, this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread());

        backBtnObservable = ObservableOps.clicks(backBtn);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        MenuItem stationSelectorMenuItem = menu.findItem(R.id.btn_station_selector);
        setStationSelectorVisibility(stationSelectorMenuItem);

        // Setting up the cast button can throw, for example when Play services are unavailable.
        // The menu is then shown without it.
        try {
            MenuItem mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            setMediaRouteMenuItemVisibility(mediaRouteMenuItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.btn_station_selector:

                addSubscriptions(this.getSelectedItemWithStationObs().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<SelectedItem, List<Station>> tuple) {

                        String selectedStationId = tuple.getA().getPlayingStationId();

                        Intent intent;

                        // With one station or none, the picker is skipped. The current id is
                        // stored again and the player opens directly.
                        if (tuple.getB().size() <= 1) {
                            selectedItemHelper.setPlayingAndSelectedStationId(selectedStationId);
                            intent = new Intent(getApplicationContext(), StreamPlayerActivity.class);

                        } else {
                            intent = new Intent(getApplicationContext(), StationsListActivity.class);

                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The helper is created only once and reused on later resumes.
        if (selectedItemHelper == null) {
            selectedItemHelper = new SelectedItemHelper(getApplicationContext(),
                    getString(R.string.product_id),
                    getString(R.string.contentprovider_authority));
        }

        // Emits only after both streams have emitted, and again each time either one changes.
        selectedItemWithStationsObs = Observable.combineLatest(selectedItemHelper.getSelectedItemObservable(), stationsObservable, new PairUp());

        setBackgroundImageAndColor(productObservable, selectedItemWithStationsObs);
        useNavigationBackButton();

        // Always non-null here, because setBackgroundImageAndColor has just assigned it.
        if (productWithStationsObs != null) {
            addSubscriptions(productWithStationsObs.subscribe(new ImagesAndColorSubscriber()));
        }

        // Runs before the product arrives. When it does, useLoginButton checks the same flag
        // again.
        if(!getResources().getBoolean(R.bool.use_facebook)) {
            this.hideLoginAndLogoutButton();
        }

        addSubscriptions(productObservable.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Product>(){

            @Override
            public void onNext(Product product) {
                ImageFinder imageFinder = new ImageFinder(product.getLogos());
                Image logo = imageFinder.findImage(360, 130);
                if(logo != null) {
                    Picasso.get()
                            .load(logo.getUrl()
                                    .toString())
                            .into(mainLogoImg);
                }

                // A product with enabled content returns here, so the login and logout buttons
                // stay hidden.
                if(product.getConfiguration().getEnabledContent().length > 0) {
                    return;
                }

                // Logged in: the logout button takes the place of the back and login buttons.
                if(helper.isLoggedInWithFacebook()) {
                    getLoginBtn().setVisibility(View.GONE);
                    backBtn.setVisibility(View.GONE);
                    getLogoutBtn().setVisibility(View.VISIBLE);
                    getLogoutBtn().setEnabled(true);
                }
                else {
                    useLoginButton();
                }
            }
        }));

        addSubscriptions(backBtnObservable.subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                toolbarBackPressed();
            }
        }));

        // Both logout and login open the login screen as a manual request.
        addSubscriptions(ObservableOps.clicks(this.getLogoutBtn())
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        goLoginScreenWithManualLoginRequest();
                    }
                }));

        addSubscriptions(ObservableOps.clicks(this.getLoginBtn())
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        goLoginScreenWithManualLoginRequest();
                    }
                }));

    }

    protected Observable<Tuple2<SelectedItem, List<Station>>> getSelectedItemWithStationObs() {
        return selectedItemWithStationsObs;
    }


    /**
     * Takes in two Observables.
     * <p/>
     * - the first observable is a stream of data of the Product object.
     * - the second Observable is a stream of the selected item together with the list of stations.
     * <p/>
     * Whenever either Observable emits, the current Product is paired with the currently playing
     * Station (or null if none matches) and stored in {@link #productWithStationsObs}. Emissions
     * for another product are filtered out.
     *
     * @param productObservable the stream of Product objects
     * @param stationObservable the stream of selected item and station list pairs
     */
    protected void setBackgroundImageAndColor(Observable<Product> productObservable, Observable<Tuple2<SelectedItem, List<Station>>> stationObservable) {

        // Returns null for a product with a different id, and the filter then drops it.
        productWithStationsObs = Observable.combineLatest(productObservable, stationObservable, new Func2<Product, Tuple2<SelectedItem, List<Station>>, Tuple2<Product, Station>>() {
            @Override
            public Tuple2<Product, Station> call(Product product, Tuple2<SelectedItem, List<Station>> stations) {

                String productId = getResources().getString(R.string.product_id);
                String playingStationId = stations.getA().getPlayingStationId();

                // pairs the product with the current playing station. This is needed because
                // combine latest can pair any product object with any other station object before
                // any is determined to be the current station. If we can pair the current
                // playing station with the current product, we can ensure that the the primary
                // colour of the current playing station is applied as the title bar background color.
                if (product.getId().equals(productId)) {
                    for (Station station : stations.getB()) {
                        if (station.getId().equals(playingStationId)) {
                            return new Tuple2<Product, Station>(product, station);
                        }
                    }
                    // The product matches but no station is playing, so the product's own colour
                    // will be used.
                    return new Tuple2<Product, Station>(product, null);
                }
                return null;
            }

        })
                .filter(new NonNullFilter())
                .observeOn(AndroidSchedulers.mainThread());

    }


    // Called when the toolbar back button is clicked; sub-classes may override it.
    protected void toolbarBackPressed() {
        this.finish();
    }



    // Subscriber to productWithStationsObs: every time it emits, the background image and the
    // title bar colour are updated.
    private class ImagesAndColorSubscriber extends CrashlyticsLoggingSubscriber<Tuple2<Product, Station>> {

        private final int width;
        private final int height;


        /**
         * Measures the screen once, so that the best-fitting background image can be chosen for
         * it.
         */
        public ImagesAndColorSubscriber() {

            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }


        @Override
        public void onNext(Tuple2<Product, Station> tuple2) {
            Colour primaryColor = getPrimaryColor(tuple2.getA(), tuple2.getB());

            Image bestBgImage = null;

            Product product = tuple2.getA();

            ImageFinder imageFinder = new ImageFinder(product.getBackgroundImages());

            bestBgImage = imageFinder.findImage(width, height);

            // set the background image if found
            if (bestBgImage != null && backgroundImage != null) {
                Picasso.get()
                        .load(bestBgImage.getUrl()
                                .toString())
                        .into(backgroundImage);
            }

            if (titleTextView != null) {
                // this is the background colour of the title bar
                int alphaHex = getResources().getInteger(R.integer.titlebar_opacity);
                titleTextView.setBackgroundColor(Color.argb(alphaHex, primaryColor.getR(), primaryColor.getG(), primaryColor.getB()));
            }

        }
    }


    /**
     * The station's colour takes precedence over the product's colour when a station is given.
     */
    protected Colour getPrimaryColor(Product product, Station station) {

        if (station != null) {
            return station.getColours().getPrimary();
        }

        return product.getColours().getPrimary();
    }


    /**
     * Once hidden, the item is never shown again by this code, even if more stations arrive later.
     */
    public void setStationSelectorVisibility(final MenuItem stationSelectorMenuItem) {

        // Hides the station selector button when there are no stations, or when only one station
        // is configured and the stream player is in the foreground.
        addSubscriptions(this.stationsObservable.subscribe(new CrashlyticsLoggingSubscriber<List<Station>>() {
            @Override
            public void onNext(List<Station> list_of_stations) {
                if (list_of_stations.isEmpty()) {
                    // Content not ready or no stations to show.
                    stationSelectorMenuItem.setEnabled(false);
                    stationSelectorMenuItem.setVisible(false);
                } else if (list_of_stations.size() < 2) {
                    // There is one station configured
                    if (getCurrentForegroundActivity().equals(StreamPlayerActivity.class.getSimpleName())) {
                        // We are in the Stream Player Activity, so the Menu button should not be
                        // used.
                        stationSelectorMenuItem.setEnabled(false);
                        stationSelectorMenuItem.setVisible(false);
                    }
                }
            }
        }));

    }


    /**
     * The cast item is never hidden here. It is only shown on the two player screens.
     */
    private void setMediaRouteMenuItemVisibility(MenuItem mediaRouteMenuItem) {
        if (mediaRouteMenuItem != null) {
            // Only if we are in the Stream player activity and File Player activity that the cast
            // icon should be enabled.
            if (getCurrentForegroundActivity().equals(StreamPlayerActivity.class.getSimpleName()) || getCurrentForegroundActivity().equals(FilePlayerActivity.class.getSimpleName())) {
                mediaRouteMenuItem.setVisible(true);
                mediaRouteMenuItem.setEnabled(true);
            }
        }
    }


    private void goLoginScreenWithManualLoginRequest() {
        Intent startLogin = new Intent(this, Laylio1LoginScreen.class);

        // the following action is used by Laylio1LoginScreen to know that this is a manual login request.
        startLogin.setAction("manual_login");
        startActivity(startLogin);
    }


    public abstract int getBackgroundImageViewId();

    public abstract int getTitleTextViewId();

    public abstract int getToolbarId();

    // Returns the unqualified class name of the current activity, used to identify the screen
    // in the app flow.
    public String getCurrentForegroundActivity() {
        return getClass().getSimpleName();
    }


    /**
     * Returns the tier of the task stack that the screen belongs to, as passed in the launching
     * intent.
     *
     * @return the tier, or 1 if none was given
     */
    protected int getTierOfATask() {
        // The key must match the one used by whoever launches the screen.
        return getIntent().getIntExtra("tier_of_a_task", 1);
    }



    public Toolbar getToolbar() {
        return toolbar;
    }

    public Observable<Product> getProductObservable() {
        return productObservable;
    }

    public Observable<List<Station>> getStationsObservable() {
        return stationsObservable;
    }

    public SelectedItemHelper getSelectedItemHelper() {
        return selectedItemHelper;
    }

    public ImageButton getLoginBtn() {
        return loginBtn;
    }

    public ImageButton getLogoutBtn() {
        return logoutBtn;
    }

    public Observable<Tuple2<Product, Station>> getProductWithStationsObs() {
        return productWithStationsObs;
    }

    private void disableButton(ImageButton btn) {
        btn.setVisibility(View.GONE);
        btn.setEnabled(false);
    }

    private void enableButton(ImageButton btn) {
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(true);
    }

    private void disableView(View v) {
        v.setVisibility(View.GONE);
        v.setEnabled(false);
    }

    /**
     * Hides the whole toolbar button group, the login and logout buttons, and the back button.
     */
    public void useMenuButton() {
        disableView(this.toolbarButtonsLayout);
        hideLoginAndLogoutButton();
        disableButton(backBtn);
    }

    public void useNavigationBackButton() {
        hideLoginAndLogoutButton();
        enableButton(this.backBtn);
    }

    public void useLoginButton() {
        if(getResources().getBoolean(R.bool.use_facebook)) {
            disableButton(this.backBtn);
            disableButton(this.logoutBtn);
            enableButton(this.loginBtn);
        }
    }

    private void hideLoginAndLogoutButton() {
        getLoginBtn().setVisibility(View.GONE);
        getLoginBtn().setEnabled(false);

        getLogoutBtn().setVisibility(View.GONE);
        getLogoutBtn().setEnabled(false);

    }

}
