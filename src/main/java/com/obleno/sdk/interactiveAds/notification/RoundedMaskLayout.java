/*
 * Lays out children like a FrameLayout but renders them through an offscreen bitmap so their
 * corners can be masked. On each draw, the children are painted into a fresh ARGB bitmap. A cached
 * alpha mask the size of the canvas is drawn over that bitmap with a CLEAR transfer mode, and the
 * result is copied to the real canvas. The mask covers everything except a rounded rectangle whose
 * radius comes from the constructor in dp.
 */
package com.obleno.sdk.interactiveAds.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedMaskLayout extends FrameLayout {
    private float cornerRadius = 10;
    private Paint bitmapPaint;
    private Paint clearPaint;
    private Bitmap maskBitmap;
    private float radiusPx;

    public RoundedMaskLayout(Context context, float cornerRadius) {
        super(context) ;
        this.cornerRadius = cornerRadius;
        init(context, null, 0);
    }

    /**
     * Fills the whole area, then clears a rounded rectangle of radiusPx, so the mask keeps
     * coverage only in the four corners.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, paint);

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts dp to px: 4 dp on a density-2 screen gives 8 px.
        radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, dm);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // ViewGroups are flagged not to draw by default; clearing that flag keeps the overridden
        // draw() on the drawing path.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        // Children are rendered into the offscreen bitmap here, not onto the real canvas.
        super.draw(offscreenCanvas);
        // The mask is built for the current canvas size and rebuilt when the size changes.
        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                || maskBitmap.getHeight() != canvas.getHeight()) {
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
        }
        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, clearPaint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
    }

}
