package sg.vallavio.laylio.common.subscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import sg.vallavio.config.product.Product;
import sg.vallavio.laylio.BuildConfig;

/**
 * When the product asks for a newer app than this one, a dialog that can't be dismissed sends the
 * user to the app's store page.
 */
public class ProductVersionSupportSubscriber extends CrashlyticsLoggingSubscriber<Product> {
    private static final String PLATFORM = "android";

    private final Activity activity;
    private final AlertDialog.Builder builder;
    private final String message;
    private final String buttonLabel;
    private final String packageName;
    private boolean shown;

    public ProductVersionSupportSubscriber(Activity activity, AlertDialog.Builder builder, String message, String buttonLabel,
                                           String packageName) {
        this.activity = activity;
        this.builder = builder;
        this.message = message;
        this.buttonLabel = buttonLabel;
        this.packageName = packageName;
    }

    @Override
    public void onNext(Product product) {
        String minVersion = product.getConfiguration().getMinSupportedVersion().get(PLATFORM);
        if (shown || minVersion == null || compareVersions(BuildConfig.VERSION_NAME, minVersion) >= 0) {
            return;
        }
        shown = true;
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .show();
    }

    /** Compares dotted versions part by part as numbers: "3.0.9" is older than "3.0.14". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
