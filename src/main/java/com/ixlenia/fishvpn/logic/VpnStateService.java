/*
 * A bound in-process service that holds the VPN state and the error state. CharonVpnService and
 * MainActivity both bind it through LocalBinder and receive this same object. Writes go through
 * setState and setError, and each write posts one notification pass to the main looper. Listeners
 * then read the current values back through the getters.
 */
package com.ixlenia.fishvpn.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the VPN connection: CharonVpnService reports to it and the screens bind it
 * to show the state. Every change is told to the listeners on the main looper.
 */
public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    public enum ErrorState { NO_ERROR, CONNECT_FAILED }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    /**
     * A same-process binder: getService hands out the service object itself, with no IPC.
     */
    public final IBinder binder = new LocalBinder();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<VpnStateListener> listeners = new ArrayList<>();
    public State state = State.DISABLED;
    public ErrorState errorState = ErrorState.NO_ERROR;
    // The server CharonVpnService connects to, for failure reports.
    public String serverAddress;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    public void registerListener(VpnStateListener listener) {
        // There is no duplicate check, so a listener added twice is called twice per change, and
        // unregister removes only one copy.
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public void setState(State state) {
        this.state = state;
        notifyListeners();
    }

    public void setError(ErrorState error) {
        this.errorState = error;
        notifyListeners();
    }

    public void notifyListeners() {
        // Posted, so listeners run on the main looper whichever thread reported the change.
        handler.post(() -> {
            // Listeners read getState when the post runs, not when it was made, so two quick
            // changes can both report the later state.
            for (VpnStateListener listener : listeners) {
                listener.stateChanged();
            }
        });
    }
}
