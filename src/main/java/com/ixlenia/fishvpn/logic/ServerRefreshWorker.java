/*
 * A background job that fetches fresh server data through VpnServerClient, which MainActivity
 * queues once per creation and then watches.
 */
package com.ixlenia.fishvpn.logic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.VpnServerClient;

/**
 * Refreshes the server list: registers when no UUID is saved yet, else logs in.
 */
public class ServerRefreshWorker extends Worker {
    public ServerRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Runs on WorkManager's background thread, so the blocking network calls are allowed here.
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("FistVPNPrefs", Context.MODE_PRIVATE);
        String uuid = prefs.getString("NEW_Fish_UUID", null);
        boolean success = uuid == null ? VpnServerClient.registerWithBaseUrl(context, prefs)
                : VpnServerClient.loginWithUrl(context, prefs, uuid);
        // failure ends this request for good, because WorkManager does not retry it the way it
        // would for Result.retry.
        return success ? Result.success() : Result.failure();
    }
}
