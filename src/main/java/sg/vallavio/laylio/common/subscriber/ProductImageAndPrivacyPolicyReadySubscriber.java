package sg.vallavio.laylio.common.subscriber;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sg.vallavio.config.Image;
import sg.vallavio.config.product.Product;
import sg.vallavio.utils.ImageFinder;

/**
 * Once the product is there, the login screen swaps its loading circle for the login buttons, shows
 * the product's background and logo, and the privacy policy link when the product has one.
 */
public class ProductImageAndPrivacyPolicyReadySubscriber extends CrashlyticsLoggingSubscriber<Product> {
    private final Activity activity;
    private final RelativeLayout loginLayout;
    private final ProgressBar loadingCircle;
    private final TextView privacyPolicyLbl;
    private final ImageView backgroundImage;
    private final ImageView appLogo;

    public ProductImageAndPrivacyPolicyReadySubscriber(Activity activity, RelativeLayout loginLayout, ProgressBar loadingCircle,
                                                       TextView privacyPolicyLbl, ImageView backgroundImage, ImageView appLogo) {
        this.activity = activity;
        this.loginLayout = loginLayout;
        this.loadingCircle = loadingCircle;
        this.privacyPolicyLbl = privacyPolicyLbl;
        this.backgroundImage = backgroundImage;
        this.appLogo = appLogo;
    }

    @Override
    public void onNext(Product product) {
        loadingCircle.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        privacyPolicyLbl.setVisibility(product.getPrivacyPolicyString() != null ? View.VISIBLE : View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Image background = new ImageFinder(product.getBackgroundImages()).findImage(metrics.widthPixels, metrics.heightPixels);
        if (background != null) {
            Picasso.get().load(background.getUrlString()).into(backgroundImage);
        }
        Image logo = new ImageFinder(product.getLogos()).findImage(360, 130);
        if (logo != null) {
            Picasso.get().load(logo.getUrlString()).into(appLogo);
        }
    }
}
