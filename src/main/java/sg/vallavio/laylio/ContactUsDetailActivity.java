/*
 * Shows the contact details of one product or station picked on the previous screen, and turns the
 * email, phone and website buttons into the matching intents. On resume the product and station
 * streams are combined into one tuple stream, kept only while the product is the one configured in
 * resources. Four subscriptions share that stream: one fills the views, and three pair each
 * button's clicks with the tuple. The "selected_item" extra is the id compared against the product
 * and every station, so the views and actions follow whichever entries match it. The click streams
 * are built in onCreate, so they exist before onResume subscribes to them.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;
import sg.vallavio.utils.ImageFinder;

public class ContactUsDetailActivity extends ToolbarActivityWithSubscriptions {

    private TextView title;
    private TextView productOrStationName;
    private ImageView productOrStationLogo;
    private TextView productOrStationDescription;
    private Button emailUsBtn;
    private Button phoneUsBtn;
    private Button websiteBtn;
    /**
     * Product paired with the station list, emitted only for the configured product; it is rebuilt
     * on every onResume and shared by the display subscription and all three button subscriptions.
     */
    private Observable<Tuple2<Product, List<Station>>> productWithStationsObservable;
    private TextView contactUsAddressLbl;
    private TextView addressLbl;
    private TextView versionCodeLbl;
    /**
     * Configured product id, read from resources in onCreate; onResume's combiner compares each
     * emitted product against it, so it must be set before subscribing.
     */
    private String productId;

    /**
     * Click streams for the three buttons, created once in onCreate and combined with the product
     * tuple in onResume.
     */
    private Observable<View> emailUsButtonClickObservable;
    private Observable<View> phoneUsButtonClickObservable;
    private Observable<View> websiteButtonClickObservable;

    private AbstractTracker contactUsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_us_details_layout);

        initViews();
        // The title comes from the launching intent; the landing screen passes the contact-us
        // label under this key.
        title.setText(getIntent().getStringExtra("selected_content_type"));
        productId = getResources().getString(R.string.product_id);
        versionCodeLbl.setText("3.0.14");

        initObservables();

        contactUsTracker = new TrackerFactory().getTracker(this);

        // The open-screen event fires only when the inherited tier value is 1; at other tiers this
        // screen still tracks detail views and button clicks.
        if(getTierOfATask() == 1)
            contactUsTracker.trackContactUsOpenScreen();
    }

    /**
     * Wraps each button in a click stream; this must run after initViews, since the button fields
     * are still null before it.
     */
    private void initObservables() {
        emailUsButtonClickObservable = ObservableOps.clicks(emailUsBtn);
        phoneUsButtonClickObservable = ObservableOps.clicks(phoneUsBtn);
        websiteButtonClickObservable = ObservableOps.clicks(websiteBtn);
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.contact_us_title);
        productOrStationName = (TextView) findViewById(R.id.contact_us_product_station_name);
        productOrStationLogo = (ImageView) findViewById(R.id.contact_us_product_station_logo);
        productOrStationDescription = (TextView) findViewById(R.id.contact_us_product_station_description);
        emailUsBtn = (Button) findViewById(R.id.contact_email_btn);
        phoneUsBtn = (Button) findViewById(R.id.contact_phone_btn);
        websiteBtn = (Button) findViewById(R.id.contact_website_btn);
        contactUsAddressLbl = (TextView)findViewById(R.id.contact_address_label);
        addressLbl = (TextView)findViewById(R.id.address_lbl);
        versionCodeLbl = (TextView)findViewById(R.id.version_code_label);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Id of the product or station to show; each subscriber below matches it against the
        // product id and then against every station id.
        final String itemId = getIntent().getStringExtra("selected_item");

        // combineLatest emits again whenever either source emits, so the views and the button
        // targets follow the newest product and station data.
        productWithStationsObservable = Observable.combineLatest(getProductObservable(), getStationsObservable(), new Func2<Product, List<Station>, Tuple2<Product, List<Station>>>() {
            @Override
            public Tuple2<Product, List<Station>> call(Product product, List<Station> stations) {
                // Only the product configured for this app is passed on; others are filtered out as null
                if (product.getId().equals(productId))
                    return new Tuple2<Product, List<Station>>(product, stations);
                return null;
            }
        }).filter(new NonNullFilter());

        // Fills the views from the tuple. The product is checked first and the stations after, so
        // a station with the same id overwrites the product's details. If nothing matches, the
        // views keep their layout defaults and no detail view is tracked.
        addSubscriptions(productWithStationsObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
            @Override
            public void onNext(Tuple2<Product, List<Station>> productAndStation) {

                Product product = productAndStation.getA();
                List<Station> stations = productAndStation.getB();

                if (itemId.equals(product.getId())) {
                    productOrStationName.setText(product.getName());

                    ImageFinder imageFinder = new ImageFinder(product.getLogos());

                    // Asks the finder for a logo sized for 100 by 100; the placeholder shows until
                    // the download finishes.
                    Picasso.get().load(imageFinder.findImage(100, 100).getUrlString())
                            .placeholder(R.drawable.generic_img_image).into(productOrStationLogo);

                    // A missing description leaves whatever text the view already holds instead of
                    // clearing it.
                    if (null != product.getDescription())
                        productOrStationDescription.setText(product.getDescription());

                    // Without an address, both the heading and its value are hidden rather than
                    // left empty.
                    if (null != product.getContact().getAddress())
                        contactUsAddressLbl.setText(product.getContact().getAddress());
                    else {
                        addressLbl.setVisibility(View.GONE);
                        contactUsAddressLbl.setVisibility(View.GONE);
                    }
                    contactUsTracker.trackContactUsDetailView(product.getId(), product.getName());
                }

                // Every station is checked, not only the first match, so each station with the id
                // updates the views and is tracked.
                for (Station station : stations) {

                    if (itemId.equals(station.getId())) {

                        productOrStationName.setText(station.getName());

                        ImageFinder imageFinder = new ImageFinder(station.getLogos());

                        Picasso.get().load(imageFinder.findImage(100, 100).getUrlString())
                                .placeholder(R.drawable.generic_img_image).into(productOrStationLogo);

                        if (null != station.getDescription())
                            productOrStationDescription.setText(station.getDescription());

                        if (null != station.getContact().getAddress())
                            contactUsAddressLbl.setText(station.getContact().getAddress());
                        else {
                            addressLbl.setVisibility(View.GONE);
                            contactUsAddressLbl.setVisibility(View.GONE);
                        }
                        contactUsTracker.trackContactUsDetailView(station.getId(), station.getName());
                    }
                }
            }
        }));

        // Each emission of the email stream carries the latest tuple. The click is tracked before
        // matching, so it is recorded even when no entry matches the id.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(emailUsButtonClickObservable, productWithStationsObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productAndStations) {
                        contactUsTracker.trackContactUsButtonClick(getResources().getString(R.string.email_us_label));

                        Product product = productAndStations.getA();
                        List<Station> stations = productAndStations.getB();

                        if (itemId.equals(product.getId())) {
                            // ACTION_SENDTO with a mailto URI directs the intent to email apps;
                            // formatProperEmail adds the scheme to the address first when it is
                            // missing.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setType("text/plain");
                            emailIntent.setData(Uri.parse(formatProperEmail(product.getContact().getEmail())));

                            startActivity(emailIntent);
                        }

                        for (Station station : stations) {
                            if (itemId.equals(station.getId())) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                emailIntent.setType("text/plain");
                                emailIntent.setData(Uri.parse(formatProperEmail(station.getContact().getEmail())));

                                startActivity(emailIntent);
                            }
                        }
                    }
                }));

        // Phone clicks build an ACTION_DIAL intent, which opens the dialer with the number filled
        // in rather than placing the call.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(phoneUsButtonClickObservable, productWithStationsObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productStationTuple) {
                        contactUsTracker.trackContactUsButtonClick(getResources().getString(R.string.phone_us_label));

                        Product product = productStationTuple.getA();
                        List<Station> stations = productStationTuple.getB();

                        if (itemId.equals(product.getId())) {
                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                            // The raw contact number is appended to the tel scheme without further
                            // formatting.
                            phoneIntent.setData(Uri.parse("tel:" + product.getContact().getTel()));

                            startActivity(phoneIntent);
                        }

                        for (Station station : stations) {
                            if (itemId.equals(station.getId())) {
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                phoneIntent.setData(Uri.parse("tel:" + station.getContact().getTel()));

                                startActivity(phoneIntent);
                            }
                        }
                    }
                }));

        // Website clicks open the in-app WebViewActivity instead of an external browser. The
        // contact's website string is passed under the same "selected_item" key that carries ids
        // elsewhere.
        addSubscriptions(ObservableOps.mergeLatestWithClickstream(websiteButtonClickObservable, productWithStationsObservable)
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productListTuple2) {
                        contactUsTracker.trackContactUsButtonClick(getResources().getString(R.string.website_label));

                        Product product = productListTuple2.getA();
                        List<Station> stations = productListTuple2.getB();

                        if (itemId.equals(product.getId())) {
                            Intent websiteIntent = new Intent(ContactUsDetailActivity.this, WebViewActivity.class);
                            websiteIntent.putExtra("selected_item", product.getContact().getWebsiteString());

                            startActivity(websiteIntent);
                        }

                        for (Station station : stations) {
                            if (itemId.equals(station.getId())) {
                                Intent websiteIntent = new Intent(ContactUsDetailActivity.this, WebViewActivity.class);
                                websiteIntent.putExtra("selected_item", station.getContact().getWebsiteString());

                                startActivity(websiteIntent);
                            }
                        }
                    }
                }));
    }

    public String formatProperEmail(String email) {
        if (email == null || email.isEmpty() || email.contains("mailto:"))
            return email;

        return "mailto:"+email;
    }

    /**
     * Layout ids for the background image, title and toolbar, supplied to the inherited toolbar
     * hooks; the title id is the same view that initViews binds.
     */
    @Override
    public int getBackgroundImageViewId() {
        return R.id.contact_us_background_img;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contact_us_title;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
