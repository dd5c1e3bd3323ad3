/*
 * Shows a URL from the launching intent in a WebView, with a URL label, a close button and a share
 * button that is shown only when requested. onCreate reads the URL and the share flag, and
 * setupViews assigns the views and starts loading. setupListeners then binds the close button, so
 * it has to run after setupViews. In onResume a subscription to share-button clicks sends the
 * label's text through a share chooser.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import rx.Observable;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.LoggingSubscriber;
import sg.vallavio.ObservableOps;

public class WebViewActivity extends FragmentActivityWithSubscriptions {

    /**
     * Intent extra key; when the extra is absent the share button is hidden.
     */
    public static final String USE_SHARE_BUTTON_KEY = "use_share_button";

    private ImageButton closeButton;
    private WebView webPage;
    private TextView urlBar;

    private ImageButton shareButton;
    private Observable<View> shareButtonClickObs;

    private boolean useShareButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);

        String url = getIntent().getStringExtra("selected_item");
        // Read before setupViews, which decides the share button's visibility from this flag.
        useShareButton = getIntent().getBooleanExtra(USE_SHARE_BUTTON_KEY, false);

        // Order matters: setupListeners uses closeButton, which only setupViews assigns.
        setupViews(url);
        setupListeners();

    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

    }

    private void setupViews(String url) {
        closeButton = (ImageButton) this.findViewById(R.id.feed_web_close_button);
        shareButton = (ImageButton) this.findViewById(R.id.webview_share_button);
        // The click stream is created even when the button ends up hidden; it is subscribed in
        // onResume.
        shareButtonClickObs = ObservableOps.clicks(shareButton);
        urlBar = (TextView) this.findViewById(R.id.feed_web_url);
        webPage = (WebView) this.findViewById(R.id.feed_web_page);

        if (useShareButton) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);

        }


        urlBar.setText(url);
        // A plain WebViewClient keeps links the user follows loading inside this WebView.
        webPage.setWebViewClient(new WebViewClient());
        webPage.getSettings().setJavaScriptEnabled(true);
        webPage.loadUrl(url);

    }

    @Override
    protected void onResume() {

        super.onResume();
        addSubscription(
                shareButtonClickObs.subscribe(
                        new LoggingSubscriber<View>() {
                            @Override
                            public void onNext(View view) {
                                // Shares only when the label has text. The label holds the URL the
                                // activity was opened with, since nothing updates it after
                                // setupViews.
                                if (urlBar.getText() != null
                                        && urlBar.getText().length() != 0) {
                                    String shareTitle =
                                            getResources().getString(R.string.sharing_msg_title);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                                    intent.putExtra(Intent.EXTRA_TEXT, urlBar.getText().toString());
                                    // The chooser title is a fixed string, while the subject comes
                                    // from a string resource.
                                    startActivity(Intent.createChooser(intent, "Share via"));
                                }
                            }
                        }
                )
        );
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
    }
}
