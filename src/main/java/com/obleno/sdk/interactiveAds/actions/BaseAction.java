/*
 * Base for executable ad actions: it holds the ActionElement and an optional listener. Subclasses
 * report events and completion through protected helpers, and each helper does nothing when no
 * listener is set.
 */
package com.obleno.sdk.interactiveAds.actions;

import android.content.Context;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;

public abstract class BaseAction {
    protected ActionListener listener;

    protected ActionElement action;

    public BaseAction(ActionElement action) {
        this.action = action;
    }

    public ActionElement getAction() {
        return action;
    }

    public abstract void execute(final Context context);

    public void setListener(final ActionListener listener) {
        this.listener = listener;
    }

    protected void sendEvent(final String event) {
        if (listener != null) {
            listener.onActionEvent(event, action);
        }
    }

    protected void complete() {
        if (listener != null) {
            listener.onActionComplete(this);
        }
    }

    /**
     * The event goes out before completion, so the listener sees the outcome before it is told the
     * action is done.
     */
    protected void finishWithEvent(final String event) {
        sendEvent(event);
        complete();
    }
}
