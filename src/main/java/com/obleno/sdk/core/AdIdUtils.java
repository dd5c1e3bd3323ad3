/*
 * Obtains the device advertising ID on a background thread by binding to the advertising ID
 * service and calling it through raw Binder transactions. getAdvertisingId caches the first result
 * in a static field. When the service is unavailable, tracking is limited or any step fails, it
 * caches a random UUID instead, so one value is kept for the rest of the process.
 * isLimitAdTrackingEnabled makes the same bind but reads only the limit flag and caches nothing.
 * ServiceBinderWaiter turns the asynchronous service connection into a blocking take, and
 * AdvertisingIdService packs the two calls into Parcels.
 */
package com.obleno.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Utility class for obtaining advertising ID.
 */
class AdIdUtils {

    //region Variables

    private static volatile String cachedAdvertisingId;

    //endregion

    //region Public Methods

    public static synchronized String getAdvertisingId(Context context) {
        // Binding and waiting for the binder both block, and ServiceConnection callbacks are
        // delivered on the main thread, so a call from that thread is refused with
        // IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        if (cachedAdvertisingId != null) {
            return cachedAdvertisingId;
        }

        // With no context nothing is cached and null is returned, so a later call that passes a
        // context can still fetch the id.
        if (context == null) {
            Logger.log(LoggingBehavior.ERRORS, "ListenerId", "OpenHLS context not set, can't generate listenerId");
            return cachedAdvertisingId;
        }

        // fetchAdvertisingId yields null when the vending package is missing, the bind fails,
        // tracking is limited or a remote call throws.
        cachedAdvertisingId = fetchAdvertisingId(context);
        if (cachedAdvertisingId != null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "ListenerId", String.format("got advertising id: %s", cachedAdvertisingId));
            return cachedAdvertisingId;
        } else {
            // The random UUID is cached as well, so later calls return it instead of asking the
            // service again.
            cachedAdvertisingId = UUID.randomUUID().toString();
            Logger.log(LoggingBehavior.INFORMATIONAL, "ListenerId", String.format("got UUID from randomUUID: %s", cachedAdvertisingId));
            return cachedAdvertisingId;
        }
    }


    /**
     * Uses the same bind-and-wait sequence as fetchAdvertisingId but reads only the flag. Both
     * static synchronized methods lock the class, so this never runs at the same time as
     * getAdvertisingId.
     */
    public static synchronized boolean isLimitAdTrackingEnabled(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // Stays false when the bind fails or the remote call throws, so any failure reads as
        // tracking not limited.
        boolean limitAdTrackingEnabled = false;
        try {
            // getPackageInfo throws when the package is absent, and that case returns false
            // without binding.
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return false;
        }

        ServiceBinderWaiter waiter = new ServiceBinderWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
            try {
                AdvertisingIdService service = new AdvertisingIdService(waiter.takeBinder());
                limitAdTrackingEnabled = service.isAdTrackingLimited(true);
            } catch (Exception exception) {
                //pass...
            } finally {
                // Unbinding in finally releases the connection on success and failure alike; it is
                // reached only when bindService returned true.
                context.unbindService(waiter);
            }
        }
        return limitAdTrackingEnabled;
    }

    //endregion

    //region Private Methods

    private static String fetchAdvertisingId(Context context) {
        String advertisingId = null;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return advertisingId;
        }

        ServiceBinderWaiter waiter = new ServiceBinderWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
            try {
                AdvertisingIdService service = new AdvertisingIdService(waiter.takeBinder());
                // The id is read only when the service reports tracking as not limited; otherwise
                // advertisingId stays null and the caller falls back to a UUID.
                if (!service.isAdTrackingLimited(true)) {
                    advertisingId = service.getAdvertisingId();
                }
            } catch (Exception exception) {
                //pass...
            } finally {
                context.unbindService(waiter);
            }
        }
        return advertisingId;
    }

    //endregion

    //region Helper Classes

    private static final class ServiceBinderWaiter implements ServiceConnection {
        private boolean bound = false;
        /**
         * Holds at most one element: the binder from onServiceConnected waits here until
         * takeBinder removes it.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue =
                new LinkedBlockingQueue<IBinder>(1);

        /**
         * Each waiter serves one bind; a second takeBinder call on the same waiter throws
         * IllegalStateException.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (bound) {
                throw new IllegalStateException();
            }
            bound = true;
            // Blocks the calling thread with no timeout until onServiceConnected puts the binder.
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // Hands the binder to the waiting thread; if the put is interrupted, the binder is
                // dropped without notice.
                binderQueue.put(binder);
            } catch (InterruptedException exception) {
                // pass...
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Do nothing
        }

    }

    /**
     * Client-side proxy for the service. Each call writes the interface token and any arguments
     * into a Parcel, sends it under a fixed transaction code and reads the reply.
     */
    private static final class AdvertisingIdService implements IInterface {
        private IBinder remote;

        public AdvertisingIdService(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply before the
                // result is read.
                reply.readException();
                id = reply.readString();
            } finally {
                // Both Parcels go back to the pool in finally, whether the transaction succeeds or
                // throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean isAdTrackingLimited(boolean defaultValue) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as an int, 1 for true and 0 for false. The reply is read the
                // same way, and any non-zero value means limited.
                data.writeInt(defaultValue ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    //endregion

}
