/*
 * Receives ad HTML, a display time in milliseconds and optional metadata through intent extras.
 * With no metadata, the HTML is loaded into adWebview. With metadata, the metadata goes to the
 * SDK, and the companion view stays hidden until its ad URL has been fetched and checked. A timer
 * started in onResume closes the screen after the given duration, and taps on the close button or
 * the empty area close it sooner. State moves between the SDK listener, the OkHttp callback and
 * the UI through PublishSubjects created in onCreate and subscribed in onResume.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obleno.sdk.c_2;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.a_2;
import com.obleno.sdk.f_2;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.service.RadioactiveServiceClient;

/**
 * Dialog-style activity that shows an ad either as raw HTML in adWebview or through
 * oblenoCompanionView. Every path that closes it because of the ad, a tap or the timer calls
 * dismissAdwizzEvent before finish.
 */
public class OblenoCompanionDialogActivity extends FragmentActivityWithSubscriptions {
    private View emptySpacesView;
    private Observable<View> emptySpacesViewObs;
    private ImageButton closeButton;
    private WebView adWebview;
    private View oblenoFrame;
    private Observable<View> closeButtonObservable;
    private OblenoCompanionView oblenoCompanionView;
    private String oblenoMetadata = "";
    private PublishSubject<String> cancellationSubject;
    private PublishSubject<String> oblenoCompViewLoadingUrlSubject;
    private RadioactiveServiceClient serviceClient;
    private String html = "";

    private PublishSubject<Boolean> displayOblenoCompViewSubject;
    private int duration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obleno_layout);

        serviceClient = RadioactiveServiceClient.getInstance();

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (getIntent() != null) {
            html = getIntent().getStringExtra("obleno_companion_html");
            // Defaults to -1 when the extra is missing, which makes onResume finish at once.
            duration = getIntent().getIntExtra("obleno_companion_duration", -1);
            oblenoMetadata = getIntent().getStringExtra("adwData=");
        }

        initViews();
        initObservables();

        // Only non-empty metadata is forwarded, wrapped with the key "StreamTitle".
        if (!oblenoMetadata.isEmpty()) {
            c_2.a(new f_2("StreamTitle", oblenoMetadata));
        }

        // The out-of-context and failure callbacks close the screen. The display callback only
        // starts the URL check, and that check decides whether the view is shown.
        oblenoCompanionView.setCompanionListener(new a_2() {
            @Override
            public void onCompanionViewOutOfContext(OblenoCompanionView oblenoCompanionView) {
                serviceClient.dismissAdwizzEvent();
                finish();
            }

            @Override
            public void onCompanionViewDidFailToDisplay(OblenoCompanionView oblenoCompanionView, String s, String s1) {
                Crashlytics.log("Obleno companion view was failed To display:\nDescription: "+s+"\nFailingUrl: "+s1);
                serviceClient.dismissAdwizzEvent();
                finish();
            }

            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView oblenoCompanionView) {
                // Only the first child is checked. If it is not a WebView, no URL is emitted, and
                // nothing here reveals the companion view.
                if (oblenoCompanionView.getChildAt(0) instanceof WebView) {
                    WebView webView = (WebView) oblenoCompanionView.getChildAt(0);
                    oblenoCompViewLoadingUrlSubject.onNext(webView.getUrl());
                }
            }
        });
    }

    /**
     * These must exist before onResume subscribes. A PublishSubject passes on only the values sent
     * after a subscriber attaches.
     */
    private void initObservables() {
        emptySpacesViewObs = ObservableOps.clicks(emptySpacesView);

        closeButtonObservable = ObservableOps.clicks(closeButton);

        cancellationSubject = PublishSubject.create();
        oblenoCompViewLoadingUrlSubject = PublishSubject.create();
        displayOblenoCompViewSubject = PublishSubject.create();
    }

    private void initViews() {
        emptySpacesView = findViewById(R.id.empty_spaces_view);

        adWebview = (WebView) findViewById(R.id.obleno__img_ad);

        adWebview.getSettings().setJavaScriptEnabled(true);

        closeButton = (ImageButton) findViewById(R.id.obleno__btn_close);

        oblenoCompanionView = (OblenoCompanionView) findViewById(R.id.oblenoCompanionView);

        oblenoFrame = findViewById(R.id.obleno__frame);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The raw HTML path is used only when no metadata was passed. With metadata, the companion
        // view is revealed later by displayOblenoCompViewSubject instead.
        if (!html.isEmpty() && oblenoMetadata.isEmpty()) {
            displayView(oblenoFrame);
            displayView(adWebview);
            hideView(oblenoCompanionView);

            adWebview.loadData(html, "text/html", "UTF-8");
        }

        // For example, a duration of 5000 delays the "cancel" value by 5000 ms, then dismisses and
        // finishes on the main thread.
        if (duration > 0) {
            addSubscription(cancellationSubject.delay(duration, TimeUnit.MILLISECONDS).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            serviceClient.dismissAdwizzEvent();
                            finish();
                        }
                    }));
            // This must follow the subscribe above, because PublishSubject does not replay a value
            // sent earlier.
            cancellationSubject.onNext("cancel");
        } else {
            // A zero or negative duration, including the -1 default, closes the screen without
            // calling dismissAdwizzEvent.
            finish();
        }

        // A tap on either the area around the ad or the close button dismisses the ad event and
        // closes the screen.
        addSubscription(Observable.merge(emptySpacesViewObs, closeButtonObservable).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        serviceClient.dismissAdwizzEvent();
                        finish();
                    }
                }));

        // subscribeOn moves only the subscribe call; values arrive on the thread that calls
        // onNext. The request itself runs on OkHttp's threads through enqueue.
        addSubscription(oblenoCompViewLoadingUrlSubject.subscribeOn(Schedulers.io()).subscribe(new CrashlyticsLoggingSubscriber<String>() {
            @Override
            public void onNext(String s) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().
                        url(s).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();

                        Log.i("XXX", "responseBody "+responseBody);

                        // Splitting on "<div " gives exactly two parts only when the body has one
                        // such div. For example, "<p><div id='awz_append'></div>" gives ["<p>",
                        // "id='awz_append'></div>"], which closes the screen. A body with two divs
                        // gives three parts and reveals the companion view.
                        String[] adswizatBody = responseBody.split("<div ");

                        if (adswizatBody.length == 2 && adswizatBody[1].contains("id='awz_append'>")) {
                            serviceClient.dismissAdwizzEvent();
                            finish();
                        } else {
                            // This is sent from OkHttp's callback thread. The subscriber below
                            // switches to the main thread before it touches any views.
                            displayOblenoCompViewSubject.onNext(true);
                        }
                    }
                });
            }
        }));

        // Only a true value changes the views. The companion view replaces the HTML web view
        // inside the shared frame.
        addSubscription(displayOblenoCompViewSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    displayView(oblenoFrame);
                    displayView(oblenoCompanionView);
                    hideView(adWebview);
                }
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground ends the screen, and this path does not call dismissAdwizzEvent.
        finish();
    }

    /**
     * Visibility and the enabled flag change together, so a hidden view also stops taking input.
     */
    private void displayView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
        view.setEnabled(false);
    }
}
