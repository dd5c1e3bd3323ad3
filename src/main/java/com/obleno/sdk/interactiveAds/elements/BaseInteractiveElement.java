/*
 * Common state and plumbing for interactive ad elements: the ad, one ElementListener and an
 * optional delay before finishing. Subclasses report through the notify helpers, and each helper
 * is a no-op without a listener. stop either finishes at once or schedules finish on the main
 * thread after delayMillis, which is read at construction from the ad's extendableTimeInMillis
 * parameter. finish cancels any scheduled run, calls the subclass's onFinish, tells the listener
 * and then drops it, so later notifications go nowhere.
 */
package com.obleno.sdk.interactiveAds.elements;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.ActionType;

public abstract class BaseInteractiveElement implements InteractiveElement {
    protected final Context context;
    protected final InteractiveEvent ad;
    private Handler handler;
    private Runnable pendingTask;
    protected ElementListener listener;
    /**
     * Milliseconds that stop waits before finishing, where zero means finish at once. Subclass
     * constructors run after loadExtendableTime and may change it.
     */
    protected int delayMillis = 0;

    public BaseInteractiveElement(final Context context, final InteractiveEvent ad) {
        this.context = context;
        this.ad = ad;

        // Runs during construction, before subclass fields are initialized, so an override of
        // getDefaultDelay must not read subclass state.
        loadExtendableTime();
    }

    protected int getDefaultDelay() {
        return 0;
    }

    private boolean shouldExtend() {
        // Only an ad whose action type is present and is not SKIP_AD gets an extendable delay;
        // otherwise delayMillis stays zero.
        return ad.getActionType() != null && ad.getActionType().getAction() != ActionType.SKIP_AD;
    }

    private void loadExtendableTime() {
        try {
            if (shouldExtend()) {
                // Keeps the default delay when the configured value is missing or invalid
                delayMillis = getDefaultDelay();
                // A missing or non-numeric value throws here and the catch keeps the default. A
                // negative value is stored, but stop then neither finishes nor schedules.
                delayMillis = Integer.parseInt(ad.getMethod().getParams().get("extendableTimeInMillis"));
            }
        } catch (Exception ignored) {
        }
    }

    private void notifyListenerFinished(){
        if(listener != null) {
            listener.onElementClosed(this);
        }
    }

    @Override
    public final InteractiveEvent getAd() {
        return ad;
    }

    protected final void notifyEvent(OblenoAdEvent.AdEventType event) {
        if (listener != null) {
            listener.onElementEvent(this, event);
        }
    }

    @Override
    public ActionElement getActionType() {
        return ad.getActionType();
    }

    @Override
    public final void setListener(final ElementListener listener) {
        this.listener = listener;
    }

    protected void notifyMessage(final String message) {
        if (listener != null) {
            listener.onElementMessage(this, message);
        }
    }

    /**
     * Delivers onElementClosed on the main thread: directly when already there, otherwise posted
     * to the main looper to run later.
     */
    protected final void runOnMainThread(){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListenerFinished();
        }
        else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    notifyListenerFinished();
                }
            });
        }
    }

    protected final void notifyError(final String message) {
        if (listener != null) {
            listener.onElementError(this, new Error(message));
        }
    }

    protected final void notifyEventWithAction(final String event) {
        if (listener != null) {
            listener.onElementAction(this, event, ad.getMethod());
        }
    }

    protected abstract void onFinish();

    // Finishes right away, or after the extendable delay when one is set
    @Override
    public final void stop() {
        // Zero finishes synchronously. A second stop while a delay is pending is ignored because
        // handler is already set.
        if (delayMillis == 0) {
            finish();
        } else if (handler == null && delayMillis > 0) {
            // Built on the main looper, so finish runs on the main thread whichever thread called
            // stop. A non-null handler marks a finish as pending.
            handler = new Handler(Looper.getMainLooper());
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            // For example, extendableTimeInMillis "5000" makes finish run about five seconds after
            // stop.
            handler.postDelayed(pendingTask, delayMillis);
        }
    }

    @Override
    public final void finish() {
        // Cancels a scheduled finish when finish is called directly, so it does not run a second
        // time. Clearing handler lets a later stop schedule again.
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            handler = null;
        }
        onFinish();
        if (listener != null) {
            listener.onElementFinished(this);
        }
        // With the listener cleared, a repeated finish still calls onFinish but notifies nobody.
        listener = null;
    }
}
