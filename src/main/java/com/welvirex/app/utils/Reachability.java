/*
 * Checks whether the active network is Wi-Fi or mobile and, when it is neither, shows one
 * non-cancelable dialog offering Retry or Settings. Callers of noConnection may pass a
 * RetryListener, which waits in a static list until a later check finds a connection; all waiting
 * listeners then run once. The receiver repeats the same check on every broadcast it gets. sAlert
 * is shared between calls so that at most one dialog is up at a time.
 */
package com.welvirex.app.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvirex.app.R;
import com.welvirex.app.main.BaseApplication;

import java.util.ArrayList;

public class Reachability extends BroadcastReceiver {

    /**
     * Dialog currently on screen, or null; noConnection clears it when the network returns, and
     * each button clears it before checking again.
     */
    private static AlertDialog sAlert;
    /**
     * Duplicates are not filtered, so a listener added twice runs twice.
     */
    private static ArrayList<RetryListener> sRetryListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes no listener, so a broadcast only updates the dialog and runs listeners already
        // waiting.
        noConnection(null);
    }

    public static boolean isReachable() {
        NetworkStatus status = getConnectivityStatus();
        // A network of any other type, such as Ethernet, maps to TYPE_NOT_CONNECTED and so counts
        // as unreachable.
        return status == NetworkStatus.TYPE_WIFI || status == NetworkStatus.TYPE_MOBILE;
    }

    public static void noConnection(RetryListener listener) {
        if (listener != null) {
            // Queued before the context check, so the listener still waits even if no context is
            // available yet.
            sRetryListeners.add(listener);
        }

        final Context context = BaseApplication.Companion.getAppContext();
        if (context == null) {
            return;
        }

        // Online: close any dialog and run the waiting listeners. Offline: show the dialog unless
        // one already exists.
        if (isReachable()) {
            if (sAlert != null) {
                sAlert.dismiss();
                sAlert = null;
            }
            fireRetryListeners();

        } else {
            if (sAlert != null) {
                return;
            }
            sAlert = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.noconnection_title))
                    .setMessage(context.getString(R.string.noconnection_message))
                    .setCancelable(false)
                    .setNeutralButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing first lets the next call build a fresh dialog if still
                            // offline, so the prompt is back when the user leaves the settings
                            // screen.
                            sAlert = null;
                            noConnection(null);
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // The application context has no task of its own to start into.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // If still offline this shows a new dialog; if online the waiting
                            // listeners run.
                            sAlert = null;
                            noConnection(null);
                        }
                    })
                    .create();
            sAlert.show();
        }
    }

    private static void fireRetryListeners() {
        for (RetryListener listener : sRetryListeners) {
            listener.onRetry();
        }
        // Removing the list from itself empties it, so each listener runs once per connection
        // found.
        sRetryListeners.removeAll(sRetryListeners);
    }

    private static NetworkStatus getConnectivityStatus() {
        Context context = BaseApplication.Companion.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network this is null and the method returns TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkStatus.TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkStatus.TYPE_MOBILE;
            }
        }
        return NetworkStatus.TYPE_NOT_CONNECTED;
    }

    public enum NetworkStatus {
        TYPE_WIFI {
            public boolean isOnline() {
                return true;
            }
        },
        TYPE_MOBILE {
            public boolean isOnline() {
                return true;
            }
        },
        TYPE_NOT_CONNECTED {
            public boolean isOnline() {
                return false;
            }
        };

        public abstract boolean isOnline();
    }

    public interface RetryListener {
        void onRetry();
    }
}
